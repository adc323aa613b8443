// Stand-in for React Native's JS bridge, whose JS engine and JNI libraries cannot run off a device.
// It does the bridge's part for the app's native modules: builds them from the app's own
// ReactNativeHost packages, starts Fresco as FrescoModule does (native code off), hands the
// ReactInstanceManager its context so that the current activity and activity results reach the
// modules, and calls their @ReactMethods as JavaScript would.
package com.facebook.react;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.fresco.FrescoModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class JsBridge {
    private final ReactApplicationContext context;
    private final Map<String, ModuleSpec> specs = new TreeMap<>();
    private final Map<String, NativeModule> modules = new TreeMap<>();

    /** Attaches a bridge to the running activity's ReactInstanceManager. */
    public JsBridge(ReactActivity activity) throws Exception {
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        context = new ReactApplicationContext(activity.getApplication());
        Fresco.initialize(context, FrescoModule.getDefaultConfigBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
        for (ReactPackage reactPackage : host.getPackages()) {
            if (reactPackage instanceof LazyReactPackage) {
                for (ModuleSpec spec : ((LazyReactPackage) reactPackage).getNativeModules(context)) {
                    specs.put(spec.getName(), spec);
                }
            } else {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.put(module.getName(), module);
                }
            }
        }
        Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
        current.setAccessible(true);
        current.set(host.getReactInstanceManager(), context);
        context.onHostResume(activity);
    }

    /** The names of the native modules that the app's packages registered. */
    public String[] moduleNames() {
        Map<String, Object> names = new TreeMap<>(specs);
        names.putAll(modules);
        return names.keySet().toArray(new String[0]);
    }

    public NativeModule module(String name) {
        if (!modules.containsKey(name)) {
            if (!specs.containsKey(name)) {
                throw new IllegalArgumentException("No native module " + name);
            }
            modules.put(name, specs.get(name).getProvider().get());
        }
        return modules.get(name);
    }

    /** Calls a @ReactMethod with JavaScript's arguments; a Promise parameter gets a JsPromise. */
    public JsPromise call(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = module(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                JsPromise promise = new JsPromise();
                Class<?>[] types = method.getParameterTypes();
                Object[] all = Arrays.copyOf(args, types.length);
                if (types.length > args.length && types[args.length] == Promise.class) {
                    all[args.length] = promise;
                }
                method.invoke(module, all);
                return promise;
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }
}
