/*
 * Cordova plugin that starts another app's activity by intent action, passes it a JSON string as
 * an extra, and returns that activity's result to JavaScript. execute checks the appCall argument
 * object and that the named package has a launch intent. appCall then starts the activity through
 * Cordova, which sends the result to onActivityResult under REQUEST_CODE. The callback is kept in
 * a field between these calls, so the result answers whichever execute ran last.
 */
package com.dalvefen.plugins;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeApp extends CordovaPlugin {

        /**
         * Checked in onActivityResult, so results for other requests are ignored.
         */
        public static final int REQUEST_CODE = 195543518;
        /**
         * Shared by execute, appCall and onActivityResult; each execute overwrites it.
         */
        private CallbackContext callbackContext;

        private static final String LOG_TAG = "InvokeApp";

        /**
         * App中调用其它App的入口
         */
        private static final String ACTION_APP_CALL = "appCall";
        /**
         * 参数appCall的作用域packageName(包名)的keyValue
         */
        private static final String KEY_PACKAGE_NAME = "packageName";
        /**
         * 参数appCall的作用域actionName(跳转的activity映像名)的keyValue
         */
        private static final String KEY_ACTION_NAME  = "actionName";
        /**
         * 参数appCall的作用域params(参数,json的字符串)的keyValue
         */
        private static final String KEY_PARAMS       = "params";
        /**
         * 返回内容给requestCode调用方的数据
         */
        private static final String KEY_RESULT       = "result";
        /**
         * result数据里面的成功标识
         */
        private static final String VAL_SUCCESS      = "SUCCESS";
        /**
         * 取消标识
         */
        private static final String CANCELLED      = "cancelled";

        /**
         * Executes the request.
         *
         * @param action the action to execute.
         * @param args the exec() arguments.
         * @param callbackContext the callback context used when calling back into JavaScript.
         * @return whether the action was valid.
         */
        @Override
        public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
                this.callbackContext = callbackContext;

                if (ACTION_APP_CALL.equals(action)) {
                        // optJSONObject returns null when the first argument is missing or not an
                        // object, which leads to the no-parameters error.
                        JSONObject obj = args.optJSONObject(0);
                        if (obj != null) {
                                // optString yields an empty string for a missing key, so
                                // TextUtils.isEmpty below also rejects absent names.
                                String packageName = obj.optString(KEY_PACKAGE_NAME);
                                String actionName  = obj.optString(KEY_ACTION_NAME);
                                String params      = obj.optString(KEY_PARAMS);

                                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(actionName)) {
                                        // getLaunchIntentForPackage returns null when the package
                                        // is not installed or has no launcher activity; only its
                                        // presence is checked and the intent itself is not used.
                                        Intent checkExistingIntent = cordova.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                                        if (checkExistingIntent == null) {
                                                this.callbackContext.error("插件未安装");
                                                Log.e(LOG_TAG, "应用程序:" + packageName + "未安装.");
                                        }
                                        else {
                                                appCall(packageName, actionName, params);
                                        }
                                }
                                else {
                                        this.callbackContext.error("packageName或者actionName是null.");
                                }
                        }
                        else {
                                this.callbackContext.error("未传入参数！");
                        }
                }
                else {
                        // Only unknown actions return false; validation failures still return true
                        // and report through the callback.
                        return false;
                }

                return true;
        }

        /**
         * 调用其他Activity后会有返回值，要调用结束，必须重载这个方法
         *
         * @param   requestCode     请求码
         * @param   resultCode      执行结果标记
         * @param   intent          callActivity返回的Intent参数
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                if (requestCode == REQUEST_CODE) {
                        if (resultCode == Activity.RESULT_OK) {
                                // Success reply: result SUCCESS, params from the returned intent's
                                // params extra, and cancelled false.
                                JSONObject obj = new JSONObject();
                                try {
                                        obj.put(KEY_RESULT, VAL_SUCCESS);
                                        obj.put(KEY_PARAMS, intent.getStringExtra(KEY_PARAMS));
                                        obj.put(CANCELLED, false);
                                } catch (JSONException e) {
                                        Log.d(LOG_TAG, "This should never happen:" + e.getMessage());
                                }
                                this.callbackContext.success(obj);
                        }
                        else if (resultCode == Activity.RESULT_CANCELED) {
                                // A cancel is sent through success, not error, with empty result
                                // and params and cancelled true, so JavaScript must test
                                // cancelled.
                                JSONObject obj = new JSONObject();
                                try {
                                        obj.put(KEY_RESULT, "");
                                        obj.put(KEY_PARAMS, "");
                                        obj.put(CANCELLED, true);
                                } catch (JSONException e) {
                                        Log.d(LOG_TAG, "This should never happen:" + e.getMessage());
                                }
                                this.callbackContext.success(obj);
                        }
                        else {
                                // Any other result code, such as a custom one set by the called
                                // activity, becomes an error reply.
                                this.callbackContext.error("Unexpected error");
                        }
                }
        }


        /**
         * 调用其他App
         * @param packageName 调用App的包名
         * @param actionName 参数appCall的作用域actionName(跳转的activity映像名)的keyValue，没有该参数的map，无法进行启动。
         * @param paramsJson 参数appCall的作用域params(参数,json的字符串)的keyValue
         */
        public void appCall(String packageName, String actionName, String paramsJson) {
                try {
                        Intent intent = new Intent();
                        // The intent names only the action; packageName serves only for the
                        // install check in execute.
                        intent.setAction(actionName);

                        intent.putExtra(KEY_PARAMS, paramsJson);//把参数写入
                        // Passing this plugin makes Cordova deliver the result to this instance's
                        // onActivityResult.
                        cordova.startActivityForResult(this, intent, REQUEST_CODE);
                } catch (Exception e) {
                        // Catches failures to start, for example when no activity handles the
                        // action, and reports them as an error.
                        Log.e(LOG_TAG, "无法处理这种意图");
                        this.callbackContext.error("无法处理这种意图");
                }
        }
}
