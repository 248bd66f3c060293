package com.sollario.teacher.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.teacher.model.OrderFormInfoBean;
import com.sollario.teacher.net.RequestParams;
import com.sollario.teacher.net.RestClient;
import com.sollario.teacher.net.TextHttpResponseHandler;
import com.sollario.teacher.util.Constants;
import com.sollario.teacher.util.JsonParser;

import org.apache.http.Header;

public class OrderListApi {

	private static final String TAG = OrderListApi.class.getSimpleName();

	public static final String GET_ORDERLIST_URL = "/api/app/os_goods/get_my_order_list.json";
	public static final String GET_ORDERFORM__URL = "/api/app/training/my_training_clz_list.json";
	public static final String GET_ORDERFORMNUMBER__URL = "/api/app/training/submit_order.json";
	public static final String SEND_CHECKCODE__URL = "/api/app/training/send_order_check_code.json";
	
	/**
	 * Uses the same 0-means-omitted rule for page and page_size as the news list. Page 2 with size
	 * 20 sends both, while page 0 with size 20 sends only page_size=20. Success is posted with
	 * what 10041 carrying an OrderFormInfoBean, and a failure as 10041 with null.
	 */
	public static void getOrderFormList(final Context context,final Handler handler, int page, int page_size) {

		Constants.setHttpHeader(context);
		
		RequestParams params = new RequestParams();
		if (page != 0) {
			params.put("page", page + "");
		}
		if (page_size != 0) {
			params.put("page_size", page_size + "");
		}

		RestClient.get(GET_ORDERFORM__URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG,"conversation:"+responseString);
               
                OrderFormInfoBean message = JsonParser.fromJsonObject(responseString, OrderFormInfoBean.class);
                handler.obtainMessage(10041, message).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
            	Log.d(TAG,"conversation:"+responseString);
            	handler.obtainMessage(10041, null).sendToTarget();
            }
        });
		
		
	}
	
	
	/**
	 * The check code is posted as given. Success posts what 10042 with the raw response text, not
	 * a parsed bean, so the handler has to parse it itself. A failure posts 10042 with null.
	 */
	public static void sendCheckCode(final Context context,final Handler handler, String orderCheckCode) {
		Constants.setHttpHeader(context);
		
		RequestParams params = new RequestParams();
		params.put("order_check_code", orderCheckCode);
		
		RestClient.post(SEND_CHECKCODE__URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG,"conversation:"+responseString);
               
                handler.obtainMessage(10042, responseString).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
            	Log.d(TAG,"conversation:"+responseString);
            	handler.obtainMessage(10042, null).sendToTarget();
            }
        });
		
		
	}
}
