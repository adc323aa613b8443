/*
 * Drives WechatModule through the JS bridge against WechatApp, a WeChat client that counts as
 * absent until install is called. received gives the intent the module sent, answer delivers a
 * response to the module, and answerPay delivers a pay result whose code comes from payResult.
 * Each test installs the client it needs, then checks the request rebuilt from the intent extras
 * and the promise after answering. Rejections carry either the module's fixed messages or the
 * WeChat error code as text.
 */
package com.valvalin.app.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.react.JsBridge;
import com.facebook.react.JsPromise;
import com.facebook.react.bridge.JavaOnlyMap;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.WechatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.valvalin.app.Config;
import com.valvalin.app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class WechatModuleTest {
    private JsBridge bridge;
    private File image;

    /** WeChat set to paid: code among the tests alone. */
    public static class PaidWechatApp extends WechatApp {
        /**
         * answerPay takes its result code from this method, so returning ERR_OK makes the pay
         * promise resolve.
         */
        @Override
        protected int payResult() {
            return BaseResp.ErrCode.ERR_OK;
        }
    }

    @Before
    public void setUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = new JsBridge(activity);
        image = new File(activity.getCacheDir(), "share.png");
        try (OutputStream out = new FileOutputStream(image)) {
            png().writeTo(out);
        }
    }

    private static ByteArrayOutputStream png() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff20a040);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes;
    }

    /**
     * Every share carries the same title, text, link and mini-program fields; only the scene, type
     * and image vary between calls.
     */
    private JsPromise share(String scene, String type, String imgUrl) throws Exception {
        return bridge.call("WechatModule", "share", JavaOnlyMap.of("scene", scene, "type", type,
                "title", "T", "desc", "D", "link", "https://example.com/a", "imgUrl", imgUrl,
                "userName", "gh_1", "path", "pages/index"));
    }

    private static String uriOf(File file) {
        return "file://" + file.getPath();
    }

    /**
     * Rebuilds the request that the module put into the intent extras, so its fields can be
     * compared one by one.
     */
    private static SendMessageToWX.Req sent(Intent intent) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(intent.getExtras());
        return req;
    }

    @Test
    public void withoutWechatIsAppInstalledIsFalseAndShareRejects() throws Exception {
        // With no client installed, isAppInstalled resolves false and share rejects with the
        // module's message for a failed launch.
        assertEquals(false, bridge.call("WechatModule", "isAppInstalled").value);
        assertEquals("调起微信分享失败", share("timeline", "webpage", uriOf(image)).await().message);
        WechatApp.install(WechatApp.class);
        assertEquals(true, bridge.call("WechatModule", "isAppInstalled").value);
    }

    @Test
    public void shareLoadsTheImageSendsTheMessageAndResolvesOnOk() throws Exception {
        WechatApp wechat = WechatApp.install(WechatApp.class);
        // Port 0 lets the system pick a free port, which is read back below for the URL, so the
        // image is fetched over HTTP rather than from a file.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = png().toByteArray();
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            JsPromise promise = share("timeline", "webpage",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            SendMessageToWX.Req req = sent(wechat.received());
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("https://example.com/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // The downloaded PNG becomes the thumbnail bytes of the web-page message.
            assertTrue(req.message.thumbData.length > 0);
            // A fresh Resp has errCode 0 (ERR_OK), which resolves the promise with no value.
            wechat.answer(new SendMessageToWX.Resp());
            assertTrue(promise.settled && !promise.rejected);
            assertNull(promise.value);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shareSendsImagesAndMiniProgramCardsToAChat() throws Exception {
        WechatApp wechat = WechatApp.install(WechatApp.class);
        share("session", "image", uriOf(image));
        SendMessageToWX.Req req = sent(wechat.received());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);

        // A null scene still sends, and the card's userName gets @app appended to gh_1.
        share(null, "program", uriOf(image));
        WXMiniProgramObject card = (WXMiniProgramObject) sent(wechat.received()).message.mediaObject;
        assertEquals("gh_1@app", card.userName);
    }

    @Test
    public void shareRejectsWhenTheImageDoesNotLoad() throws Exception {
        WechatApp.install(WechatApp.class);
        JsPromise promise = share("timeline", "webpage", uriOf(new File(image.getParent(), "none.png")));
        assertEquals("获取图片失败", promise.await().message);
        // No activity was started, so nothing reached WeChat when the image failed to load.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void authResolvesTheCodeAndRejectsARefusalWithItsCode() throws Exception {
        WechatApp wechat = WechatApp.install(WechatApp.class);
        JsPromise promise = bridge.call("WechatModule", "auth");
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(wechat.received().getExtras());
        // The module asks for the snsapi_userinfo scope and tags the request with the state
        // wechat.
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat", req.state);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        wechat.answer(resp);
        assertEquals("c0de", promise.value);

        promise = bridge.call("WechatModule", "auth");
        // The same Resp is reused with its code still set. The non-zero errCode -4
        // (ERR_AUTH_DENIED) makes it a refusal, and the message is that code as text.
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        wechat.answer(resp);
        assertEquals("-4", promise.message);
    }

    private JsPromise pay() throws Exception {
        return bridge.call("WechatModule", "pay", JavaOnlyMap.of("appId", Config.WECHAT_APP_ID,
                "partnerId", "p1", "prepayId", "wx1", "package", "Sign=WXPay", "nonceStr", "n1",
                "timeStamp", "1700000000", "sign", "s1"));
    }

    @Test
    public void payRejectsUnpaidWithTheCode() throws Exception {
        WechatApp wechat = WechatApp.install(WechatApp.class);
        JsPromise promise = pay();
        Intent intent = wechat.received();
        PayReq req = new PayReq();
        req.fromBundle(intent.getExtras());
        // The package field arrives as packageValue; appId is not compared.
        assertArrayEquals(new String[]{"p1", "wx1", "Sign=WXPay", "n1", "1700000000", "s1"},
                new String[]{req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign});
        wechat.answerPay();
        // The default client's pay result gives the message -1, the error code as text.
        assertEquals("-1", promise.message);
    }

    @Test
    public void payResolvesWhenPaid() throws Exception {
        WechatApp wechat = WechatApp.install(PaidWechatApp.class);
        JsPromise promise = pay();
        wechat.answerPay();
        assertTrue(promise.settled && !promise.rejected);
    }

    @Test
    public void launchMiniAppResolvesTheExtMsgOnceAndDropsLaterAnswers() throws Exception {
        WechatApp wechat = WechatApp.install(WechatApp.class);
        JsPromise promise = bridge.call("WechatModule", "launchMiniApp",
                JavaOnlyMap.of("path", "pages/a", "userName", "gh_1", "type", 0));
        // Launching a mini program goes through a query rather than a started intent. Its first
        // four arguments are the app id, the mini program's user name, its page path and the type
        // as text.
        assertEquals("/launchWXMiniprogram", wechat.queryPath);
        assertArrayEquals(new String[]{Config.WECHAT_APP_ID, "gh_1", "pages/a", "0"},
                java.util.Arrays.copyOf(wechat.queryArgs, 4));
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"ok\":1}";
        wechat.answer(resp);
        assertEquals("{\"ok\":1}", promise.value);
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Answering again after the promise has resolved, even with ERR_USER_CANCEL, does not
        // reject it.
        wechat.answer(resp);
        assertFalse(promise.rejected);
    }
}
