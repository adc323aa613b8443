/*
 * Exposes the Wechat helpers to JavaScript as promise-based methods under the name WechatModule.
 * Each method turns its options map into a WeChat SDK request, then subscribes to the Wechat
 * Single that sends it. The promise settles once the SDK response is passed to Wechat.onResp.
 * share first loads the image with ImageUtil and builds the message inside flatMap, so the request
 * is sent only after the bitmap is ready. canOverrideExistingModule returning true lets this
 * module replace another one registered under the same name.
 */
package com.valvalin.app.modules;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.valvalin.app.libraries.Wechat;
import com.valvalin.app.utils.ImageUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.UUID;

public class WechatModule extends ReactContextBaseJavaModule {

    public WechatModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    public String getName() {
        return "WechatModule";
    }

    @ReactMethod
    public void isAppInstalled(Promise promise) {
        // The answer comes from the IWXAPI created by Wechat.init, which must have run.
        promise.resolve(Wechat.isAppInstalled(getCurrentActivity()));
    }

    @ReactMethod
    public void launchMiniApp(ReadableMap data, final Promise promise) {
        // The map is expected to carry path, userName and type.
        String path = data.getString("path");
        String userName = data.getString("userName");
        int type = data.getInt("type");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = type;// 可选打开 开发版，体验版和正式版
        // Resolves with the extMsg the mini program sent back, or rejects with the SDK error code
        // as the message.
        Wechat.launchMiniApp(req).subscribe(
                new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        promise.resolve(o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        promise.reject(throwable);
                    }
                }
        );
    }

    @ReactMethod
    public void share(final ReadableMap option, final Promise promise) {
        // All six keys are read here. type selects a mini program share, an image share or, for
        // any other value, a webpage share.
        final String scene = option.getString("scene");
        final String type = option.getString("type");
        final String title = option.getString("title");
        final String desc = option.getString("desc");
        final String link = option.getString("link");
        final String imgUrl = option.getString("imgUrl");
        final SendMessageToWX.Req req = new SendMessageToWX.Req();

        //朋友圈
        if ("timeline".equals(scene)) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;//微信好友(默认)
        }
        // load the bitmap, resized to a thumbnail unless sharing an image or mini program
        ResizeOptions resizeOptions = !("image".equals(type) || "program".equals(type)) ?
                new ResizeOptions(100, 100)
                : null;
        // Nothing loads until the subscribe below. A load failure skips flatMap and rejects the
        // promise.
        ImageUtil
                .get(Uri.parse(imgUrl), resizeOptions)
                .flatMap(new Function<Bitmap, SingleSource<?>>() {
                    @Override
                    public SingleSource<?> apply(Bitmap bitmap) throws Exception {
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.title = title;
                        msg.description = desc;

                        // Mini program shares use the unresized bitmap as the thumbnail and also
                        // read userName and path from the options.
                        if ("program".equals(type)) {
                            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                            // 兼容低版本的网页链接
                            miniProgramObj.webpageUrl = link;
                            miniProgramObj.userName = option.getString("userName");
                            miniProgramObj.path = option.getString("path");
                            msg.mediaObject = miniProgramObj;
                            msg.setThumbImage(bitmap);
                        } else if ("image".equals(type)) {
                            // Image shares send the bitmap itself as the content, with no separate
                            // thumbnail.
                            WXImageObject imgObj = new WXImageObject(bitmap);
                            msg.mediaObject = imgObj;
                        } else {
                            // In the default branch, link becomes the page URL and the 100x100
                            // bitmap becomes the thumbnail.
                            WXWebpageObject webpage = new WXWebpageObject(link);
                            msg.mediaObject = webpage;
                            msg.setThumbImage(bitmap);
                        }
                        bitmap.recycle();
                        req.message = msg;
                        // Each share gets a fresh random transaction id.
                        req.transaction = UUID.randomUUID().toString();
                        // 调起微信分享
                        return Wechat.share(req);
                    }
                }).subscribe(
                new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Resolves with null; the empty string that Wechat emits is discarded.
                        promise.resolve(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        promise.reject(throwable);
                    }
                }
        );
    }

    @ReactMethod
    public void auth(final Promise promise) {
        // Resolves with the auth code from the SendAuth response; a non-OK response rejects with
        // its error code as the message.
        Wechat
                .auth()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        promise.resolve(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        promise.reject(throwable);
                    }
                });
    }

    @ReactMethod
    public void pay(ReadableMap map, final Promise promise) {
        // Every field is copied as a string from the map. JavaScript passes the key "package",
        // which is stored in packageValue.
        PayReq req = new PayReq();
        req.appId = map.getString("appId");
        req.partnerId = map.getString("partnerId");
        req.prepayId = map.getString("prepayId");
        req.packageValue = map.getString("package");
        req.nonceStr = map.getString("nonceStr");
        req.timeStamp = map.getString("timeStamp");
        req.sign = map.getString("sign");
        Wechat
                .pay(req)
                .subscribe(new Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   // Resolves with null once onResp reports a PayResp with ERR_OK.
                                   promise.resolve(null);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   promise.reject(throwable);
                               }
                           }
                );
    }

}
