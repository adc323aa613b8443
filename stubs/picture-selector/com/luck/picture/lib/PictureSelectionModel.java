// Stand-in for PictureSelector 2.2 (com.luck.picture.lib), which no registry here serves: the
// members that the app calls, written for this project.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * The picker's options, carried as extras of the Intent that starts PictureSelectorActivity. The
 * setters that only shape the real picker's looks are accepted and have no effect here.
 */
public class PictureSelectionModel {
    private final Activity activity;
    private final Intent intent;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.intent = new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_MIME_TYPE, mimeType);
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX_SELECT_NUM, maxSelectNum);
        return this;
    }

    /** @param selectionMode 1 picks a single file, 2 several */
    public PictureSelectionModel selectionMode(int selectionMode) {
        intent.putExtra(PictureSelectorActivity.EXTRA_SINGLE, selectionMode == 1);
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        intent.putExtra(PictureSelectorActivity.EXTRA_COMPRESS, compress);
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        intent.putExtra(PictureSelectorActivity.EXTRA_CROP, enableCrop);
        return this;
    }

    public PictureSelectionModel withAspectRatio(int ratioX, int ratioY) {
        intent.putExtra(PictureSelectorActivity.EXTRA_RATIO_X, ratioX);
        intent.putExtra(PictureSelectorActivity.EXTRA_RATIO_Y, ratioY);
        return this;
    }

    public PictureSelectionModel cropWH(int width, int height) {
        intent.putExtra(PictureSelectorActivity.EXTRA_CROP_WIDTH, width);
        intent.putExtra(PictureSelectorActivity.EXTRA_CROP_HEIGHT, height);
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel isGif(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean enable) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean enable) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean enable) {
        return this;
    }

    /** Opens the picker; its answer reaches the activity's onActivityResult with requestCode. */
    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
