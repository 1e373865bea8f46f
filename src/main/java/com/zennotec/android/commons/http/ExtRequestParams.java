package com.zennotec.android.commons.http;

import com.loopj.android.http.RequestParams;

/**
 * The library's request parameters.
 */
public class ExtRequestParams extends RequestParams {
}
