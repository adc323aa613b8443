/*
 * Wraps the PictureSelector gallery and Luban compression behind RxJava Singles. openImage and
 * openVideo store the subscriber's emitter in one shared static field and launch the picker with
 * REQUEST_CODE. The picker's result comes back through the activity's result callback, which must
 * be forwarded to Media.onActivityResult to complete or fail that emitter. compressImage runs
 * compression on the io scheduler and delivers the paths on the main thread. clear removes the
 * picker's cache directory using the instance MainActivity exposes.
 */
package com.valvalin.app.libraries;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.valvalin.app.MainActivity;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Media {

    /**
     * 打开图片框选器
     *
     * @param context          Activity
     * @param maxNum           最大数量
     * @param maxKB            最大允许上传文件的大小
     * @param cropOptions {"width":200,"height":200,"ratioX":1,"ratioY":1,"circle":true}
     * @return Single
     */
    public static Single<List<LocalMedia>> openImage(Activity context, int maxNum, int maxKB, ReadableMap cropOptions) {
        // Nothing opens until the Single is subscribed. Each subscription overwrites the shared
        // emitter, so only the latest pending request receives a picker result.
        return Single.create(new SingleOnSubscribe<List<LocalMedia>>() {
            @Override
            public void subscribe(SingleEmitter<List<LocalMedia>> emitter) throws Exception {
                Media.emitter = emitter;
                Media._openImage(context, maxNum, maxKB, cropOptions);
            }
        });
    }

    /**
     * 打开视频框选器
     *
     * @param context Activity
     * @return Single
     */
    public static Single<List<LocalMedia>> openVideo(Activity context) {
        // Uses the same emitter and request code as openImage, so onActivityResult cannot tell an
        // image result from a video result.
        return Single.create(new SingleOnSubscribe<List<LocalMedia>>() {
            @Override
            public void subscribe(SingleEmitter<List<LocalMedia>> emitter) throws Exception {
                Media.emitter = emitter;
                Media._openVideo(context);
            }
        });
    }

    /**
     * 图片压缩
     *
     * @param context 上下文
     * @param paths   图片路径
     * @return Single<List<String>> 压缩后的路径
     */
    public static Single<List<String>> compressImage(Activity context, List<String> paths) {
        return Single.create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(SingleEmitter<List<String>> emitter) throws Exception {
                // The first observeOn moves the map onto the io scheduler, so Luban's blocking
                // compression runs off the main thread. The second observeOn returns to the main
                // thread for emitting.
                Flowable.just(paths)
                        .observeOn(Schedulers.io())
                        .map(new Function<List<String>, List<File>>() {
                            @Override
                            public List<File> apply(@NonNull List<String> list) throws Exception {
                                // get() compresses all files synchronously. An exception here goes
                                // to the error consumer below and rejects the Single.
                                List<File> fileList = Luban.with(context).load(list).get();
                                // A null result becomes an empty list, so the success consumer
                                // always gets a list, which may be empty.
                                if (fileList == null) {
                                    return new ArrayList<>();
                                }
                                return fileList;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<File>>() {
                            @Override
                            public void accept(@NonNull List<File> files) throws Exception {
                                List<String> data = new ArrayList<>();
                                for (int i = 0, len = files.size(); i < len; i++) {
                                    data.add(files.get(i).getPath());
                                }
                                emitter.onSuccess(data);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                emitter.onError(throwable);
                            }
                        });
            }
        });
    }

    /**
     * 清除缓存
     */
    public static void clear() {
        // Depends on MainActivity.onCreate having stored the instance; before that, getInstance
        // returns null.
        PictureFileUtils.deleteCacheDirFile(MainActivity.getInstance());
    }

    /**
     * Marks results from either picker in onActivityResult; results with any other request code
     * are ignored.
     */
    private static final int REQUEST_CODE = 188;
    /**
     * Raw type so it can hold the List<LocalMedia> emitter from either picker. It is set on
     * subscribe and cleared once a result is delivered.
     */
    private static SingleEmitter emitter;

    private static void _openImage(Activity activity, int maxNum, int maxKB, ReadableMap cropOption) {
        PictureSelectionModel pictureSelection = PictureSelector
                .create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxNum)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(true)
                .enableCrop(false)
                .compress(true)
                .isGif(true)
                .previewEggs(true);
        // Crop is off by default and is enabled only when crop options are given. width, height,
        // ratioX, ratioY and circle must be present in the map; without showCropFrame the frame shows.
        if (cropOption != null) {
            // Example: {width:200,height:200,ratioX:1,ratioY:1,circle:true} gives a 200x200 crop
            // at 1:1 with a circular dimmed layer, and the crop frame shows because showCropFrame
            // is absent.
            pictureSelection
                    .enableCrop(true)
                    .cropWH(cropOption.getInt("width"), cropOption.getInt("height"))
                    .freeStyleCropEnabled(false)
                    .showCropGrid(false)
                    .showCropFrame(!cropOption.hasKey("showCropFrame") || cropOption.getBoolean("showCropFrame"))
                    .rotateEnabled(false)
                    .scaleEnabled(true)
                    .withAspectRatio(cropOption.getInt("ratioX"), cropOption.getInt("ratioY"))
                    .circleDimmedLayer(cropOption.getBoolean("circle"));
        }
        // Returns immediately; the selection arrives later through onActivityResult with
        // REQUEST_CODE.
        pictureSelection.forResult(REQUEST_CODE);
    }

    /**
     * Opens a video picker without camera capture; its result comes back on the same REQUEST_CODE
     * and emitter.
     */
    private static void _openVideo(Activity activity) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(1)
                .isCamera(false)
                .compress(true)
                .forResult(REQUEST_CODE);
    }

    /**
     * Must be called from the activity result callback; MediaModule does this for every result.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // RESULT_OK delivers the selected LocalMedia list; any other result code fails the
            // emitter with the cancel message.
            if (resultCode == Activity.RESULT_OK) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // The null check drops results that arrive with no pending request. Clearing the
                // field afterwards makes each emitter complete at most once.
                if (emitter != null) {
                    emitter.onSuccess(selectList);
                    emitter = null;
                }
            } else {
                if (emitter != null) {
                    emitter.onError(new Throwable("用户取消"));
                    emitter = null;
                }
            }
        }
    }
}
