package com.dalvefen.plugins;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dalvefen.musicplay.PlayMusicService;
import com.dalvefen.musicplay.PlayMusicService.MyBinder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that binds to PlayMusicService on the first call and sends later calls to the
 * bound service.
 */
public class PlayMusic extends CordovaPlugin
{

    CallbackContext callbackContext;
    public final static String ACTION = "playmusic";

    // 被绑定的服务实例
    private PlayMusicService mService;
    // 服务启动的意图
    private Intent serviceIntent;

    /**
     * Cleared on the first playmusic call, even before the bind succeeds. After that, calls never
     * bind again and always go through mService.
     */
    private boolean needsBind = true;  // 是否需要绑定服务
    private boolean isBound = false;   // 服务是否被绑定
    // 服务连接之前收到的命令，连接后再交给服务
    private Integer pendingState;
    private String pendingUrl;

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
                // optJSONObject returns null when the first argument is missing or not an object.
                // The NullPointerException that follows lands in the catch below, which answers
                // an error while execute still returns true.
                JSONObject arg_object = args.optJSONObject(0);
                String url = arg_object.getString("url");
                String code = arg_object.optString("code");
                Log.e("=============","======="+code);
                String kjid = arg_object.optString("kjid");
                String zybm = arg_object.optString("zybm");
                String ztpxbid = arg_object.optString("ztpxbid");
                // optString never returns null, so code is never null here. A missing "url" throws
                // JSONException from getString before this check runs.
                if (url == null || code == null)
                {
                    callbackContext.error("!!!!error");
                    return false;
                }
                else
                {
                    playmusic(url, code, zybm, kjid, ztpxbid);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                callbackContext.error(e.toString());
            }
        }
        // True for the "playmusic" action even when parsing or playback threw, because those
        // exceptions are answered as errors.
        return isValidAction;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ServiceConnection conn = new ServiceConnection()
    {
        // Activity与Service断开连接时回调该方法
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            isBound = false;
        }

        // Activity与Service连接成功时回调该方法
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // mService stays null until this callback runs, so a playmusic call made before the
            // bind completes is kept and handed to the service here.
            isBound = true;
            // 获得MyBinder代理对象
            MyBinder binder = (MyBinder) service;
            // 获取Service
            mService = binder.getService();
            if (pendingState != null)
            {
                mService.transact(pendingState, pendingUrl);
                pendingState = null;
            }
        }
    };

    /**
     * The first call passes its values to the service as Intent extras. Only url and code reach
     * the service on later calls.
     */
    public void playmusic(String url,String code,String zybm,String kjid,String ztpxbid)
    {
        if (needsBind)   // 如果需要绑定服务
        {
            needsBind = false;  // 绑定之后不需要再绑定服务

            // 获取默认的Activity
            Activity activity = this.cordova.getActivity();
            // 创建启动服务的意图
            serviceIntent = new Intent(activity,PlayMusicService.class);
            //将url传递给service
            serviceIntent.putExtra("url",url);
            //将任务状态code传递给service
            serviceIntent.putExtra("state",code);
            //将用户账号传递给service
            serviceIntent.putExtra("zybm",zybm);
            //将科目id传递给service
            serviceIntent.putExtra("kjid",kjid);
            //将专题培训id传递给service
            serviceIntent.putExtra("ztpxbid",ztpxbid);

            // 通过Activity绑定Service
            activity.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
        }
        else if (mService == null)
        {
            pendingState = Integer.parseInt(code);
            pendingUrl = url;
        }
        else
        {
            // code must parse as an int here. An empty or non-numeric code throws
            // NumberFormatException.
            mService.transact(Integer.parseInt(code),url);
        }
    }
}
