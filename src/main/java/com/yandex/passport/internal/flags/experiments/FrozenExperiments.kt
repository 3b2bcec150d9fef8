/*
 * Carries a map of experiment names to values plus two boolean switches across process boundaries
 * as a Parcelable. writeToParcel writes the entry count, then each key and value in iteration
 * order, then each switch as an int. ParcelCreator reads them back in exactly that order, so any
 * change to one side must be mirrored in the other.
 */
package com.yandex.passport.internal.flags.experiments

import android.os.Parcel
import android.os.Parcelable

class FrozenExperiments(
    @JvmField val experiments: Map<String, String>,
    @JvmField val isFirstFlag: Boolean,
    @JvmField val isSecondFlag: Boolean
) : Parcelable {

    /** Whether the sign-in screens take the new design, as the first switch says. */
    val isNewUi: Boolean get() = isFirstFlag

    companion object {

        @JvmField
        val SUPPORTED_LOCALES = listOf("ru")

        @JvmField
        val CREATOR: Parcelable.Creator<FrozenExperiments> = ParcelCreator()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(experiments.size)
        val iterator = experiments.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            out.writeString(entry.key)
            out.writeString(entry.value)
        }
        // Booleans travel as 1 or 0, and the reader treats any nonzero int as true.
        out.writeInt(if (isFirstFlag) 1 else 0)
        out.writeInt(if (isSecondFlag) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<FrozenExperiments> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): FrozenExperiments {
            val experimentsSize = parcel.readInt()
            // Strings read from the parcel are stored as they come, without null checks
            val experiments = LinkedHashMap<String?, String?>(experimentsSize)
            for (i in 0 until experimentsSize) {
                experiments[parcel.readString()] = parcel.readString()
            }
            val isFirstFlag = parcel.readInt() != 0
            val isSecondFlag = parcel.readInt() != 0
            return FrozenExperiments(
                experiments as Map<String, String>,
                isFirstFlag,
                isSecondFlag
            )
        }

        override fun newArray(size: Int): Array<FrozenExperiments?> =
            arrayOfNulls(size)
    }
}
