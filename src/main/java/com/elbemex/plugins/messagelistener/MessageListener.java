/*
 * After each page finishes loading, reads the external URL held by the application object and,
 * when it is not empty, passes it to the page's JavaScript function handleOpenURL.
 */
package com.elbemex.plugins.messagelistener;

import com.selnotro.chameleon.tools.MyApplication;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

public class MessageListener extends CordovaPlugin
{

    /**
     * intercept per page
     */
    @Override
    public Object onMessage(String id, Object data)
    {
        if (id.equals("onPageFinished"))
        {
            //browser load finish
            MyApplication myApp = (MyApplication) cordova.getActivity().getApplication();

            String url = myApp.getExternalUrl();
            if (url != null && !url.isEmpty())
            {

                // quote wraps the URL in double quotes and escapes it, so it reaches the script as
                // a string literal.
                webView.loadUrl("javascript:handleOpenURL(" + JSONObject.quote(url) + ")");

            }
        }
        return super.onMessage(id, data);
    }
}
