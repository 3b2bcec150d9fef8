package com.yandex.bank.sdk.screens.initial.deeplink

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.design.theme.ThemedParams
import com.yandex.bank.feature.autotopup.api.AutoTopupType
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import kotlinx.parcelize.Parcelize
import java.math.BigDecimal

// Parcelable deeplink actions: notification and dashboard singletons, auto top-up, card PIN,
// debit transfer, account details, and the savings account create, open, close and lock actions.
sealed interface DeeplinkAction : BaseDeeplinkAction {

    object NotificationsSettings : DeeplinkAction, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The written int carries no data and is only a marker. createFromParcel reads exactly
            // one int back, so writer and reader must stay in step or the following parcel fields
            // shift.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<NotificationsSettings> = object : Parcelable.Creator<NotificationsSettings> {
            override fun createFromParcel(parcel: Parcel): NotificationsSettings {
                parcel.readInt()
                // Returning the object rather than building a new instance keeps one singleton
                // after unparcelling, so identity checks and `when` branches still match.
                return NotificationsSettings
            }

            override fun newArray(size: Int): Array<NotificationsSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    object SavingsDashboard : DeeplinkAction, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Same single-int layout as NotificationsSettings, and it must match the readInt
            // below.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SavingsDashboard> = object : Parcelable.Creator<SavingsDashboard> {
            override fun createFromParcel(parcel: Parcel): SavingsDashboard {
                parcel.readInt()
                return SavingsDashboard
            }

            override fun newArray(size: Int): Array<SavingsDashboard?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Parcelize
    data class AutoTopup(
        val autoTopupId: String?,
        val agreementId: String?,
        val autoTopupType: AutoTopupType?,
        val amount: BigDecimal?,
        val threshold: BigDecimal?,
    ) : DeeplinkAction, Parcelable

    @Parcelize
    data class CardPin(val cardId: String) : DeeplinkAction, Parcelable

    @Parcelize
    data class Me2MeDebitTransfer(val permissionRequestId: String) : DeeplinkAction, Parcelable

    @Parcelize
    data class AccountDetails(val agreementId: String) : DeeplinkAction, Parcelable

    @Parcelize
    data class SavingsAccountCreate(
        val tariffId: String?,
    ) : DeeplinkAction, Parcelable

    @Parcelize
    data class SavingsAccount(
        val agreementId: String,
        val backgroundColorParams: ThemedParams<String>?,
    ) : DeeplinkAction, Parcelable

    @Parcelize
    data class SavingsAccountClose(
        val title: String?,
        val subtitle: String?,
        val agreementId: String,
        val imageUrl: String?,
        val actionButtonTitle: String?,
        val secondaryButtonTitle: String?,
        val showSecondary: Boolean?,
    ) : DeeplinkAction, Parcelable

    @Parcelize
    data class SavingsAccountLock(
        val title: String?,
        val subtitle: String?,
        val agreementId: String,
    ) : DeeplinkAction, Parcelable
}
