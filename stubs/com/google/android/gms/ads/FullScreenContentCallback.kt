// Stand-in for the ads SDK's full-screen ad callback (com.google.android.gms.ads), which no
// registry here serves. The stand-in reports a shown ad; a blank ad has no user to dismiss it.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {
    }

    open fun onAdDismissedFullScreenContent() {
    }
}
