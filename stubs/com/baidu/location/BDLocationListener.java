// Replacement for the Baidu location SDK's listener: LocationClient calls it on the main looper.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
