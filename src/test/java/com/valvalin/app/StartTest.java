/*
 * Checks start-up under Robolectric, which builds MainApplication from the manifest and runs its
 * onCreate before the test body. The test then builds MainActivity and asks the JS bridge for the
 * names of the registered native modules.
 */
package com.valvalin.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.JsBridge;
import com.valvalin.app.libraries.Wechat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsTheAppAndRegistersItsModules() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertNotNull(Wechat.getIWXAPI());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, MainActivity.getInstance());
        String[] names = new JsBridge(activity).moduleNames();
        // The check uses containsAll rather than equality because MainReactPackage registers
        // modules of its own; the array's text serves as the failure message.
        assertTrue(Arrays.toString(names), Arrays.asList(names).containsAll(Arrays.asList("MediaModule", "WechatModule")));
    }
}
