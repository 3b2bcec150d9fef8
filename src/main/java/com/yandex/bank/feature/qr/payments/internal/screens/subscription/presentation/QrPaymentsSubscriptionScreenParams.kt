/*
 * Parameters for the QR subscription screen, passed between screens as a Parcelable ScreenParams.
 * writeToParcel stores scan id, link, title, description, logo and redirect link in that order,
 * and the Parcel constructor reads them back in the same order. Adding or reordering a field means
 * changing both, or later fields are read from the wrong slots.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.navigation.ScreenParams

internal data class QrPaymentsSubscriptionScreenParams(
    val qrcScanId: String,
    val qrcLink: String,
    val title: String?,
    val description: String?,
    val logo: ThemedImageUrlEntity,
    val redirectLink: String?,
) : ScreenParams {
    /**
     * qrcScanId, qrcLink and logo use !!, so a parcel lacking any of them throws on read. Title,
     * description and redirectLink stay nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable<ThemedImageUrlEntity>(QrPaymentsSubscriptionScreenParams::class.java.classLoader)!!,
        parcel.readString(),
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(qrcScanId)
        parcel.writeString(qrcLink)
        parcel.writeString(title)
        parcel.writeString(description)
        // On read, the logo is rebuilt with this class's class loader so that ThemedImageUrlEntity
        // can be resolved.
        parcel.writeParcelable(logo, flags)
        parcel.writeString(redirectLink)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QrPaymentsSubscriptionScreenParams> =
            object : Parcelable.Creator<QrPaymentsSubscriptionScreenParams> {
                override fun createFromParcel(parcel: Parcel) = QrPaymentsSubscriptionScreenParams(parcel)
                override fun newArray(size: Int) = arrayOfNulls<QrPaymentsSubscriptionScreenParams>(size)
            }
    }
}
