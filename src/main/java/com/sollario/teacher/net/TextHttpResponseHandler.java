package com.sollario.teacher.net;

/**
 * android-async-http's TextHttpResponseHandler under this package's name (UTF-8 text replies).
 */
public abstract class TextHttpResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
}
