/*
 * Registers the app's two native modules with React Native. getNativeModules returns lazy specs
 * whose Providers build MediaModule and WechatModule from the given context only when they are
 * first requested. No view managers are provided, and module info is read by reflection.
 */
package com.valvalin.app.modules;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;

public class AppReactPackage extends LazyReactPackage {
    @Override
    public List<ModuleSpec> getNativeModules(ReactApplicationContext context) {
        // Arrays.asList gives a fixed-size list, and both specs capture the same context.
        return Arrays.asList(
                ModuleSpec.nativeModuleSpec(MediaModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        // Building MediaModule also registers it as an activity event listener on
                        // this context.
                        return new MediaModule(context);
                    }
                }),
                ModuleSpec.nativeModuleSpec(WechatModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new WechatModule(context);
                    }
                })
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }
}
