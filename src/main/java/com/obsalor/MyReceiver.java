/*
 * Receives broadcasts and logs each one's action together with all its extras under the tag
 * "JPush". printBundle turns the extras into text, one key and value per line. The class also
 * holds a helper that sends a broadcast with a fixed action and one that posts an ongoing
 * notification whose tap opens the chameleon activity.
 */
package com.obsalor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import cn.com.dalvefen.R;
import cn.com.dalvefen.chameleon;

public class MyReceiver extends BroadcastReceiver
{

    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 获取extras 内容
        Bundle bundle = intent.getExtras();

        // getExtras is null for a broadcast without extras; printBundle then logs none.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
    }

    /**
     * Returns an empty string for null; each entry starts with a newline, e.g. a bundle holding
     * a=1 gives "\nkey:a, value:1".
     */
    private static String printBundle(Bundle bundle)
    {
        StringBuilder sb = new StringBuilder();
        if (bundle == null)
        {
            return sb.toString();
        }
        for (String key : bundle.keySet())
        {
            sb.append("\nkey:" + key + ", value:" + bundle.get(key));
        }
        return sb.toString();
    }

    // 发送自定义消息广播
    private void processCustomMessage(Context context, Bundle bundle)
    {
        System.out.println("jinrule 00000000000000000000000000000");
        System.out.println("jinrule22222 00000000000000000000000000000");

        // Any receiver registered for this action gets it; the intent carries no extras.
        Intent msgIntent = new Intent("com.cn.daming.deskclock.MESSAGE_RECEIVED_ACTION");

        context.sendBroadcast(msgIntent);
    }

    // 显示通知
    private void showNotification(Context context, Bundle bundle)
    {
        System.out.println("zidingyide notification");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification
                notification = new Notification(R.drawable.launcher_icon, "高院APP", System.currentTimeMillis());

        // Ongoing together with no-clear keeps the notification from being swiped or cleared away
        // by the user.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;

        //设置显示内容
        CharSequence contentTitle = null;
        CharSequence contentText = null;
        // Tapping the notification opens the chameleon activity through this PendingIntent.
        Intent notificationIntent = new Intent(context, chameleon.class);
        // The notification is posted with id 0 below, so each new one replaces the one already
        // shown.
        PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);

        //绑定Notification，发送通知请求
        mNotificationManager.notify(0, notification);
    }

    private void friendalarm(Context context, String time)
    {
    }
}
