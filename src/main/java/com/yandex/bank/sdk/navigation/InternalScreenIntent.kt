/*
 * Parcelable wrapper that carries a Deeplink. writeToParcel and CREATOR must stay symmetric,
 * writing and reading only the deeplink.
 */
package com.yandex.bank.sdk.navigation

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.feature.deeplink.api.Deeplink

data class InternalScreenIntent(val deeplink: Deeplink) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(deeplink, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InternalScreenIntent> {
        override fun createFromParcel(parcel: Parcel): InternalScreenIntent {
            // Reading uses this class's classloader and asserts non-null, so a parcel without the
            // deeplink throws instead of building an intent.
            return InternalScreenIntent(
                parcel.readParcelable<Deeplink>(InternalScreenIntent::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<InternalScreenIntent?> {
            return arrayOfNulls(size)
        }
    }
}
