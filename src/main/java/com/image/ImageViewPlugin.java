/*
 * Shows an image when the web layer calls the "show" action: the first argument goes to
 * ImageViewActivity as the "imgUrl" extra. The launch runs on Cordova's thread pool, so execute
 * returns true at once and the callback is never answered, while any other action returns false.
 */
package com.image;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ImageViewPlugin extends CordovaPlugin
{

    public ImageViewPlugin()
    {
    }

    /**
     * 客户端插件入口
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        if (action.equals("show"))
        {
            cordova.getThreadPool().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // A missing first argument throws here and is only printed, so no activity
                        // opens.
                        openImg(callbackContext, args.getString(0));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        {
            return false;
        }

        return true;
    }

    private void openImg(CallbackContext callbackContext, String imgUrl)
    {
        Intent intent = new Intent(this.cordova.getActivity(), ImageViewActivity.class);
        intent.putExtra("imgUrl", imgUrl);

        cordova.getActivity().startActivity(intent);
    }
}
