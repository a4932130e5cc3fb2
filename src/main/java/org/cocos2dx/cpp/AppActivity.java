/*
 * Main game activity: onCreate publishes this activity as currInstance and constructs a BaiduSDK,
 * and onDestroy tells BaiduSDK.baiduSdkInstance to shut down before the engine activity's own
 * teardown.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.sdk.BaiduSDK;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity currInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currInstance = this;
        new BaiduSDK();
    }

    @Override
    protected void onDestroy() {
        BaiduSDK.baiduSdkInstance.onDestroy();
        super.onDestroy();
    }
}
