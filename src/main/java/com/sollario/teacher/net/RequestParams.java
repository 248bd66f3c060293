package com.sollario.teacher.net;

/**
 * android-async-http's RequestParams under this package's name.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	private static final long serialVersionUID = 1L;
}
