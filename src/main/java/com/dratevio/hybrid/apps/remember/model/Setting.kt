/*
 * Holds a title, a type string and an optional Int icon, and can be passed through a Parcel, with
 * CREATOR rebuilding it through the Parcel constructor. CREATOR also carries four string
 * constants: share, rate, feedback and mode.
 */
package com.dratevio.hybrid.apps.remember.model

import android.os.Parcel
import android.os.Parcelable

class Setting() : Parcelable {

    var title: String? = ""
    var type: String? = ""
    var icon: Int? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        type = parcel.readString()
        // The icon is written with writeValue, which records null as well as an Int, so a missing
        // icon reads back as null here.
        icon = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    constructor(title: String, type: String, icon: Int) : this() {
        this.title = title
        this.type = type
        this.icon = icon
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeValue(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Setting> {

        const val SHARE = "share"
        const val RATE = "rate"
        const val FEEDBACK = "feedback"
        const val MODE = "mode"

        override fun createFromParcel(parcel: Parcel): Setting {
            return Setting(parcel)
        }

        override fun newArray(size: Int): Array<Setting?> {
            return arrayOfNulls(size)
        }
    }


}
