/*
 * Sets up process-wide services when the application starts. Multidex support is installed while
 * the base context is attached. Then onCreate configures and starts the shared image loader and
 * passes the package name to ZAndroidSystems. Android calls attachBaseContext before onCreate, so
 * secondary dex files are available before either library is touched.
 */
package com.alrerel.explorer.manager;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zer.android.newsdk.ZAndroidSystems;

import java.io.IOException;
import java.io.InputStream;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    // This override only delegates to the default network stream, so images are
                    // fetched exactly as BaseImageDownloader would fetch them.
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        return super.getStreamFromNetwork(imageUri, extra);
                    }
                })
                .build();

        ImageLoader.getInstance().init(configuration);

        ZAndroidSystems.initApplication(this, getApplicationContext().getPackageName() );
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This has to run in attachBaseContext, before any class from a secondary dex file is
        // loaded.
        MultiDex.install(base);
    }
}
