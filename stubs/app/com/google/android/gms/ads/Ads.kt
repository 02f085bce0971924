// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that is not
// served here and not rebuilt: only the members the app uses. It never has an ad: a banner stays
// empty and the interstitial is never loaded.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    val isLoaded: Boolean get() = false

    fun loadAd(request: AdRequest) {}

    fun show() {}
}
