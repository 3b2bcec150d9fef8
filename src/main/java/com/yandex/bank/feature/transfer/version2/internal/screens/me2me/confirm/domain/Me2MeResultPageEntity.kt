/*
 * Holds a result page's header, bank, title and description, and implements Parcelable by hand.
 * writeToParcel and the CREATOR companion must handle the fields in matching order.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.PageHeaderEntity

internal data class Me2MeResultPageEntity(
    val header: PageHeaderEntity,
    val bankInfo: BankEntity,
    val title: String,
    val description: String
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(header, flags)
        out.writeParcelable(bankInfo, flags)
        out.writeString(title)
        out.writeString(description)
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Me2MeResultPageEntity> {
        override fun createFromParcel(parcel: Parcel): Me2MeResultPageEntity {
            // Reads happen in the same order writeToParcel wrote them: header, bank, title,
            // description. Reordering either side alone shifts every later field. The !!
            // assertions throw if a read yields null.
            return Me2MeResultPageEntity(
                header = parcel.readParcelable(Me2MeResultPageEntity::class.java.classLoader)!!,
                bankInfo = parcel.readParcelable(Me2MeResultPageEntity::class.java.classLoader)!!,
                title = parcel.readString()!!,
                description = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Me2MeResultPageEntity?> = arrayOfNulls(size)
    }
}
