// Stand-in for the ad SDK com.zer.android.newsdk (not served here): ads are always allowed.
package com.zer.android.newsdk;

import android.content.Context;

public class zu {
    public static boolean s(Context context) {
        return true;
    }
}
