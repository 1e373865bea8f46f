/*
 * Cordova plugin that answers JavaScript calls with facts about the installed app and a device id
 * read from shared preferences. The facts are the package name and the version name and code. It
 * also starts downloads through the chameleon class. execute matches the action string and calls
 * one helper, which replies through the callback on the calling thread. Unknown actions make
 * execute return false, so Cordova reports them as invalid.
 */
package com.dalvefen.plugins;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.dalvefen.chameleon;

import com.selnotro.chameleon.tools.MyApplication;
import com.selnotro.chameleon.tools.MyPreferences;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends CordovaPlugin {
	
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    	boolean success = true;
        if (action.equals("getAppInfo")) {
        	getAppInfo(callbackContext);
        	
        }else if (action.equals("getVersion")) {
        	getVersion(callbackContext);
        	
        }else if (action.equals("getIdentifier")) {
        	getIdentifier(callbackContext);
        	
        }else if(action.equals("getPhoneNumber")){
        	getPhoneNumber(callbackContext);
        	
        }else if(action.equals("downLoad")){
        	// args.getString(0) throws JSONException when the first argument is missing, and
        	// execute passes that exception on to Cordova.
        	downloadApp(callbackContext,args.getString(0));
        	
        }else if(action.equals("downLoadfile")){
        	downloadFile(callbackContext, args.getString(0));
        	
        }else{
        	success = false;
        }
        return success;
    }

	private void downloadApp(CallbackContext callbackContext,String url) {
		chameleon cha  = new chameleon();
		cha.download(url);
		// Replies success as soon as download returns, without any result from it.
		callbackContext.success("success");
	}
	private void downloadFile(CallbackContext callbackContext,String url) {
		chameleon cha = new chameleon();
		cha.downloadfile(url);
		callbackContext.success("success");
	}


	private void getPhoneNumber(CallbackContext callbackContext) {
		// Replies with the stored device id under the key deviceid.
		String deviceid = MyPreferences.getDeviceId(MyApplication.sharePref);
		JSONObject jb = new JSONObject();
		try {
			jb.put("deviceid", deviceid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(jb);
		
	}


	private void getAppInfo(CallbackContext callbackContext) {
		System.out.println("getAppInfo...................................");
	    String packageName = cordova.getActivity().getPackageName();
	    // Fallback values sent when the package lookup fails: version unknown and build -1.
	    String versionName = "unknown";
	    int    build       = -1;
	    String deviceid    = MyPreferences.getDeviceId(MyApplication.sharePref);
	    
	    PackageManager packageManager = this.cordova.getActivity().getPackageManager();
	    try {
	        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
	        versionName = packageInfo.versionName;
	        build       = packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) { }
	    
	    // Reply shape: deviceid, packagename, version and build.
	    JSONObject appInfo = new JSONObject();
	    try {
			appInfo.put("deviceid", deviceid);
	    	appInfo.put("packagename", packageName);
	    	appInfo.put("version", versionName);
	    	appInfo.put("build", build);
		} catch (JSONException e) {
			callbackContext.error(e.getMessage());
		}
		callbackContext.success(appInfo);
		
	}


	private void getVersion(CallbackContext callbackContext) {
		String packageName = cordova.getActivity().getPackageName();
	    PackageManager packageManager = this.cordova.getActivity().getPackageManager();
		String versionName = "unknown";
		try {
	        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
	        versionName = packageInfo.versionName;
	    } 
	    catch (PackageManager.NameNotFoundException e) { 
	    }
	    // Replies with the bare version name string, or unknown when the lookup fails.
	    callbackContext.success(versionName);
		
	}


	private void getIdentifier(CallbackContext callbackContext) {
		String packageName = cordova.getActivity().getPackageName();
		// Replies with the package name of the hosting activity as a plain string.
		callbackContext.success(packageName);
		
	}
	


    
}
