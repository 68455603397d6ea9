/*
 * Holds one menu tile: caption, drawable resource id and razdel string.
 */
package com.lorvavo.riddles

class ItemMenu(name:String,image:Int,razdel:String) {
    var name:String?
    var image:Int?
    var razdel:String=""
    init {
        this.name=name
        this.image=image
        this.razdel=razdel
    }
}
