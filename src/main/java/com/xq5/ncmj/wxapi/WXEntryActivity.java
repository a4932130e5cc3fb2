/*
 * Receives WeChat SDK callbacks in a short-lived activity and forwards the results to Lua as JSON
 * strings. onCreate and onNewIntent pass the incoming intent to the shared IWXAPI, which calls
 * onReq or onResp, and the activity then closes itself at once. Login results go to the Lua
 * function held in wxLoginLuaHandler, while share, mini-program and payment results go to
 * wxShareLuaHandler. Each result is queued onto the game's GL thread, and the handler is released
 * after that one call, so Lua must store a fresh handler id before each request.
 */
package com.xq5.ncmj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXEntryActivity";
	/**
	 * Created in onCreate and reused by onNewIntent, so onNewIntent relies on an earlier onCreate
	 * in the same process.
	 */
	private static IWXAPI iwxapi;
	
	/** 微信请求状态 */
	public static String reqState = "";
	
	public static int wxLoginLuaHandler  = 0;
	public static int wxShareLuaHandler 	= 0;
	
	public static          int m_nGameID = 0;
	public static		   String m_strDeviceID = "";
	public static		   String m_token = "";
	
	/**
	 * Time of the last login response that was handled, used to drop a duplicate that arrives
	 * within 100 ms.
	 */
	private static long wechatLoginTagTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Uses the running game activity as context, so AppActivity.currInstance must be set
		// before WeChat can open this activity.
		iwxapi = WXAPIFactory.createWXAPI(AppActivity.currInstance, "YOUR_WECHAT_APP_ID");
		
		iwxapi.handleIntent(getIntent(), this);
		
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that later getIntent calls return the newest one.
		setIntent(intent);
	    iwxapi.handleIntent(intent, this);
		
		finish();
	}
	
	@Override
	public void onReq(BaseReq req) {
		Log.d("wxonreq", "onReq: ");
		switch (req.getType()) {
		// Only messages shown from WeChat are acted on; any other request type just closes the
		// activity.
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
		
		finish();
	}
	
	@Override
	public void onResp(BaseResp baseResp) {
	    int resType = baseResp.getType();
	    Log.d("wechat", "WXEntryActivity.onResp= " + resType);
		if (resType == ConstantsAPI.COMMAND_SENDAUTH) {
            long curTime = System.currentTimeMillis();
            // Example: if the last response came at 1000 ms and this one at 1050 ms, the gap is 50
            // < 100, so this one is dropped without calling Lua; Math.abs also treats a backwards
            // clock step of under 100 ms as a duplicate.
            if (Math.abs(curTime - wechatLoginTagTime) < 100) {
                finish();
                return;
            }
            wechatLoginTagTime = curTime;

		    if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
		        // The auth code is forwarded as the token only when the returned state matches
		        // reqState; a mismatch is reported as an authorization error.
		        if (reqState.equals(((SendAuth.Resp)baseResp).state)) {			// 验证成功
	                m_token = ((SendAuth.Resp)baseResp).code;
	                wxLoginSuccessCallback(m_token);
	            } else {
	                wxLoginFailedCallback("授权错误");
	            }
		    } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {	// 取消
		        wxLoginFailedCallback("用户取消");
		    } else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                wxLoginFailedCallback("用户拒绝授权");
		    } else {
		        wxLoginFailedCallback("登录失败");
		    }
		}
		// Share results carry only an ok flag, true for ERR_OK and false for every other code.
		if(resType == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
			if(baseResp.errCode == BaseResp.ErrCode.ERR_OK){
				JSONObject resultJson = new JSONObject();
				try { 
					resultJson.put("ok", true);
				} catch (JSONException e) {
		            e.printStackTrace();
					wxLoginGameCallback("");
				}
				wxShareGameCallback(resultJson.toString());
			}else{
				JSONObject resultJson = new JSONObject();
				try { 
					resultJson.put("ok", false);
				} catch (JSONException e) {
		            e.printStackTrace();
					wxLoginGameCallback("");
				}
				wxShareGameCallback(resultJson.toString());
			}
		}
		if(resType == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
		    // extMsg is whatever the mini program returned, and it is passed through unchanged as
		    // "data".
		    String extraData =launchMiniProResp.extMsg;
		    JSONObject resultJson = new JSONObject();
			try {
				resultJson.put("ok", true);
				resultJson.put("data", extraData);
			} catch (JSONException e) {
	            e.printStackTrace();
				wxLoginGameCallback("");
			}
			wxShareGameCallback(resultJson.toString());
		}
		if(resType == ConstantsAPI.COMMAND_PAY_BY_WX){
			// Only a successful payment reaches Lua; any other error code sends nothing.
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
		        JSONObject resultJson = new JSONObject();
				try { 
					resultJson.put("ok", true);
				} catch (JSONException e) {
		            e.printStackTrace();
					wxLoginGameCallback("");
				}
				wxShareGameCallback(resultJson.toString());
		    }
		}	
		finish();
	}
	//登录失败回调
	public static  void wxLoginFailedCallback(String err){
		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("ok", false);
			resultJson.put("memo", err);
		} catch (JSONException e) {
			e.printStackTrace();
			wxLoginGameCallback("");
		}
		wxLoginGameCallback(resultJson.toString());
	}
	
	//登录成功回调
	public static void wxLoginSuccessCallback(String token){
			JSONObject resultJson = new JSONObject();
			try {
				resultJson.put("ok", true);
				resultJson.put("token", token);
			} catch (JSONException e) {
				e.printStackTrace();
				wxLoginGameCallback("");
			}
			wxLoginGameCallback(resultJson.toString());
		
	}

	/**
	 * runOnGLThread moves the call onto the thread that runs Lua; the handler is released right
	 * after it runs, so a later login result needs a newly registered handler id.
	 */
	private static void wxLoginGameCallback(final String resultJsonStr) {
		AppActivity.currInstance.runOnGLThread(new Runnable() {  
            @Override  
            public void run() {  
        		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(wxLoginLuaHandler,resultJsonStr);
        		Cocos2dxLuaJavaBridge.releaseLuaFunction(wxLoginLuaHandler);
            }  
		});
	}
	private static void wxShareGameCallback(final String resultJsonStr) {
		AppActivity.currInstance.runOnGLThread(new Runnable() {  
            @Override  
            public void run() {  
        		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(wxShareLuaHandler,resultJsonStr);
        		Cocos2dxLuaJavaBridge.releaseLuaFunction(wxShareLuaHandler);
            }  
		});
	}

	/**
	 * Treats the message's media object as a WXAppExtendObject and reopens the game activity with
	 * its extInfo under "miniprogram_extinfo".
	 */
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		Intent intent = new Intent(this, AppActivity.class);
		intent.putExtra("miniprogram_extinfo", obj.extInfo);
		startActivity(intent);
	}
}
