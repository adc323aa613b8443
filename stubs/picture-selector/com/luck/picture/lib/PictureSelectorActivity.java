// Stand-in for PictureSelector 2.2 (com.luck.picture.lib), which no registry here serves: a plain
// picker written for this project.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists the images, or the videos, in shared storage's public DCIM, Pictures and Movies folders as
 * check boxes under a done button. The button returns RESULT_OK with the ticked media; back returns
 * RESULT_CANCELED.
 */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mimeType";
    static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    static final String EXTRA_SINGLE = "single";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_CROP = "enableCrop";
    static final String EXTRA_RATIO_X = "ratioX";
    static final String EXTRA_RATIO_Y = "ratioY";
    static final String EXTRA_CROP_WIDTH = "cropWidth";
    static final String EXTRA_CROP_HEIGHT = "cropHeight";
    static final String EXTRA_RESULT = "selectList";

    private static final Pattern IMAGE = Pattern.compile("(?i).+\\.(jpe?g|png|gif|webp|bmp)");
    private static final Pattern VIDEO = Pattern.compile("(?i).+\\.(mp4|3gp|mkv|webm|mov)");

    private final List<File> picked = new ArrayList<>();
    private boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = getIntent().getIntExtra(EXTRA_MIME_TYPE, 0) == PictureMimeType.ofVideo();
        int max = getIntent().getBooleanExtra(EXTRA_SINGLE, false) ? 1
                : getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> done());
        list.addView(done);
        List<File> files = new ArrayList<>();
        for (String folder : Arrays.asList(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
                Environment.DIRECTORY_MOVIES)) {
            collect(Environment.getExternalStoragePublicDirectory(folder), video ? VIDEO : IMAGE, files);
        }
        for (File file : files) {
            CheckBox box = new CheckBox(this);
            box.setText(file.getName());
            box.setOnCheckedChangeListener((button, checked) -> {
                if (!checked) {
                    picked.remove(file);
                } else if (picked.size() < max) {
                    picked.add(file);
                } else {
                    button.setChecked(false);
                }
            });
            list.addView(box);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    /**
     * Walks the folders on disk in name order, whereas the library's picker reads its list from
     * the MediaStore. Here a file shows only under DCIM, Pictures or Movies and only with a
     * matching extension.
     */
    private static void collect(File dir, Pattern pattern, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, pattern, out);
            } else if (pattern.matcher(file.getName()).matches()) {
                out.add(file);
            }
        }
    }

    private void done() {
        ArrayList<LocalMedia> result = new ArrayList<>();
        try {
            for (File file : picked) {
                result.add(video ? toVideo(file.getPath()) : toImage(file.getPath()));
            }
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    private LocalMedia toVideo(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return new LocalMedia(path, null, null, PictureMimeType.ofVideo(),
                    number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION),
                    (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                    (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            retriever.release();
        }
    }

    private static long number(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    private LocalMedia toImage(String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        String compressPath = getIntent().getBooleanExtra(EXTRA_COMPRESS, false)
                ? Luban.with(this).load(Collections.singletonList(path)).get().get(0).getPath() : null;
        String cutPath = getIntent().getBooleanExtra(EXTRA_CROP, false) ? crop(path) : null;
        return new LocalMedia(path, compressPath, cutPath, PictureMimeType.ofImage(), 0,
                bounds.outWidth, bounds.outHeight);
    }

    /** Cuts the centre to the aspect ratio, scales it to the crop size and saves it. */
    private String crop(String path) throws IOException {
        // Cuts the centre with no user step, whereas the library's picker opens its crop screen so
        // the user can frame the image.
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            throw new IOException("Not a readable image: " + path);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int ratioX = getIntent().getIntExtra(EXTRA_RATIO_X, 0);
        int ratioY = getIntent().getIntExtra(EXTRA_RATIO_Y, 0);
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = height * ratioX / ratioY;
            } else {
                height = width * ratioY / ratioX;
            }
        }
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        int cropWidth = getIntent().getIntExtra(EXTRA_CROP_WIDTH, 0);
        int cropHeight = getIntent().getIntExtra(EXTRA_CROP_HEIGHT, 0);
        if (cropWidth > 0 && cropHeight > 0) {
            cut = Bitmap.createScaledBitmap(cut, cropWidth, cropHeight, true);
        }
        return PictureFileUtils.saveJpeg(this, cut, 90).getPath();
    }
}
