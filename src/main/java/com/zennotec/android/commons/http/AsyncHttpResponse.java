/*
 * Narrows DefaultHttpResponseHandler's callbacks to two hooks: success receives only the response
 * text, and failure only the Throwable, dropping status codes and headers.
 */
package com.zennotec.android.commons.http;

import org.apache.http.Header;

public abstract class AsyncHttpResponse extends DefaultHttpResponseHandler {

    public abstract void failure(Throwable error);

    @Override
    public void onFailure(int statusCode, Header[] headers,
            byte[] responseBody, Throwable error) {
        failure(error);
    }

    public abstract void success(String response);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        success(response);
    }
}
