/*
 * Groups a selected bank with a result screen header, an optional transfer id and an optional
 * receiver name, and makes them Parcelable. Name, logo and id are taken from the bank entity when
 * the object is built. The parcel holds the two nested parcelables followed by the two strings,
 * and the CREATOR reads them in that order.
 */
package com.yandex.bank.feature.transfer.api

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader

data class TransferSelectedBankEntity(
    val bankEntity: BankEntity,
    val resultScreenHeader: ResultScreenHeader,
    val transferId: String?,
    val receiverName: String?
) : Parcelable {

    /**
     * These three values are not parcelled. They are derived again from bankEntity whenever the
     * creator rebuilds the object.
     */
    val bankName: String = bankEntity.title

    val logo: ThemedImageUrlEntity? = bankEntity.themedImage

    val bankId: String = bankEntity.bankId

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeParcelable(bankEntity, flags)
            writeParcelable(resultScreenHeader, flags)
            writeString(transferId)
            writeString(receiverName)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TransferSelectedBankEntity> =
            object : Parcelable.Creator<TransferSelectedBankEntity> {
                override fun createFromParcel(source: Parcel): TransferSelectedBankEntity {
                    // This class's class loader resolves the nested parcelable types. The non-null
                    // assertions throw if either parcelable reads back as null.
                    return TransferSelectedBankEntity(
                        bankEntity = source.readParcelable(TransferSelectedBankEntity::class.java.classLoader)!!,
                        resultScreenHeader = source.readParcelable(TransferSelectedBankEntity::class.java.classLoader)!!,
                        transferId = source.readString(),
                        receiverName = source.readString()
                    )
                }

                override fun newArray(size: Int): Array<TransferSelectedBankEntity?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
