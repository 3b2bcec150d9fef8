/*
 * Screen parameters for the savings goal screen, flattened into a Parcel by hand: writeToParcel
 * writes the five fields in a fixed order and CREATOR reads them back in that same order, so
 * adding or reordering a field means changing both sides together.
 */
package com.yandex.bank.feature.savings.internal.screens.goal

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.navigation.ScreenParams
import java.time.LocalDate

internal data class SavingsAccountGoalParams(
    val agreementId: String,
    val title: String?,
    val subtitle: String?,
    val date: LocalDate?,
    val amount: MoneyEntity?
) : ScreenParams, Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(agreementId)
            writeString(title)
            writeString(subtitle)
            // The LocalDate goes through Java serialization, and a null date is written and read
            // back as null.
            writeSerializable(date)
            writeParcelable(amount, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<SavingsAccountGoalParams> {

        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            SavingsAccountGoalParams(
                agreementId = readString()!!,
                title = readString(),
                subtitle = readString(),
                date = readSerializable() as LocalDate?,
                amount = readParcelable(SavingsAccountGoalParams::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<SavingsAccountGoalParams?> =
            arrayOfNulls(size)
    }

}
