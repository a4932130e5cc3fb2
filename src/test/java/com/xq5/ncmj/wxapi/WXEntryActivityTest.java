/*
 * Robolectric tests for WXEntryActivity. Each test builds the intent that WeChat's MMessageActV2
 * would send, carrying a serialized response or request, then creates the activity on it and
 * drains the main looper. It then reads the lines the logging Lua bridge wrote, such as "call <id>
 * <json>" and "release <id>". Before each test, AppActivity is set up and fixed static values are
 * set: login handler 3, share handler 4 and the expected auth state. Log lines pile up within a
 * test unless cleared, so later checks index past the lines of earlier deliveries.
 */
package com.xq5.ncmj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.xq5.ncmj.wxapi") // its clock is then Robolectric's, which stands still
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Sets up AppActivity, which also sets AppActivity.currInstance, before any
        // WXEntryActivity runs.
        Robolectric.setupActivity(AppActivity.class);
        WXEntryActivity.wxLoginLuaHandler = 3;
        WXEntryActivity.wxShareLuaHandler = 4;
        // Auth responses are checked against this state. login(0, "forged") shows that a mismatch
        // is refused.
        WXEntryActivity.reqState = "state";
    }

    /** The intent that WeChat starts the entry activity with. */
    private Intent fromWeChat(Bundle bundle) {
        // MMessageActV2.send starts an activity through the application. The shadow records that
        // intent instead of launching it, and getNextStartedActivity pops it for reuse.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.xq5.ncmj";
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The tests rely on this token extra for the intent to be taken as coming from WeChat.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }

    /**
     * Serializes the response into a Bundle in the form the SDK carries in the intent.
     */
    private static Bundle bundle(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return bundle;
    }

    /**
     * Creates a fresh WXEntryActivity for every response and idles the main looper, so work posted
     * to it runs, including runOnGLThread work in the engine's stubs/Cocos2dxActivity class.
     * Returns all Lua bridge lines logged so far in the test, in order.
     */
    private List<String> deliver(BaseResp resp) {
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(bundle(resp))).create();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lua = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            lua.add(item.msg);
        }
        return lua;
    }

    /**
     * Advances the stopped clock by one second so that the 100 ms drop window cannot swallow this
     * response. It also clears the log so that the result is at index 0. It asserts that each
     * login result is followed by "release 3" and returns the call line.
     */
    private String login(int errCode, String state) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowLog.clear();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        resp.code = "code";
        List<String> lua = deliver(resp);
        assertEquals("release 3", lua.get(1));
        return lua.get(0);
    }

    @Test
    public void loginResultReachesTheLoginHandler() {
        // BaseResp error codes: 0 is OK, -2 is user cancel, -4 is auth denied, and -1 stands for
        // any other failure. A bad state fails even when errCode is 0.
        assertEquals("call 3 {\"ok\":true,\"token\":\"code\"}", login(0, "state"));
        assertEquals("call 3 {\"ok\":false,\"memo\":\"授权错误\"}", login(0, "forged"));
        assertEquals("call 3 {\"ok\":false,\"memo\":\"用户取消\"}", login(-2, "state"));
        assertEquals("call 3 {\"ok\":false,\"memo\":\"用户拒绝授权\"}", login(-4, "state"));
        assertEquals("call 3 {\"ok\":false,\"memo\":\"登录失败\"}", login(-1, "state"));
    }

    @Test
    public void authResponseWithin100msOfTheLastIsDropped() {
        login(0, "state");
        SendAuth.Resp again = new SendAuth.Resp();
        assertEquals(2, deliver(again).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(4, deliver(again).size());
    }

    @Test
    public void shareResultReachesTheShareHandler() {
        // A new Resp has errCode 0, so the result is ok true. The failure check reads index 2
        // because the first delivery logged two lines.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        assertEquals("call 4 {\"ok\":true}", deliver(resp).get(0));
        resp.errCode = -1;
        assertEquals("call 4 {\"ok\":false}", deliver(resp).get(2));
    }

    @Test
    public void secondIntentThroughOnNewIntentIsHandledLikeTheFirst() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(bundle(resp))).create();
        resp.errCode = -1;
        controller.newIntent(fromWeChat(bundle(resp)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("call 4 {\"ok\":false}", ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(2).msg);
    }

    @Test
    public void miniProgramLaunchResultCarriesItsExtMsg() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "room=42";
        // The response's extMsg is passed through unchanged as the data field.
        assertEquals("call 4 {\"ok\":true,\"data\":\"room=42\"}", deliver(resp).get(0));
    }

    @Test
    public void payReportsSuccessOnly() {
        PayResp resp = new PayResp();
        assertEquals("call 4 {\"ok\":true}", deliver(resp).get(0));
        resp.errCode = -1;
        assertEquals(2, deliver(resp).size());
    }

    @Test
    public void messageFromWeChatOpensTheGameWithItsExtInfo() {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        // The String cast picks the (extInfo, filePath) constructor over the byte[] one.
        req.message = new WXMediaMessage(new WXAppExtendObject("room=42", (String) null));
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        // This runs before fromWeChat pops its own intent, so the next started activity can only
        // be the one that WXEntryActivity opened.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(bundle)).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("room=42", opened.getStringExtra("miniprogram_extinfo"));
    }
}
