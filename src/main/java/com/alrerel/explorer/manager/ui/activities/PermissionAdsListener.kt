package com.alrerel.explorer.manager.ui.activities

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.alrerel.explorer.manager.utils.Ads

/**
 * Drives the banner container from ad events, showing it once an ad loads or opens and hiding it
 * after an error.
 */
internal class PermissionAdsListener(private val layoutAds: RelativeLayout) : Ads.OnAdsListener {
    override fun onError() {
        // GONE also removes its layout space.
        layoutAds.visibility = View.GONE
        Log.e("Ads", "Ads Banner Error")
    }

    override fun onAdLoaded() {
        layoutAds.visibility = View.VISIBLE
    }

    override fun onAdOpened() {
        layoutAds.visibility = View.VISIBLE
    }
}
