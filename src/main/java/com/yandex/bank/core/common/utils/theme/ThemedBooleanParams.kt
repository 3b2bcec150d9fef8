/*
 * Holds an optional Boolean for the light and the dark theme and lets the pair pass through an
 * Android Parcel. Equality, hashing and the text form all depend on both values. Each value is
 * written as a presence flag, followed only when present by 0 or 1. The creator reads them back in
 * the same order, light first, so null survives the round trip.
 */
package com.yandex.bank.core.common.utils.theme

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.design.theme.ThemedParams

class ThemedBooleanParams(override val light: Boolean?, override val dark: Boolean?) : ThemedParams<Boolean?> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThemedBooleanParams) return false

        if (light != other.light) return false
        if (dark != other.dark) return false

        return true
    }

    override fun hashCode(): Int {
        // Null counts as 0, so (null, null) hashes to 0 and equal pairs give equal hashes.
        var result = light?.hashCode() ?: 0
        result = 31 * result + (dark?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ThemedBooleanParams(light=$light, dark=$dark)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, light = true and dark = null are written as the three ints 1, 1, 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (light == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (light) 1 else 0)
        }
        if (dark == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (dark) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThemedBooleanParams> = BooleanParamsCreator()
    }

    class BooleanParamsCreator : Parcelable.Creator<ThemedBooleanParams> {
        override fun createFromParcel(source: Parcel): ThemedBooleanParams {
            // The if condition is evaluated before its branch, so the flag int is read before the
            // value int, which matches the write order.
            val light = if (source.readInt() == 0) null else source.readInt() != 0
            val dark = if (source.readInt() == 0) null else source.readInt() != 0
            return ThemedBooleanParams(light, dark)
        }

        override fun newArray(capacity: Int): Array<ThemedBooleanParams?> = arrayOfNulls(capacity)
    }
}
