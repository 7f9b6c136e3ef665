/*
 * Toggles the ad container from ad events: an error sets GONE, freeing its layout space, while a
 * load or an open makes it visible.
 */
package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.RelativeLayout
import com.alrerel.explorer.manager.utils.Ads

internal class AdsVisibilityListener(private val layoutAds: RelativeLayout) : Ads.OnAdsListener {
    override fun onError() {
        layoutAds.visibility = View.GONE
    }

    override fun onAdLoaded() {
        layoutAds.visibility = View.VISIBLE
    }

    override fun onAdOpened() {
        layoutAds.visibility = View.VISIBLE
    }

}
