/*
 * Exposes the Media helpers to JavaScript as promise-based methods under the name MediaModule.
 * Each method reads its options, subscribes to the matching Media Single, and resolves the promise
 * with a converted array or rejects it with the error. The constructor registers the module for
 * activity results, and onActivityResult forwards them to Media. This is how picker selections
 * reach their waiting promise.
 */
package com.valvalin.app.modules;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.valvalin.app.libraries.Media;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MediaModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    public MediaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "MediaModule";
    }

    /**
     * 图片选择器
     *
     * @param promise [{path:小图预览的路径等同于压缩路径(不一定有),cutPath:是裁剪后的路径,compressPath:是压缩后的路径}, ...]
     */
    @ReactMethod
    public void openImage(ReadableMap options, final Promise promise) {
        // Defaults apply when keys are absent: maxKB 1024, maxNum 1 and no crop. Example:
        // {maxNum:9} opens a picker for up to 9 images with crop off.
        int maxKB = options.hasKey("maxKB") ? options.getInt("maxKB") : 1024;
        int maxNum = options.hasKey("maxNum") ? options.getInt("maxNum") : 1;
        ReadableMap cropOption = options.hasKey("cropOption") ? options.getMap("cropOption") : null;
        Media
                .openImage(getCurrentActivity(), maxNum, maxKB, cropOption)
                .subscribe(new Consumer<List<LocalMedia>>() {
                    @Override
                    public void accept(List<LocalMedia> medias) throws Exception {
                        // Runs when Media.onActivityResult emits, which happens inside the
                        // activity result callback.
                        WritableArray array = convertMedias(medias);
                        promise.resolve(array);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A picker that ends without RESULT_OK rejects with the cancel message
                        // from Media.
                        promise.reject(throwable);
                    }
                });
    }

    /**
     * 图片压缩
     *
     * @param options {paths: []}
     *                完成后
     * @param promise 返回示例  [<压缩后的路径>]
     */
    @ReactMethod
    public void compressImage(ReadableMap options, final Promise promise) {
        // options.paths must hold strings; they are copied into a Java list in the same order.
        List<String> data = new ArrayList<>();
        ReadableArray pathsArray = options.getArray("paths");
        for (int i = 0; i < pathsArray.size(); i++) {
            data.add(pathsArray.getString(i));
        }
        Media
                .compressImage(getCurrentActivity(), data)
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> files) throws Exception {
                        // Resolves with the compressed paths in the order Luban returned them.
                        WritableArray array = Arguments.createArray();
                        for (int i = 0; i < files.size(); i++) {
                            array.pushString(files.get(i));
                        }
                        promise.resolve(array);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        promise.reject(throwable);
                    }
                });
    }

    @ReactMethod
    public void clear() {
        // Deletes the picker's cache directory and returns nothing to JavaScript.
        Media.clear();
    }

    @ReactMethod
    public void openVideo(final Promise promise) {
        // Resolves with the same item shape as openImage.
        Media
                .openVideo(getCurrentActivity())
                .subscribe(new Consumer<List<LocalMedia>>() {
                    @Override
                    public void accept(List<LocalMedia> medias) throws Exception {
                        WritableArray array = convertMedias(medias);
                        promise.resolve(array);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        promise.reject(throwable);
                    }
                });
    }

    /**
     * Builds one map per LocalMedia with path, compressPath, cutPath, the library's mime type as
     * an int, duration as a double, width and height. Values pass through as the picker set them.
     */
    private WritableArray convertMedias(List<LocalMedia> medias) {
        WritableArray array = Arguments.createArray();
        for (LocalMedia media : medias) {
            WritableMap map = Arguments.createMap();
            map.putString("path", media.getPath());
            map.putString("compressPath", media.getCompressPath());
            map.putString("cutPath", media.getCutPath());
            map.putInt("type", media.getMimeType());
            map.putDouble("duration", media.getDuration());
            map.putInt("width", media.getWidth());
            map.putInt("height", media.getHeight());
            array.pushMap(map);
        }
        return array;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards every activity result; Media ignores request codes other than its own.
        Media.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
