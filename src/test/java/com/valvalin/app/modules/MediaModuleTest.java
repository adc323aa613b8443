/*
 * Drives MediaModule end to end. Each test calls a module method through the JS bridge, which
 * starts the picker activity for a result. pick then builds that picker from the started intent,
 * clicks its views and feeds its result back to MainActivity, and the test awaits the promise. The
 * picker lists the PNG fixtures written in setUp, so the file names passed to pick must match
 * them. Image results carry type 1 and video results type 2.
 */
package com.valvalin.app.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.facebook.react.JsBridge;
import com.facebook.react.JsPromise;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.luck.picture.lib.PictureSelectorActivity;
import com.valvalin.app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MediaModuleTest {
    private MainActivity activity;
    private JsBridge bridge;
    private File a;
    private File b;

    /**
     * Runs before each test, so every test gets a fresh activity and bridge. It also rewrites
     * a.png (400x300, in DCIM) and b.png (300x600, in Pictures).
     */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = new JsBridge(activity);
        a = image(Environment.DIRECTORY_DCIM, "a.png", 400, 300);
        b = image(Environment.DIRECTORY_PICTURES, "b.png", 300, 600);
    }

    private static File image(String folder, String name, int width, int height) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The pixels are random noise seeded with the width, so they are the same on each run. A
        // PNG of noise stays large, so a compressed JPEG copy is reliably smaller, which the size
        // asserts rely on.
        int[] pixels = new Random(width).ints(width * height).toArray();
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the picker that the module started, ticks the named files and presses done (or back). */
    private void pick(boolean done, String... names) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        PictureSelectorActivity picker =
                Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().get();
        // The picker's content view is a ScrollView holding one vertical list. Child 0 of that
        // list is the done button and the rest are check boxes labelled with file names, so the
        // loop starts at 1.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup list = (ViewGroup) scroll.getChildAt(0);
        for (int i = 1; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            if (Arrays.asList(names).contains(box.getText().toString())) {
                box.performClick();
            }
        }
        if (done) {
            list.getChildAt(0).performClick();
        } else {
            picker.onBackPressed();
        }
        // Hands the picker's result code and intent to the activity under the request code it was
        // started with, as the system would once the picker finishes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    private static int[] size(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    @Test
    public void openImagePicksUpToMaxNumWithSizesAndCompressedCopies() throws Exception {
        JsPromise promise = bridge.call("MediaModule", "openImage", JavaOnlyMap.of("maxNum", 2));
        image(Environment.DIRECTORY_MOVIES, "c.jpg", 10, 10);
        // c.jpg is written after the call but before pick builds the picker, so it is listed.
        // Boxes are clicked in list order (DCIM, Pictures, Movies), so c.jpg's click comes third;
        // with maxNum 2 the picker unticks it, leaving a and b.
        pick(true, "a.png", "b.png", "c.jpg");
        ReadableArray medias = (ReadableArray) promise.await().value;
        assertEquals(2, medias.size());
        ReadableMap first = medias.getMap(0);
        assertEquals(a.getPath(), first.getString("path"));
        assertEquals(400, first.getInt("width"));
        assertEquals(300, first.getInt("height"));
        assertEquals(1, first.getInt("type"));
        // No cropOption was passed, so cutPath is null. compressPath is still set, so the module
        // asks for compression without being told to.
        assertNull(first.getString("cutPath"));
        File compressed = new File(first.getString("compressPath"));
        assertTrue(compressed.length() > 0 && compressed.length() < a.length());
        assertEquals(600, medias.getMap(1).getInt("height"));
    }

    @Test
    public void openImageWithoutOptionsPicksOneAndBackRejects() throws Exception {
        // Without maxNum the picker allows one file: a.png is ticked and b.png's click is undone,
        // giving one result.
        JsPromise promise = bridge.call("MediaModule", "openImage", new JavaOnlyMap());
        pick(true, "a.png", "b.png");
        assertEquals(1, ((ReadableArray) promise.await().value).size());

        promise = bridge.call("MediaModule", "openImage", new JavaOnlyMap());
        pick(false, "a.png");
        // Back yields RESULT_CANCELED, which the module turns into a rejection with its cancel
        // message.
        assertTrue(promise.await().rejected);
        assertEquals("用户取消", promise.message);
    }

    @Test
    public void openImageWithCropOptionCutsToTheCropSize() throws Exception {
        JavaOnlyMap crop = JavaOnlyMap.of("width", 120, "height", 80, "showCropFrame", true,
                "ratioX", 3, "ratioY", 2, "circle", false);
        JsPromise promise = bridge.call("MediaModule", "openImage", JavaOnlyMap.of("cropOption", crop));
        // b is 300x600 and the ratio is 3:2. Since 300*2 = 600 is not above 600*3 = 1800, height
        // becomes 300*2/3 = 200; the centre 300x200 is cut and then scaled to 120x80.
        pick(true, "b.png");
        String cutPath = ((ReadableArray) promise.await().value).getMap(0).getString("cutPath");
        assertArrayEquals(new int[]{120, 80}, size(cutPath));

        // The documented shape leaves out showCropFrame.
        crop = JavaOnlyMap.of("width", 60, "height", 60, "ratioX", 1, "ratioY", 1, "circle", true);
        promise = bridge.call("MediaModule", "openImage", JavaOnlyMap.of("cropOption", crop));
        // a is 400x300 and the ratio is 1:1. Since 400 > 300, width becomes 300, and the centre
        // 300x300 is scaled to 60x60.
        pick(true, "a.png");
        cutPath = ((ReadableArray) promise.await().value).getMap(0).getString("cutPath");
        assertArrayEquals(new int[]{60, 60}, size(cutPath));
    }

    @Test
    public void openVideoPicksOneVideoWithItsDuration() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File video = new File(movies, "clip.mp4");
        // The file is empty; the shadow retriever answers the duration registered for this path.
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        JsPromise promise = bridge.call("MediaModule", "openVideo");
        // The video picker lists only video extensions, so the a.png name matches no box and only
        // the clip is picked.
        pick(true, "clip.mp4", "a.png");
        ReadableArray medias = (ReadableArray) promise.await().value;
        assertEquals(1, medias.size());
        assertEquals(video.getPath(), medias.getMap(0).getString("path"));
        assertEquals(3000.0, medias.getMap(0).getDouble("duration"), 0);
        assertEquals(2, medias.getMap(0).getInt("type"));
    }

    @Test
    public void compressImageWritesSmallerJpegsAndClearDeletesThem() throws Exception {
        JsPromise promise = bridge.call("MediaModule", "compressImage",
                JavaOnlyMap.of("paths", JavaOnlyArray.of(a.getPath(), b.getPath())));
        ReadableArray paths = (ReadableArray) promise.await().value;
        assertEquals(2, paths.size());
        File first = new File(paths.getString(0));
        // The PNG of noise is re-encoded as JPEG, hence the .jpg name and the smaller size. The
        // second copy keeps b's 300x600.
        assertTrue(first.getName().endsWith(".jpg") && first.length() < a.length());
        assertArrayEquals(new int[]{300, 600}, size(paths.getString(1)));

        bridge.call("MediaModule", "clear");
        // clear removes the compressed copies that compressImage wrote.
        assertFalse(first.exists());

        File text = new File(a.getParent(), "notes.txt");
        new FileOutputStream(text).close();
        promise = bridge.call("MediaModule", "compressImage",
                JavaOnlyMap.of("paths", JavaOnlyArray.of(text.getPath())));
        // A file that does not decode as an image makes the call reject.
        assertTrue(promise.await().rejected);
    }

    @Test
    public void resultsForOtherRequestsOrWithNothingPendingAreDropped() throws Exception {
        JsPromise first = bridge.call("MediaModule", "openImage", new JavaOnlyMap());
        // Takes the first picker's intent off the queue without answering it, so pick below finds
        // the picker of the second call.
        shadowOf(activity).getNextStartedActivityForResult();
        JsPromise second = bridge.call("MediaModule", "openImage", new JavaOnlyMap());
        ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager()
                .onActivityResult(activity, 1, Activity.RESULT_CANCELED, new Intent());
        // The result above used request code 1, which belongs to no pending picker, so the second
        // promise stays open.
        assertFalse(second.settled);
        pick(true, "b.png");
        assertEquals(1, ((ReadableArray) second.await().value).size());
        // The second openImage took over the pending slot, which leaves the first promise
        // unsettled.
        assertFalse(first.settled);
        ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager()
                .onActivityResult(activity, 188, Activity.RESULT_CANCELED, new Intent());
        // The result just sent arrived with nothing pending, since the second promise had already
        // resolved, and it changed nothing.
        assertFalse(second.rejected);
    }
}
