// Stand-in for the JS bridge's promise: records what a native module settles it with, as
// JavaScript would see it (the value, or the error's message).
package com.facebook.react;

import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

public class JsPromise implements Promise {
    public volatile boolean settled;
    public boolean rejected;
    public Object value;
    public String message;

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

    @Override
    public void reject(String code, String message) {
        reject(code, message, null, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, null, throwable, null);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        reject(code, message, throwable, null);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, null, throwable, null);
    }

    @Override
    public void reject(Throwable throwable, WritableMap userInfo) {
        reject(null, null, throwable, userInfo);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        reject(code, null, null, userInfo);
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
        reject(code, null, throwable, userInfo);
    }

    @Override
    public void reject(String code, String message, WritableMap userInfo) {
        reject(code, message, null, userInfo);
    }

    @Override
    public void reject(String message) {
        reject(null, message, null, null);
    }
}
