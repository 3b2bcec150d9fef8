/*
 * Groups three money amounts (balance, plus and cashback) and parcels them by handing each one, in
 * turn, to MoneyEntity's own writer and CREATOR.
 */
package com.yandex.bank.core.common.domain.entities

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class BalanceEntity(val balance: MoneyEntity, val plus: MoneyEntity, val cashback: MoneyEntity) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        // No count or null marker is written, so the reader must take the three amounts in exactly
        // this order: balance, plus, cashback.
        balance.writeToParcel(out, flags)
        plus.writeToParcel(out, flags)
        cashback.writeToParcel(out, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BalanceEntity> {
            override fun createFromParcel(parcel: Parcel): BalanceEntity {
                // Each createFromParcel call moves the parcel's read position forward, so these
                // three identical calls fill balance, plus and cashback in that order.
                return BalanceEntity(
                    MoneyEntity.CREATOR.createFromParcel(parcel),
                    MoneyEntity.CREATOR.createFromParcel(parcel),
                    MoneyEntity.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<BalanceEntity?> {
                return arrayOfNulls(size)
            }
        }

        private val stub = BalanceEntity(
            balance = MoneyEntity(BigDecimal.ZERO, "", ""),
            plus = MoneyEntity(BigDecimal.ZERO, "", ""),
            cashback = MoneyEntity(BigDecimal.ZERO, "", "")
        )
    }

}
