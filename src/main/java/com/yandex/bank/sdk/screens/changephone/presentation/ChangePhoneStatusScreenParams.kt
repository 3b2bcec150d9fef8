/*
 * Carries three change-phone status screen settings across a `Parcel`: the application id string
 * first, then two flags written as ints, and `CREATOR` reads them back in that same order.
 */
package com.yandex.bank.sdk.screens.changephone.presentation

import android.os.Parcel
import android.os.Parcelable

import com.yandex.bank.core.navigation.ScreenParams

data class ChangePhoneStatusScreenParams(
    val applicationId: String,
    val forceNavigateToInitialViewModelOnResult: Boolean,
    val showLogoutButton: Boolean,
) : ScreenParams {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChangePhoneStatusScreenParams> =
            object : Parcelable.Creator<ChangePhoneStatusScreenParams> {
                // Reads must follow `writeToParcel`'s order, and a null application id string
                // throws here because of the non-null assertion.
                override fun createFromParcel(parcel: Parcel) =
                    ChangePhoneStatusScreenParams(
                        applicationId = parcel.readString()!!,
                        forceNavigateToInitialViewModelOnResult = parcel.readInt() != 0,
                        showLogoutButton = parcel.readInt() != 0
                    )

                override fun newArray(size: Int) = arrayOfNulls<ChangePhoneStatusScreenParams>(size)
            }
    }

    override fun describeContents() = 0

    /**
     * Each boolean is stored as 1 or 0, and reading treats any nonzero int as true.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(applicationId)
        out.writeInt(if (forceNavigateToInitialViewModelOnResult) 1 else 0)
        out.writeInt(if (showLogoutButton) 1 else 0)
    }
}
