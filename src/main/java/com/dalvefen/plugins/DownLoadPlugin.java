/*
 * Cordova plugin that, after each page load finishes, passes the application's external URL to the
 * page's JavaScript handleOpenURL function.
 */
package com.dalvefen.plugins;

import com.selnotro.chameleon.tools.MyApplication;

import org.apache.cordova.CordovaPlugin;

public class DownLoadPlugin extends CordovaPlugin {
	
	@Override
	public Object onMessage(String id, Object data) {
		
		if(id.equals("onPageFinished")){
			MyApplication appcha = (MyApplication) cordova.getActivity().getApplication();
			String url = appcha.getExternalUrl();
			if(url!=null&&url!=""){
				// 转义后再放入JS字符串
				String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");
				webView.loadUrl("javascript:handleOpenURL('"+escapedUrl+"')");
			}
		}
		return super.onMessage(id, data);
	}

}
