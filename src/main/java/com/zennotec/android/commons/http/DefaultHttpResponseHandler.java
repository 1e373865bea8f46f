/*
 * Subclasses override the String form of onSuccess. The byte form, which AsyncHttpResponseHandler
 * calls, decodes the body and passes it on. Failures are only logged with their status code and
 * error.
 */
package com.zennotec.android.commons.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zennotec.android.commons.log.LogUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Hands the body to onSuccess as text, decoded with the handler's charset.
 */
public class DefaultHttpResponseHandler extends AsyncHttpResponseHandler {
    private static final String TAG = DefaultHttpResponseHandler.class.getSimpleName();

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String response = null;
        try {
            // A null body stays null. If the charset is unsupported, the error is logged and
            // onSuccess still runs with a null response.
            response = responseBody == null ? null : new String(responseBody, getCharset());
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, e);
        }
        onSuccess(statusCode, headers, response);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onSuccess(int statusCode, Header[] headers, String response) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LogUtils.e(TAG, "request failed with status " + statusCode, error);
    }
}
