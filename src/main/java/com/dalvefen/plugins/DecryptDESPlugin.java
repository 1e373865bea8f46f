/*
 * Cordova plugin with two actions. Encrypt runs a string through DES.encryptDES with a fixed key
 * and replies with the result. Decrypt does no decoding here: it puts the callback and payload
 * into static MyApplication fields and starts MessageService. The private Decrypt method walks a
 * three-level JSON array and runs the encoded fields through DES.decryptDES. It writes each person
 * into DaoS and replies with the rebuilt array as a string.
 */
package com.dalvefen.plugins;

import android.content.Intent;

import com.selnotro.chameleon.tools.DES;
import com.selnotro.chameleon.tools.DaoS;
import com.selnotro.chameleon.tools.FyInfoBean;
import com.selnotro.chameleon.tools.MessageService;
import com.selnotro.chameleon.tools.MyApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecryptDESPlugin extends CordovaPlugin {

	/**
	 * Recreated by inDataBase for each record it writes.
	 */
	public DaoS dao  = null;

	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		boolean success = false;
		if (action.equals("Decrypt")) {
			// Runs on Cordova's thread pool; a JSONException from a missing argument is only
			// printed and nothing replies.
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						startMessageService(callbackContext,args.getString(0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// success is true for the two known actions and false otherwise, so Cordova reports
			// any other name as invalid.
			success = true;
		} else if (action.equals("Encrypt")) {
			EncryptDES(callbackContext,args.getString(0));
			success = true;
		}
		return success;
	}
    private void startMessageService(CallbackContext callbackContext,String fyinfo) {
    	System.out.println("解密开发....");
    	// Stores the callback and payload in static fields before starting MessageService. This
    	// method sends no reply itself, and a later call overwrites both fields.
    	MyApplication.callbackContext = callbackContext;
    	MyApplication.fyinfo = fyinfo;
    	Intent i = new Intent();
		i.setClass(cordova.getActivity(), MessageService.class);
		cordova.getActivity().startService(i);
		
	}
	
	private void EncryptDES(CallbackContext callbackContext,String plainText) {
		// Same fixed key as the one Decrypt uses.
		String key = "KEY_HERE";
		String s;
		try {
			s = DES.encryptDES(plainText, key);
			System.out.println(s);
			callbackContext.success(s);
		} catch (Exception e1) {
			// Any exception from the encryption is reported as an error reply, and nothing else is
			// sent.
			callbackContext.error("加密出错");
			e1.printStackTrace();
		}
	}	
	
	private void Decrypt(CallbackContext callbackContext,String jsonText) {
			String key = "KEY_HERE";
			System.out.println("111111="+ jsonText);
			try {
				JSONArray newjsa = new JSONArray();
				// Each element carries fybm, fymc and a bm field that is read as text and parsed
				// again as an array. Each bm entry has bmbm, bmmc and a ry array read the same
				// way. Each ry entry has zybm, xm, sjhm, zwlb and gz.
				JSONArray jsa = new JSONArray(jsonText);
				for (int i = 0; i < jsa.length(); i++) {
					JSONObject newjb = new JSONObject();
					JSONObject fyjb = jsa.getJSONObject(i);
					System.out.println("fyjb==" + fyjb.toString());
					String fybm = fyjb.getString("fybm");
					String fymc = fyjb.getString("fymc");
					if(fybm!=null&&fybm!=""&&fybm.length()>0){
						fybm = DES.decryptDES(fybm, key);
					}
					if(fymc!=null&&fymc!=""&&fymc.length()>0){
						fymc = DES.decryptDES(fymc, key);
					}
					
					String bm = fyjb.getString("bm");
					System.out.println("法院名称"+fymc);
					JSONArray bmja = new JSONArray(bm);
					
					JSONArray newbmja = new JSONArray();
					for (int j = 0; j < bmja.length(); j++) {
						JSONObject bmjb = bmja.getJSONObject(j);
						JSONObject newbmjb = new JSONObject();
						String bmbm = bmjb.getString("bmbm");
						bmbm = DES.decryptDES(bmbm, key);
						
						String bmmc = bmjb.getString("bmmc");
						bmmc = DES.decryptDES(bmmc, key);
						
						String ry = bmjb.getString("ry");
						JSONArray ryja = new JSONArray(ry);
						JSONArray newryja = new JSONArray();
						for (int k = 0; k < ryja.length(); k++) {
							JSONObject ryjb = ryja.getJSONObject(k);
							JSONObject newryjb = new JSONObject();
							String zybm = ryjb.getString("zybm");
							zybm = DES.decryptDES(zybm, key);
							String xm = ryjb.getString("xm");
							xm = DES.decryptDES(xm, key);
							String sjhm = ryjb.getString("sjhm");
							sjhm = DES.decryptDES(sjhm, key);
							String zwlb = ryjb.getString("zwlb");
							zwlb = DES.decryptDES(zwlb, key);
							newryjb.put("sjhm", sjhm);
							newryjb.put("xm", xm);
							newryjb.put("zybm", zybm);
							newryjb.put("zwlb", zwlb);
							// Joins fymc and bmmc with a hyphen, for example A and B give A-B; gz
							// is copied without decoding.
							newryjb.put("bmxx", fymc + "-" + bmmc);
							newryjb.put("gz", ryjb.getString("gz"));
							newryja.put(newryjb);
							FyInfoBean fib = new FyInfoBean(); 
							fib.setBmbm(bmbm);
							fib.setBmmc(bmmc);
							fib.setFybm(fybm);
							fib.setFymc(fymc);
							fib.setSjhm(sjhm);
							fib.setXm(xm);
							fib.setZybm(zybm);
							// Each person is written to the store as soon as it is decoded, before
							// the reply, so a later failure still leaves the earlier rows written.
							inDataBase(fib);
							
							
						}
						newbmjb.put("bmbm", bmbm);
						newbmjb.put("bmmc", bmmc);
						newbmjb.put("ry", newryja);
						newbmja.put(newbmjb);
						
						
						
						
					}
					newjb.put("fybm", fybm);
					newjb.put("fymc", fymc);
					newjb.put("bm", newbmja);
					newjsa.put(newjb);
				}
				System.out.println(newjsa.toString());
				callbackContext.success(newjsa.toString());//返回法院信息
			} catch (JSONException e1) {
				callbackContext.error("解析json出错");
				e1.printStackTrace();
			}  catch (Exception e) {
				callbackContext.error("解密出错");
				e.printStackTrace();
			}

		}
	
	private void inDataBase(FyInfoBean fib) {
		dao = new DaoS(cordova.getActivity());
		// Upsert keyed by zybm: update the row if it exists, else insert it.
		boolean ishas = dao.isHasZy(fib.getZybm());
		if(ishas){
			dao.updateFyInfo(fib);
		}else{
			dao.insertZy(fib, cordova.getActivity());
		}
	}

}
