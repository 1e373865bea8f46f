// Stand-in for Apache Cordova's CordovaInterface: what a plug-in asks of its host.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
    Activity getActivity();

    ExecutorService getThreadPool();

    /** Starts the activity and hands its result to the plug-in's onActivityResult. */
    void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode);
}
