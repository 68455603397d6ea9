// Stand-in for the ads SDK's ad request (com.google.android.gms.ads), which no registry here
// serves. It carries nothing: the stand-in's ads are blank.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
