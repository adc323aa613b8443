// Stand-in for React Native's native loading (SoLoader): its JNI libraries are built for Android
// devices only, so SoLoader starts in its test mode, where loading a library does nothing.
package com.facebook.react;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
        SoLoader.setInTestMode();
    }
}
