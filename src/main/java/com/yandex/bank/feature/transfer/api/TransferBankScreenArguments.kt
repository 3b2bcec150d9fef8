/*
 * Packs the arguments for a bank-selection screen: optional transfer info, a transfer type and a
 * back-button flag. writeToParcel and the CREATOR handle the same fields in the same order, so a
 * new field must go at matching positions on both sides.
 */
package com.yandex.bank.feature.transfer.api

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.feature.transfer.api.entities.TransferInfo

data class TransferBankScreenArguments(
    val transferInfo: TransferInfo?,
    val transferType: TransferType,
    val backVisible: Boolean
) : ScreenParams {

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        // A leading int marks whether transferInfo follows. 0 means null and nothing more is
        // written for it; 1 means its fields come next.
        if (transferInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            transferInfo.writeToParcel(parcel, flags)
        }
        // The enum is stored by its name, and valueOf on read throws if that name is not a
        // TransferType constant.
        parcel.writeString(this.transferType.name)
        parcel.writeInt(if (backVisible) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TransferBankScreenArguments> =
            object : Parcelable.Creator<TransferBankScreenArguments> {
                override fun createFromParcel(source: Parcel): TransferBankScreenArguments {
                    // TransferInfo's creator is found by reading its static CREATOR field through
                    // reflection.
                    return TransferBankScreenArguments(
                        transferInfo = if (source.readInt() == 0) null else (TransferInfo::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(source) as TransferInfo,
                        transferType = TransferType.valueOf(source.readString()!!),
                        backVisible = source.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<TransferBankScreenArguments?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
