package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;

/**
 * A stand-in for React Native's runtime, which is native code and can't run on the JVM: at the app's start it asks
 * the app's ReactNativeHost for the JS bundle to load, and makes the ReactApplicationContext and the native modules
 * from the host's package list, as ReactInstanceManager does; then it passes on MainActivity's resume. It sits in
 * React Native's package to reach the host's protected members, as ReactInstanceManager does.
 */
public final class ReactNativeStart {
    public final String jsBundleFile;
    public final ReactApplicationContext context;
    public final NativeModuleRegistry modules;

    public ReactNativeStart(Application application) {
        ReactNativeHost host = ((ReactApplication) application).getReactNativeHost();
        // Asked before the modules exist, as React Native picks the bundle before it builds them.
        jsBundleFile = host.getJSBundleFile();
        context = new ReactApplicationContext(application);
        NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(context, null);
        // Packages are processed in the host's order, as React Native does.
        for (ReactPackage reactPackage : host.getPackages()) {
            builder.processPackage(reactPackage);
        }
        modules = builder.build();
    }

    /** What React Native does when MainActivity resumes, with a running activity in its place. */
    public void resume() {
        // setup() takes the activity through create, start and resume, so a module that shows a
        // dialog has a live activity.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
    }
}
