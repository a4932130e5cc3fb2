/*
 * Robolectric tests of AppActivity's lifecycle. Setup must publish currInstance and a BaiduSDK
 * instance. Destroying the activity must withdraw the GPS request that BaiduSDK.StartLocation made
 * through the LocationClient in the stubs folder.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.cocos2dx.sdk.BaiduSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startSetsTheInstanceAndCreatesBaiduSdk() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        // The fromWeChat helper in WXEntryActivityTest targets this package name, so this check
        // guards those tests too.
        assertEquals("com.xq5.ncmj", activity.getPackageName());
        assertSame(activity, AppActivity.currInstance);
        assertNotNull(BaiduSDK.baiduSdkInstance);
    }

    @Test
    public void destroyStopsTheLocationClient() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        BaiduSDK.StartLocation(1);
        // Idling lets anything that StartLocation posted run before the recorded requests are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        controller.destroy();
        // Empty again after destroy, because removeUpdates dropped the listener, as
        // LocationClient.stop does.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
