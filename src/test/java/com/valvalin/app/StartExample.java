package com.valvalin.app;

import com.facebook.react.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, outside the default test run (see the README): Robolectric creates MainApplication from
 * the manifest and launches MainActivity; the JS bridge stand-in then does the JavaScript side's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsBridge bridge = new JsBridge(activity);
        System.out.println("Started " + activity.getApplication().getClass().getSimpleName()
                + " and " + MainActivity.getInstance().getClass().getSimpleName());
        System.out.println("Native modules: " + String.join(", ", bridge.moduleNames()));
        System.out.println("WechatModule.isAppInstalled() resolved "
                + bridge.call("WechatModule", "isAppInstalled").value);
    }
}
