package com.alrerel.explorer.manager.ui.activities

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.alrerel.explorer.manager.utils.Ads

/**
 * Toggles the ad banner container's visibility from ad callbacks: visible when an ad loads or
 * opens, hidden on error.
 */
internal class OnCreateAdsListener(private val layoutAds: RelativeLayout) : Ads.OnAdsListener {
    override fun onError() {
        // GONE frees the banner's layout space, unlike INVISIBLE.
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
