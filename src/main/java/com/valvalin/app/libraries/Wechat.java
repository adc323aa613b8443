/*
 * Wraps the WeChat open SDK. init creates and registers the IWXAPI that every other method reads,
 * so init must run first. share, auth, pay and launchMiniApp each store their subscriber's emitter
 * in one shared static field and then send a request to WeChat. The outcome arrives later through
 * onResp, which must be called with the SDK's response. onResp fails the emitter on a non-OK error
 * code; otherwise it dispatches by response type to emit a value, then clears the field.
 */
package com.valvalin.app.libraries;

import android.content.Context;

import com.valvalin.app.Config;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class Wechat {

    /**
     * Null until init runs; callers of getIWXAPI dereference it directly.
     */
    private static IWXAPI wxapi;

    public static IWXAPI getIWXAPI() {
        return wxapi;
    }

    public static void init(Context context) {
        // Passes the application context, so the API object is not tied to the calling activity.
        wxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), Config.WECHAT_APP_ID);
        wxapi.registerApp(Config.WECHAT_APP_ID);
    }

    public static boolean isAppInstalled(Context context) {
        return getIWXAPI().isWXAppInstalled();
    }

    /**
     * Raw Single. On success it emits the empty string from onSendMessageResp.
     */
    public static Single share(final SendMessageToWX.Req req) {
        return Single.create(
                new SingleOnSubscribe<String>() {
                    @Override
                    public void subscribe(SingleEmitter<String> emitter) throws Exception {
                        Wechat.emitter = emitter;
                        // A false return means the request was not sent, so the error is raised
                        // immediately and the emitter is cleared.
                        if (!getIWXAPI().sendReq(req)) {
                            emitter.onError(new Throwable("调起微信分享失败"));
                            Wechat.emitter = null;
                        }
                    }
                }
        );
    }

    public static Single<String> auth() {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                // On success, emits the auth code carried by the SendAuth response.
                Wechat.emitter = emitter;
                // send oauth request
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat";
                Wechat.getIWXAPI().sendReq(req);
            }
        });
    }

    //支付
    public static Single pay(final PayReq req) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                // On success, emits an empty string from onPayResp.
                Wechat.emitter = e;
                getIWXAPI().sendReq(req);
            }
        });
    }

    //调用小程序
    public static Single launchMiniApp(final WXLaunchMiniProgram.Req req) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                // On success, emits the extMsg string returned by the mini program.
                Wechat.emitter = e;
                getIWXAPI().sendReq(req);
            }
        });
    }

    /**
     * Holds the pending request's emitter. A new request replaces it, so only the latest caller
     * gets a response.
     */
    private static SingleEmitter emitter;

    public static void onResp(BaseResp resp) {
        // Responses that arrive with no pending request are ignored.
        if (emitter == null) {
            return;
        }
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            // Example: errCode -2 rejects with a Throwable whose message is "-2".
            emitter.onError(new Throwable(Integer.toString(resp.errCode)));
            emitter = null;
            return;
        }
        // Share, auth and pay responses are matched by class; a mini program launch is matched by
        // its command type before the cast.
        if (resp instanceof SendAuth.Resp) {
            onAuthResp((SendAuth.Resp) resp);
        } else if (resp instanceof SendMessageToWX.Resp) {
            onSendMessageResp((SendMessageToWX.Resp) resp);
        } else if (resp instanceof PayResp) {
            onPayResp((PayResp) resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // 小程序启动的回调
            onMiniProgramResp(((WXLaunchMiniProgram.Resp) resp).extMsg);
        }
        // Cleared after dispatch so each emitter completes at most once.
        emitter = null;
    }

    private static void onAuthResp(SendAuth.Resp resp) {
        emitter.onSuccess(resp.code);
    }

    //支付回调
    private static void onPayResp(PayResp resp) {
        emitter.onSuccess("");
    }

    //分享回调
    private static void onSendMessageResp(SendMessageToWX.Resp resp) {
        emitter.onSuccess("");
    }

    //小程序回调
    private static void onMiniProgramResp(String extMsg) {
        emitter.onSuccess(extMsg);
    }
}
