/*
 * Wraps the Baidu location SDK for Lua: it keeps the device's latest coordinates and reports a
 * fix, with address fields, to a Lua callback. The constructor stores this instance as the static
 * singleton and sets up the LocationClient and listener. StartLocation and GetDistance are static
 * and work through that singleton, so an instance must be built first. StartLocation records the
 * Lua handler and starts the client on the UI thread, and MyLocationListener stores each fix and
 * sends it through onGetReverseGeoCodeResult to the GL thread.
 */
package org.cocos2dx.sdk;

import android.app.AppOpsManager;
import android.util.Log;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppUtils;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduSDK {
    public static BaiduSDK baiduSdkInstance = null;
    public static AppActivity appActivityInstance = null;
    /**
     * 255 lies outside the latitude range of ±90 and the longitude range of ±180, so it cannot be
     * a real coordinate and marks a missing fix.
     */
    public final double IVALID_LOCATION = 255;
    /**
     * Overwritten by each fix the listener accepts, and read by GetDistance and by the location
     * callback.
     */
    private double _dwLatiude = IVALID_LOCATION;
    private double _dwLongitude = IVALID_LOCATION;
    
    /**
     * Set on each StartLocation call and released after the location callback runs.
     */
    public static int baiduGetLocationLuaHandler 		    = 0;
    
    public BaiduSDK() {
    	init();
    }
    
    private void init(){
        appActivityInstance = AppActivity.currInstance;
    	BaiduSDK.baiduSdkInstance = this;
    	try {
			mLocClient = new LocationClient(AppActivity.currInstance);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    	//在使用SDK各组间之前初始化context信息，传入ApplicationContext
    	SDKInitializer.initialize(appActivityInstance.getApplicationContext());
    	
        LocationClientOption option = new LocationClientOption();
        myListener = new MyLocationListener();
        mLocClient.registerLocationListener(myListener);
        // The initial option polls every 5000 ms in battery-saving mode; StartLocation replaces it
        // with a GPS option whenever the client is not yet running.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式：低功耗
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll
        option.setScanSpan(5000);//设置发起定位请求的间隔，需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setIsNeedLocationDescribe(true);//设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIgnoreKillProcess(true);//设置stop的时候不杀死定位服务进程
        option.setIsNeedLocationDescribe(true);//设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setOpenAutoNotifyMode();
        mLocClient.setLocOption(option);
    	
    	Log.d("BaiDu", "BaiduSDK初始化完成");
    } 
    
    public void onDestroy() {
    	//百度销毁
    	if (mLocClient != null)
    		mLocClient.stop();
    }
   
    /**
     * Sends ok, the stored coordinates and the given address fields as JSON; if building the JSON
     * throws, nothing is sent.
     */
    public void onGetReverseGeoCodeResult(String province, String city, String district,String street) {
    	JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("ok", true);
			resultJson.put("dwLatiude", _dwLatiude);
			resultJson.put("dwLongitude", _dwLongitude);
			resultJson.put("province", province);
			resultJson.put("city", city);
			resultJson.put("district", district);
			resultJson.put("street", street);
	    	baiduGetLocaltionCallback(resultJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

     /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Null results and server errors are dropped without updating the stored coordinates
            // or calling Lua.
            if (location == null || BDLocation.TypeServerError == location.getLocType()) {
                return;
            }
            //保存结果
            double dwLatiude = location.getLatitude();
            double dwLongitude = location.getLongitude();
            Address address = location.getAddress();
			String province = location.getProvince();
			String city = location.getCity();
            
            // Stored before the validity check so that GetDistance always compares against the
            // newest fix; a valid fix also stops the client, which ends polling.
            _dwLatiude = dwLatiude;
            _dwLongitude = dwLongitude;
            
            // 判断定位是否有效
            if (IsValidLocation(_dwLatiude, _dwLongitude))
            	mLocClient.stop();
            
			// The callback is sent whether or not the fix passed IsValidLocation.
			onGetReverseGeoCodeResult(province,city,address.district,address.street);
        }
    }
 
   
    /**
     * A point is invalid when either axis is within 1e-4 of 255; for example, latitude 255.00005
     * differs by 0.00005 and gives false, while 30.5, 120.1 gives true.
     */
    protected boolean IsValidLocation(double dwLatitude, double dwLongitude)
    {
        // 非法的坐标
        if ((Math.abs(dwLatitude - IVALID_LOCATION) <= 1e-4)
            || (Math.abs(dwLongitude - IVALID_LOCATION) <= 1e-4))
        {
            return false;
        }
        return true;
    }
    
    // 定位SDK
    private LocationClient mLocClient = null;
    private BDLocationListener myListener;
    
    // 定位服务未开启或定位权限被忽略时返回true
    private static Boolean checkLocationPermission() {
    	// Returns true, meaning blocked, when the location service is off or either app-op check
    	// reports MODE_IGNORED; false is returned only when both checks pass.
    	boolean bLocationBlocked = true;
        if (!AppUtils.isLocServiceEnable(appActivityInstance)) {
    		bLocationBlocked = true;
    	}else{
    		
    		int gpsOpMode = AppUtils.checkOp(appActivityInstance, 2, "android:fine_location");
    		int fineLocationOpMode = AppUtils.checkOp(appActivityInstance, 1, "android:fine_location");
    		if (AppOpsManager.MODE_IGNORED == gpsOpMode || AppOpsManager.MODE_IGNORED == fineLocationOpMode) {
    			bLocationBlocked = true;
    		}else{
    			bLocationBlocked = false;
    		}
    	}
        return bLocationBlocked;
    }
    
    /**
     * When location is blocked, this returns without calling the Lua handler, so Lua gets no reply
     * in that case.
     */
    public static void StartLocation(int pLuaHandler) {
    	baiduGetLocationLuaHandler = pLuaHandler;
    	AppActivity.currInstance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if( checkLocationPermission() )
                    return;

    			// Rebuilds a missing client and registers the listener that init created.
    			if (baiduSdkInstance.mLocClient == null) {
					try {
						baiduSdkInstance.mLocClient = new LocationClient(appActivityInstance);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					baiduSdkInstance.mLocClient.registerLocationListener(baiduSdkInstance.myListener );
                }
                // A running client is left as it is, so a repeated call only replaces the Lua
                // handler.
                if (!baiduSdkInstance.mLocClient.isStarted()) {
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true); // 打开gps
                    option.setCoorType("bd09ll"); // 设置坐标类型
                    // A one-second scan span with GPS on gives frequent fixes until the listener
                    // stops the client after the first valid one.
                    option.setScanSpan(1000);//设置发起定位请求的间隔，需要大于等于1000ms才是有效的
                    option.setIsNeedAddress(true);//设置需要地址信息
                    baiduSdkInstance.mLocClient.setLocOption(option);
                    baiduSdkInstance.mLocClient.requestLocation();
                    baiduSdkInstance.mLocClient.start();

                }
    			Log.d("BaiDu", "BaiduSDK.StartLocation完成");
    		}
		});
    }
    
    /**
     * Returns -1 when either the stored fix or the given point is the 255 marker; otherwise the
     * DistanceUtil result is cast to int and loses its fraction, so 1234.9 becomes 1234.
     */
    public static int GetDistance(float dwLatiude2, float dwLongitude2)
    {
    	if(!baiduSdkInstance.IsValidLocation(baiduSdkInstance._dwLatiude, baiduSdkInstance._dwLongitude))
    		return -1;
    	if(!baiduSdkInstance.IsValidLocation(dwLatiude2, dwLongitude2))
    		return -1;
    	
    	LatLng pt1 = new LatLng(baiduSdkInstance._dwLatiude, baiduSdkInstance._dwLongitude);
		LatLng pt2 = new LatLng(dwLatiude2, dwLongitude2);
		Log.d("BaiDu", "BaiduSDK.GetDistance: " + dwLatiude2 +", "+ dwLongitude2+ ", "+ baiduSdkInstance._dwLatiude+ ", "+ baiduSdkInstance._dwLongitude);
    	
		double distance = DistanceUtil.getDistance(pt1, pt2);
		Log.d("BaiDu", "BaiduSDK.GetDistance: " + dwLatiude2 +", "+ dwLongitude2+ ", "+ baiduSdkInstance._dwLatiude+ ", "+ baiduSdkInstance._dwLongitude+ ", "+ distance);
		
        return (int) distance;
    }
    
    /**
     * Queued on the GL thread, where Lua runs, and the handler is released after one call.
     */
    private static void baiduGetLocaltionCallback(final String resultJsonStr) {
		AppActivity.currInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	Log.d("BaiDu", "baiduGetLocaltionCallback: " + resultJsonStr);
            	
        		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(baiduGetLocationLuaHandler,resultJsonStr);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(baiduGetLocationLuaHandler);
            }
		});
	}
    
}
