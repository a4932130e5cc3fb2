/*
 * End-to-end tests of BaiduSDK's location path under Robolectric. Simulated LocationManager fixes
 * pass through the stubs folder's LocationClient, and a shadow Geocoder supplies the address.
 * Results are read from the Lua bridge log as a call line and a release line for the handler id
 * given to StartLocation. Each test starts AppActivity and resets the shared geocoder answer to
 * one fixed address. GetDistance is checked against the last fix that BaiduSDK kept.
 */
package org.cocos2dx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaiduSDKTest.AnsweringGeocoder.class)
public class BaiduSDKTest {
    /** The device's geocoder: answers every lookup with {@link #answer}. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * The answer is static so that start() and individual tests can swap it. An empty list
         * makes LocationClient mark the fix TypeServerError.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    private AppActivity activity;
    private LocationManager locationManager;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(AppActivity.class);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("四川省");
        address.setLocality("成都市");
        address.setSubLocality("武侯区");
        address.setThoroughfare("人民南路");
        AnsweringGeocoder.answer = Collections.singletonList(address);
    }

    /**
     * simulateLocation hands the fix to listeners registered on the shadow LocationManager. They
     * were registered with the main looper, so idling delivers it.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startLocation(int handler) {
        BaiduSDK.StartLocation(handler);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<ShadowLog.LogItem> lua() {
        return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
    }

    @Test
    public void fixWithAddressReachesLuaThenHandlerIsReleased() {
        startLocation(7);
        fix(30.65, 104.06);
        // Province and city come from BDLocation's getters, and district and street come from its
        // Address. LocationClient fills them from adminArea, locality, subLocality and
        // thoroughfare.
        assertEquals("call 7 {\"ok\":true,\"dwLatiude\":30.65,\"dwLongitude\":104.06,\"province\":\"四川省\","
                + "\"city\":\"成都市\",\"district\":\"武侯区\",\"street\":\"人民南路\"}", lua().get(0).msg);
        assertEquals("release 7", lua().get(1).msg);
    }

    @Test
    public void locationServiceOffStartsNothing() {
        // With GPS switched off, even a later fix produces no call or release line.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startLocation(7);
        fix(30.65, 104.06);
        assertTrue(lua().isEmpty());
    }

    @Test
    public void ignoredFineLocationOpStartsNothing() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int uid = activity.getApplicationInfo().uid;
        // Op 1 is OP_FINE_LOCATION and op 2 is OP_GPS. Each is set to ignored on its own and then
        // restored, so either one alone must stop the location start.
        for (int op : new int[] {2, 1}) {
            shadowOf(appOps).setMode(op, uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
            startLocation(7);
            fix(30.65, 104.06);
            assertTrue("op " + op, lua().isEmpty());
            shadowOf(appOps).setMode(op, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        }
    }

    @Test
    public void fixWhoseAddressLookupFailsIsIgnored() {
        startLocation(7);
        fix(30.65, 104.06);
        AnsweringGeocoder.answer = Collections.emptyList();
        startLocation(8);
        fix(31.23, 121.47);
        assertEquals(2, lua().size());
        assertEquals(0, BaiduSDK.GetDistance(30.65f, 104.06f));
    }

    @Test
    public void distanceIsWholeMetresFromTheLastFix() {
        assertEquals(-1, BaiduSDK.GetDistance(30.66f, 104.06f));
        startLocation(7);
        fix(30.65, 104.06);
        assertEquals(-1, BaiduSDK.GetDistance(255, 104.06f));
        float[] metres = new float[1];
        Location.distanceBetween(30.65, 104.06, 30.66f, 104.06f, metres);
        assertEquals((int) metres[0], BaiduSDK.GetDistance(30.66f, 104.06f));
    }
}
