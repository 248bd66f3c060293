package com.sollario.teacher.net;

/**
 * android-async-http's AsyncHttpResponseHandler under this package's name: callbacks arrive on the
 * Looper of the thread that made the handler.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
