/*
 * Wraps a single Fresco image-pipeline fetch in an RxJava Single, so callers get a decoded Bitmap
 * or an error. Each subscription builds an ImageRequest from the uri, with optional resizing, then
 * starts a decoded-image fetch. The pipeline callbacks, run on the UI-thread executor, then feed
 * the emitter.
 */
package com.valvalin.app.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class ImageUtil {
    /**
     * This is the one message used for every error the Single emits, so a null result, a failed
     * copy and a failed fetch can't be told apart by message.
     */
    private static String GET_BITMAP_FAIL = "获取图片失败";

    /**
     * Returns a Single that starts one pipeline fetch per subscription and emits the decoded
     * bitmap; null results, failed copies and fetch failures end in an error carrying GET_BITMAP_FAIL.
     */
    public static Single<Bitmap> get(Uri uri, ResizeOptions resizeOptions) {
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final SingleEmitter<Bitmap> emitter) throws Exception {
                // Only one of the two callbacks below is expected to end each fetch. Either one
                // calls the emitter once.
                BaseBitmapDataSubscriber dataSubscriber = new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap == null) {
                            emitter.onError(new Throwable(GET_BITMAP_FAIL));
                        } else {
                            // Copy the bitmap so it stays usable after the pipeline releases its reference
                            try {
                                // A null config skips the copy, and the bitmap handed in by the
                                // pipeline is emitted as it is.
                                if (bitmap.getConfig() != null) {
                                    // The copy is made mutable and keeps the source's pixel
                                    // config.
                                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                                }
                            } catch (Throwable t) {
                                // The original is released after this callback, so it can't be emitted.
                                emitter.onError(new Throwable(GET_BITMAP_FAIL));
                                return;
                            }
                            emitter.onSuccess(bitmap);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        emitter.onError(new Throwable(GET_BITMAP_FAIL));
                    }
                };
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                // With null resize options, the request keeps the builder's default, so no resize
                // is asked for.
                if (resizeOptions != null) {
                    imageRequestBuilder = imageRequestBuilder.setResizeOptions(resizeOptions);
                }
                ImageRequest imageRequest = imageRequestBuilder.build();
                // The returned data source isn't stored. The subscriber's callbacks run on the
                // main thread, so the emitter is always called there.
                Fresco.getImagePipeline()
                        .fetchDecodedImage(imageRequest, null)
                        .subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
            }
        });
    }
}
