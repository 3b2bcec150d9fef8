/*
 * Holds an agreement's id, texts, optional image set, tooltip and limit widget, and flattens them
 * into a parcel in one fixed field order. The two optional nested entities are each preceded by an
 * int flag, 0 for absent and 1 for present. When present, they are written inline through their
 * own writeToParcel rather than as self-describing parcelables.
 */
package com.yandex.bank.core.transfer.utils.domain.entities

import android.os.Parcel
import android.os.Parcelable

data class AgreementWithWidgetEntity(
    val agreementId: String,
    val title: String,
    val description: String,
    val image: AgreementImageEntity?,
    val tooltip: String?,
    val widget: UnconditionalLimitWidgetEntity?,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AgreementWithWidgetEntity> = object : Parcelable.Creator<AgreementWithWidgetEntity> {
            override fun createFromParcel(parcel: Parcel) = AgreementWithWidgetEntity(
                agreementId = parcel.readString()!!,
                title = parcel.readString()!!,
                description = parcel.readString()!!,
                image = if (parcel.readInt() != 0) AgreementImageEntity.CREATOR.createFromParcel(
                    parcel
                ) else null,
                tooltip = parcel.readString(),
                widget = if (parcel.readInt() != 0) UnconditionalLimitWidgetEntity.CREATOR.createFromParcel(
                    parcel
                ) else null,
            )

            override fun newArray(size: Int) = arrayOfNulls<AgreementWithWidgetEntity>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(agreementId)
        writeString(title)
        writeString(description)
        if (image == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // Written inline without a class name, which is why the reader calls
            // AgreementImageEntity.CREATOR directly instead of using a class loader.
            image.writeToParcel(out, flags)
        }
        writeString(tooltip)
        if (widget == null) {
            writeInt(0)
        } else {
            writeInt(1)
            widget.writeToParcel(out, flags)
        }
    }
}
