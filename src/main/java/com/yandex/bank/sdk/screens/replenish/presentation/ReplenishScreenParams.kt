/*
 * Holds the options that open the top-up screen and writes them to and reads them from an Android
 * Parcel by hand. The outer writeToParcel and the CREATOR's createFromParcel must handle fields in
 * the same order: amount flag, the nested amount, checkStartSession, agreementId, depositType, the
 * two remaining flags and finishNavigation. Any field added on one side must be added at the same
 * position on the other, or every later read gets the wrong value.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.sdk.api.DepositType
import java.math.BigDecimal

internal data class ReplenishScreenParams(
    val amount: DepositAmount? = null,
    val checkStartSession: Boolean = true,
    val agreementId: String? = null,
    val depositType: DepositType = DepositType.ExactAmount,
    val suppressTopupNotice: Boolean = false,
    val openKycEds: Boolean = false,
    val finishNavigation: FinishReplenishNavigation = FinishReplenishNavigation.BACK
) : ScreenParams {

    /**
     * Currency as text plus the exact decimal amount; BigDecimal goes through Java serialization,
     * so its scale survives, e.g. 100.50 comes back as 100.50 and not 100.5.
     */
    data class DepositAmount(
        val currency: String,
        val amount: BigDecimal
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(currency)
            out.writeSerializable(amount)
        }

        companion object CREATOR : Parcelable.Creator<DepositAmount> {
            override fun createFromParcel(parcel: Parcel): DepositAmount {
                // Reads in the order writeToParcel wrote; readString()!! throws if the parcel held
                // a null currency.
                return DepositAmount(
                    currency = parcel.readString()!!,
                    amount = parcel.readSerializable() as BigDecimal
                )
            }

            override fun newArray(size: Int): Array<DepositAmount?> {
                return arrayOfNulls(size)
            }
        }
    }

    /** A top-up that ends by opening the default screen was opened on its own, not over another screen. */
    val isStandaloneScreen: Boolean get() = finishNavigation == FinishReplenishNavigation.DEFAULT_SCREEN

    enum class FinishReplenishNavigation {
        BACK, DEFAULT_SCREEN
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // An int 1 or 0 marks whether amount fields follow, since DepositAmount is written inline
        // with no null marker of its own and without a class name.
        if (amount == null) writeInt(0) else {
            writeInt(1)
            amount.writeToParcel(out, flags)
        }
        // Booleans travel as 1 or 0 ints and are read back as readInt() != 0.
        writeInt(if (checkStartSession) 1 else 0)
        writeString(agreementId)
        // Enums are stored by name; valueOf on read throws IllegalArgumentException for an unknown
        // name, so renaming a constant breaks restoring parcels written before the rename.
        writeString(depositType.name)
        writeInt(if (suppressTopupNotice) 1 else 0)
        writeInt(if (openKycEds) 1 else 0)
        writeString(finishNavigation.name)
    }

    companion object CREATOR : Parcelable.Creator<ReplenishScreenParams> {
        override fun createFromParcel(parcel: Parcel): ReplenishScreenParams = with(parcel) {
            ReplenishScreenParams(
                amount = if (readInt() == 0) null else DepositAmount.createFromParcel(parcel),
                checkStartSession = readInt() != 0,
                agreementId = readString(),
                depositType = DepositType.valueOf(readString()!!),
                suppressTopupNotice = readInt() != 0,
                openKycEds = readInt() != 0,
                finishNavigation = FinishReplenishNavigation.valueOf(readString()!!)
            )
        }

        override fun newArray(size: Int): Array<ReplenishScreenParams?> {
            return arrayOfNulls(size)
        }
    }
}
