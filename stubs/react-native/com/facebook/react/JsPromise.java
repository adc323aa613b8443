// Stand-in for the JS bridge's promise: records what a native module settles it with, as
// JavaScript would see it (the value, or the error's message). Every reject form ends in the
// four-argument one.
package com.facebook.react;

import android.os.Looper;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

public class JsPromise extends PromiseImpl {
    public volatile boolean settled;
    public boolean rejected;
    public Object value;
    public String message;

    public JsPromise() {
        super(null, null);
    }

    /** Runs the main looper until the promise settles, for at most ten seconds. */
    public JsPromise await() throws InterruptedException {
        idleUntil(() -> settled);
        return this;
    }

    /** Runs the main looper, as the device does, until the condition holds or ten seconds pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Override
    public void resolve(Object value) {
        if (!settled) {
            this.value = value;
            settled = true;
        }
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        if (!settled) {
            this.message = message != null ? message : throwable != null ? throwable.getMessage() : code;
            rejected = true;
            settled = true;
        }
    }
}
