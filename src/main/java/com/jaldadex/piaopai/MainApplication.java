/*
 * Hosts React Native for the whole app. The host turns off developer support and registers the
 * core package plus the BundleLoader package. It points React Native at main.jsbundle inside
 * whatever folder BundleLoaderModule reports for the app's files directory. Parse is set up once,
 * at process start, from three string resources.
 */
package com.jaldadex.piaopai;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.jaldadex.piaopai.bundleloader.BundleLoaderModule;
import com.jaldadex.piaopai.bundleloader.BundleLoaderPackage;
import com.parse.Parse;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native loads the bundle from a file rather than
            // from a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new BundleLoaderPackage()
            );
        }

        // The newest downloaded bundle, or null for the bundle built into the app.
        @Override
        protected String getJSBundleFile() {
            File bundle = BundleLoaderModule.getCurrentBundle(getFilesDir());
            return bundle == null ? null : new File(bundle, "main.jsbundle").getPath();
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate and before any activity starts, so Parse is configured by the
        // time the app's screens come up.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
