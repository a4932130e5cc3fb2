/*
 * Static checks that take any Context. One asks LocationManager whether the GPS or network
 * provider is on. The other asks AppOpsManager for this app's mode of one op, trying the numbered
 * op before the named one.
 */
package org.cocos2dx.cpp;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.LocationManager;

public class AppUtils {
    /** True when the GPS or the network location provider is on. */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The AppOpsManager mode of the op for this app. The op is asked by its number; where Android
     * does not offer that, by the name opString.
     */
    public static int checkOp(Context context, int op, String opString) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int uid = context.getApplicationInfo().uid;
        String packageName = context.getPackageName();
        try {
            // The int overload of checkOpNoThrow is hidden from apps, so it is reached by
            // reflection. A missing method or a failed call lands in the catch, which falls back
            // to the public overload keyed by opString. The Integer cast unboxes the result of
            // invoke.
            return (Integer) AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(manager, op, uid, packageName);
        } catch (ReflectiveOperationException e) {
            return manager.checkOpNoThrow(opString, uid, packageName);
        }
    }
}
