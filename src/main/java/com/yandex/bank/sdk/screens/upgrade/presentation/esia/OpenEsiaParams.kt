/*
 * Carries the optional start URI for the ESIA screen and implements Parcelable by hand.
 * writeToParcel stores the single nullable string and Creator.createFromParcel reads it back in
 * the same order, while equals and hashCode compare only that string.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.esia

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.navigation.ScreenParams

internal class OpenEsiaParams(val startUri: String?) : ScreenParams {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(startUri)
    }

    override fun toString(): String {
        return "OpenEsiaParams(startUri=$startUri)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenEsiaParams) return false

        if (startUri != other.startUri) return false

        return true
    }

    override fun hashCode(): Int {
        // A null startUri hashes to 0, in line with equals treating two null URIs as equal.
        return startUri?.hashCode() ?: 0
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<OpenEsiaParams> = Creator()
    }

    class Creator : Parcelable.Creator<OpenEsiaParams> {
        override fun createFromParcel(source: Parcel): OpenEsiaParams {
            val startUri = source.readString()
            return OpenEsiaParams(startUri)
        }

        override fun newArray(size: Int): Array<OpenEsiaParams?> {
            return arrayOfNulls(size)
        }
    }
}
