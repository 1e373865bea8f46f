/*
 * The "reset" action clears the WebView cache, disk files included, and then ends the whole
 * process.
 */
package com.elbemex.plugins.resetwebview;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ResetWebview extends CordovaPlugin
{

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
    	if (action.equals("reset"))
    	{
    		// The work is posted to the WebView's thread because WebView methods must run there;
    		// execute returns before it runs, and the callback is never answered.
    		this.webView.post(new Runnable() 
    		{
                @Override
                public void run() 
                {
                	webView.clearCache(true);
                	System.exit(0);
                }
            });
            return true;
    	}
    	
    	return false;
    }
}
