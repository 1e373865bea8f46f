// Stand-in for Apache Cordova's CordovaWebView, which the plug-ins use as a WebView.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {
    public CordovaWebView(Context context) {
        super(context);
    }
}
