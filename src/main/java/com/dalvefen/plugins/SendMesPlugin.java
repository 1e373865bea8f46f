/*
 * Lets the web layer send a text or place a call for the phone number given as the first argument.
 * "sendmes" opens the messaging app with the number filled in and "callphone" dials it at once;
 * both work on Cordova's thread pool, so execute returns true before the intent is started.
 * Success is never reported to the callback, which is answered only when a call fails with a
 * SecurityException.
 */
package com.dalvefen.plugins;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SendMesPlugin extends CordovaPlugin
{

    public SendMesPlugin()
    {
    }

    /**
     * 客户端插件入口
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        if (action.equals("sendmes"))
        {
            cordova.getThreadPool().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // A missing first argument throws here and is only printed, so nothing is
                        // launched and no answer is sent.
                        sendmes(callbackContext, args.getString(0));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });

        }
        else if (action.equals("callphone"))
        {
            cordova.getThreadPool().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        callphone(callbackContext, args.getString(0));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SecurityException e)
                    {
                        callbackContext.error(e.getMessage());
                    }
                }
            });

        }
        else
        {
            // False tells Cordova the action is unknown to this plugin.
            return false;
        }

        return true;
    }


    // 拨打电话   
    private void callphone(CallbackContext callbackContext, String phone_number)
    {
        // ACTION_CALL places the call directly, which requires the CALL_PHONE permission; without
        // it the SecurityException is answered as an error. The number is inserted into the URI
        // without encoding.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
        cordova.getActivity().startActivity(intent);
    }

    // 发送短信   
    private void sendmes(CallbackContext callbackContext, String phone_number)
    {
        Intent intent = new Intent();
        // SENDTO with an "smsto:" URI only opens a composer; the user still sends the message, and
        // no SMS permission is needed.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phone_number));
        cordova.getActivity().startActivity(intent);
    }

}
