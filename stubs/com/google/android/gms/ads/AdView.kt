// Stand-in for the ads SDK's banner view (com.google.android.gms.ads), which no registry here
// serves. No network: a load puts a blank ad, an empty view, inside the banner.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {
        removeAllViews()
        addView(View(context))
    }
}
