/*
 * Opens a PDF kept on external storage when the web layer calls the "readpdf" action. execute
 * checks the first argument's "url" value and passes it to readpdf, which joins it to the storage
 * root and starts a VIEW intent typed "application/pdf", so any installed app that handles PDFs
 * shows the file.
 */
package com.dalvefen.plugins;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadPdf extends CordovaPlugin
{

    CallbackContext callbackContext;
    public final static String ACTION = "readpdf";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException
    {
        boolean isValidAction = false;
        if (ACTION.equals(action))
        {
            isValidAction = true;
            try
            {
                JSONObject arg_object = args.optJSONObject(0);
                // getString throws when "url" is missing, so url is never null here; the catch
                // below only prints the exception, no callback answer is sent and execute still
                // returns true.
                String url = arg_object.getString("url");
                if (url == null || url.isEmpty())
                {
                    callbackContext.error("!!!!error");
                    return false;
                }
                else
                {
                    readpdf(url);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return isValidAction;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void readpdf(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is started from the application context below, which is not an Activity, so
        // a new task is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String str = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // The value is appended with no separator, so it must start with a slash, e.g.
        // "/docs/a.pdf" gives "<storage root>/docs/a.pdf".
        String filepath = str + url;
        Log.i("ReadPdf", url);
        // 导入本地PDF文档目录
        Uri uri = Uri.fromFile(new File(filepath));
        intent.setDataAndType(uri, "application/pdf");
        this.cordova.getActivity().getApplicationContext()
                .startActivity(intent);
    }
}
