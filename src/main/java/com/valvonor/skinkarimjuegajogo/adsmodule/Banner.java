/*
 * Builds a standard-size banner from either the com.google.android.gms.ads or the com.facebook.ads
 * library, adds it to the given layout and starts loading an ad.
 */
package com.valvonor.skinkarimjuegajogo.adsmodule;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Banner {

    public static void SmallBannerAdmob(Activity activity, RelativeLayout layAds, String adUnitId) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        // Each call adds a new view, so calling twice leaves two banners in layAds.
        layAds.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void SmallBannerFAN(Activity activity, RelativeLayout layAds, String placementId) {
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, placementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        layAds.addView(adView);
        adView.loadAd();
    }
}
