/*
 * Places Google Mobile Ads banners at the top or bottom of a RelativeLayout and loads a
 * full-screen interstitial that is shown as soon as it finishes loading. Each entry point first
 * requires zu.s(...) to return true and zah to supply a non-empty ad unit id; otherwise nothing is
 * added or loaded. The interstitial lives in a static field shared by loadInterstitialAd and its
 * listener, so a later load replaces the earlier ad. Only the bottom banner reports load, failure
 * and open events to the caller's OnAdsListener.
 */
package com.alrerel.explorer.manager.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zer.android.newsdk.zah;
import com.zer.android.newsdk.zu;

public class Ads {

    /**
     * loadInterstitialAd writes this field and showInterstitial reads it; it stays null until a
     * load passes its checks.
     */
    static InterstitialAd interstitialAd;

    /**
     * Exceptions from the whole setup are caught and printed, so a failure before addView leaves
     * the layout without a banner.
     */
    public static void addBottomBannerAdWithListener(final Activity activity, RelativeLayout relativeLayout, final OnAdsListener onAdsListener) {
        try {
            if (zu.s(activity) && !TextUtils.isEmpty(zah.getBannerAds(activity))) {
                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(zah.getBannerAds(activity));
                AdRequest build = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Each callback forwards to the listener before the default handling, so
                        // onAdsListener must be non-null or these calls throw.
                        onAdsListener.onError();
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLoaded() {
                        onAdsListener.onAdLoaded();
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        onAdsListener.onAdOpened();
                        super.onAdOpened();
                    }
                });
                adView.loadAd(build);
                // The banner spans the full width at its own height and is pinned to the parent's
                // bottom edge.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                relativeLayout.addView(adView, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addTopBannerAd(Activity activity, RelativeLayout relativeLayout) {
        if (zu.s(activity) && !TextUtils.isEmpty(zah.getBannerAds(activity))) {
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(zah.getBannerAds(activity));
            adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Unlike the bottom banner, exceptions here are not caught.
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            relativeLayout.addView(adView, param);
        }
    }


    public static void loadInterstitialAd(final Context context) {
        try {
            if (zu.s(context) && !TextUtils.isEmpty(zah.getInterAdsId(context))) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(zah.getInterAdsId(context));
                AdRequest ar = new AdRequest.Builder().build();
                interstitialAd.loadAd(ar);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The ad is shown as soon as loading completes, with no separate trigger
                        // from the caller.
                        showInterstitial();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showInterstitial() {
        // The isLoaded check keeps show from being called on an ad that is not ready.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * These are the callbacks the bottom banner forwards from its AdListener.
     */
    public interface OnAdsListener
    {
        void onError();
        void onAdLoaded();
        void onAdOpened();
    }
}
