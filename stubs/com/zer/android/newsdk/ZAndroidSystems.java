// Stand-in for the ad SDK com.zer.android.newsdk (not served here): nothing to set up.
package com.zer.android.newsdk;

import android.app.Activity;
import android.app.Application;

public class ZAndroidSystems {
    public static void initApplication(Application application, String packageName) {
    }

    public static void init(Activity activity) {
    }

    public static void onPermissionGranted(Activity activity) {
    }
}
