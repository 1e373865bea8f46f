// Stand-in for Apache Cordova's CallbackContext. There is no JavaScript bridge: an answer goes to
// sendResult, which the page's side (the README's example, a test) overrides to read it.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONObject;

public class CallbackContext {

    public void success(String message) {
        sendResult(true, message);
    }

    public void success(JSONObject message) {
        sendResult(true, message);
    }

    public void success(int message) {
        sendResult(true, message);
    }

    public void error(String message) {
        sendResult(false, message);
    }

    protected void sendResult(boolean success, Object message) {
        // Only logs the answer; Cordova's sends it to the page.
        Log.i("CallbackContext", (success ? "success: " : "error: ") + message);
    }
}
