package com.branoro.phieuluyenchu

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

/**
 * The app's ad slots: each screen's banner, and the interstitial shown after share, view or cancel.
 */
object ObjAdmob {
    // The ad SDK's published sample unit for interstitials.
    private const val INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    private var interstitial: InterstitialAd? = null

    // Prepares the interstitial for the screen that calls it.
    fun instance(context: Context) {
        val ad = InterstitialAd(context)
        ad.adUnitId = INTERSTITIAL_UNIT_ID
        ad.loadAd(AdRequest.Builder().build())
        interstitial = ad
    }

    fun viewBanner(adView: AdView) {
        adView.loadAd(AdRequest.Builder().build())
    }

    // Shows the interstitial only when one has been loaded.
    fun checkShowIntertitial() {
        val ad = interstitial ?: return
        if (ad.isLoaded) ad.show()
    }
}
