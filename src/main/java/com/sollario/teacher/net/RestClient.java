package com.sollario.teacher.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.sollario.teacher.R;
import com.sollario.teacher.util.PreferenceUtils;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The app's one HTTP client: every API path is relative to the server's base URL (pref
 * "base_url", default R.string.base_url), and every request names the signed-in user in the
 * "userId" header.
 */
public class RestClient {

	/** The signed-in user's account, "" until someone signs in. */
	public static String sUserId = "";
	public static String name;

	private static String baseUrl;
	private static AsyncHttpClient client;

	/** Once, as the app starts: the client, and the base URL from the settings. */
	public static void init(Context context) {
		client = new AsyncHttpClient() {
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext context,
					HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context c) {
				// each request its own context over the client's shared one (cookies): requests run
				// at once, and the shared one would hand each the connection of another
				return super.newAsyncHttpRequest(client, new BasicHttpContext(context), request,
						contentType, handler, c);
			}
		};
		baseUrl = PreferenceUtils.getPrefString(context, "base_url",
				context.getString(R.string.base_url));
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		return baseUrl + relativeUrl;
	}

	public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.addHeader("userId", sUserId);
		client.get(getAbsoluteUrl(url), params, handler);
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.addHeader("userId", sUserId);
		client.post(getAbsoluteUrl(url), params, handler);
	}

	public static void put(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.addHeader("userId", sUserId);
		client.put(getAbsoluteUrl(url), params, handler);
	}
}
