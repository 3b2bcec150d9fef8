package com.yandex.bank.sdk.screens.initial.deeplink

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.feature.transfer.version2.api.TransferMainScreenArguments
import com.yandex.bank.feature.webview.api.WebViewCloseCallback
import com.yandex.bank.sdk.api.DepositType
import java.math.BigDecimal

sealed interface DeeplinkAction : BaseDeeplinkAction {

    data class Topup @JvmOverloads constructor(
        val amount: DepositAmount? = null,
        val checkStartSession: Boolean = true,
        val agreementId: String? = null,
        val depositType: DepositType = DepositType.ExactAmount,
        val suppressTopupNotice: Boolean = false,
        val finishNavigation: FinishTopupNavigation = FinishTopupNavigation.BACK,
        val openKycEds: Boolean = false
    ) : DeeplinkAction {

        override fun describeContents() = 0

        enum class FinishTopupNavigation {
            BACK, DEFAULT_SCREEN
        }
        data class DepositAmount(
            val currency: String,
            val amount: BigDecimal
        ) : Parcelable {
            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(currency)
                // BigDecimal goes through Java serialization, which keeps both scale and unscaled
                // value, so 10.50 is read back as 10.50 and not 10.5.
                dest.writeSerializable(amount)
            }

            companion object CREATOR : Parcelable.Creator<DepositAmount> {
                /**
                 * The currency is never null here, so a missing string means a malformed parcel
                 * and fails with NullPointerException.
                 */
                override fun createFromParcel(parcel: Parcel) = DepositAmount(
                    currency = parcel.readString()!!,
                    amount = parcel.readSerializable() as BigDecimal
                )

                override fun newArray(size: Int) = arrayOfNulls<DepositAmount>(size)
            }
        }

        companion object CREATOR : Parcelable.Creator<Topup> {
            /**
             * Reads fields in the same order writeToParcel wrote them. An enum name that is no
             * longer a constant makes enumValueOf throw IllegalArgumentException.
             */
            override fun createFromParcel(parcel: Parcel) = Topup(
                amount = if (parcel.readInt() == 0) null else DepositAmount.createFromParcel(parcel),
                checkStartSession = parcel.readInt() != 0,
                agreementId = parcel.readString(),
                depositType = enumValueOf(parcel.readString()!!),
                suppressTopupNotice = parcel.readInt() != 0,
                finishNavigation = enumValueOf(parcel.readString()!!),
                openKycEds = parcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<Topup>(size)
        }

        /**
         * Field order here must match createFromParcel exactly, because the parcel holds no field
         * names. For example, Topup() writes 0, 1, null, "ExactAmount", 0, "BACK", 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The 0/1 flag comes before the amount so the reader knows whether any DepositAmount
            // bytes follow.
            if (amount == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                amount.writeToParcel(dest, flags)
            }
            dest.writeInt(if (checkStartSession) 1 else 0)
            dest.writeString(agreementId)
            // Enums are stored by name, not ordinal, so reordering constants is harmless but
            // renaming one breaks parcels written earlier.
            dest.writeString(depositType.name)
            dest.writeInt(if (suppressTopupNotice) 1 else 0)
            dest.writeString(finishNavigation.name)
            dest.writeInt(if (openKycEds) 1 else 0)
        }

        override fun toString(): String {
            return "Topup(amount=$amount, checkStartSession=$checkStartSession, agreementId=$agreementId, depositType=$depositType, suppressTopupNotice=$suppressTopupNotice, finishNavigation=$finishNavigation, openKycEds=$openKycEds)"
        }
    }

    data class Registration(
        val product: Product,
        val standAlone: Boolean
    ) : DeeplinkAction {
        /**
         * Lets Java callers build a Registration from the product alone, with standAlone set to
         * false.
         */
        @JvmOverloads constructor(
            product: Product
        ) : this(product, false)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(product.name)
            dest.writeInt(if (standAlone) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Registration> {
            /**
             * Product is restored by name, so renaming a Product constant breaks parcels already
             * written.
             */
            override fun createFromParcel(parcel: Parcel) = Registration(
                product = Product.valueOf(parcel.readString()!!),
                standAlone = parcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<Registration>(size)
        }
    }

    data class Onboarding(val deeplink: Uri) : DeeplinkAction {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(deeplink, flags)
        }

        companion object CREATOR : Parcelable.Creator<Onboarding> {
            /**
             * The Uri is never null on write, so the non-null assertion only fails on a corrupt
             * parcel.
             */
            override fun createFromParcel(parcel: Parcel) = Onboarding(
                deeplink = parcel.readParcelable(Onboarding::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<Onboarding>(size)
        }
    }

    data class ShortUriResolver(
        val uri: Uri
    ) : DeeplinkAction {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(uri, flags)
        }

        companion object CREATOR : Parcelable.Creator<ShortUriResolver> {
            override fun createFromParcel(parcel: Parcel) = ShortUriResolver(
                uri = parcel.readParcelable(ShortUriResolver::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<ShortUriResolver>(size)
        }
    }

    data class Transfer(val arguments: TransferMainScreenArguments) : DeeplinkAction {
        override fun describeContents() = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(arguments, flags)
        }

        companion object CREATOR : Parcelable.Creator<Transfer> {
            override fun createFromParcel(parcel: Parcel) = Transfer(
                parcel.readParcelable(Transfer::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<Transfer>(size)
        }
    }

    /**
     * Same layout as Transfer. The two are told apart only by which class is written into the
     * parcel.
     */
    data class SavingTransfer(val arguments: TransferMainScreenArguments) : DeeplinkAction {
        override fun describeContents() = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(arguments, flags)
        }

        companion object CREATOR : Parcelable.Creator<SavingTransfer> {
            override fun createFromParcel(parcel: Parcel) = SavingTransfer(
                parcel.readParcelable(SavingTransfer::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<SavingTransfer>(size)
        }
    }

    data class Support @JvmOverloads constructor(
        val supportUrl: String? = null,
        val closeCallback: WebViewCloseCallback = WebViewCloseCallback.EmptyCallback
    ) : DeeplinkAction {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(supportUrl)
            // The callback is written with its class name, and the reader resolves it with
            // Support's class loader. A null result throws on read.
            dest.writeParcelable(closeCallback, flags)
        }

        companion object CREATOR : Parcelable.Creator<Support> {
            override fun createFromParcel(parcel: Parcel) = Support(
                supportUrl = parcel.readString(),
                closeCallback = parcel.readParcelable(Support::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<Support>(size)
        }
    }


    class Upgrade : DeeplinkAction {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Placeholder int so the parcel is not empty. createFromParcel must read it back to
            // keep the two sides in step.
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<Upgrade> {
            /**
             * Returns the shared instance instead of a new object. No equals is defined, so
             * comparisons are by identity.
             */
            override fun createFromParcel(parcel: Parcel): Upgrade {
                parcel.readInt()
                return instance
            }

            override fun newArray(size: Int) = arrayOfNulls<Upgrade>(size)

            @JvmField
            val instance = Upgrade()
        }
    }

    /**
     * Carries no state and uses the same placeholder-int layout as Upgrade.
     */
    class AccountStatus : DeeplinkAction {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<AccountStatus> {
            override fun createFromParcel(parcel: Parcel): AccountStatus {
                parcel.readInt()
                return instance
            }

            override fun newArray(size: Int) = arrayOfNulls<AccountStatus>(size)

            @JvmField
            val instance = AccountStatus()
        }
    }

    data class Close(val landingFirstRunQueryParam: String?) : DeeplinkAction {

        /**
         * A no-argument form for callers that have no query parameter. A null value survives the
         * parcel as null.
         */
        constructor() : this(null)

        override fun describeContents() = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(landingFirstRunQueryParam)
        }

        companion object CREATOR : Parcelable.Creator<Close> {

            override fun createFromParcel(parcel: Parcel): Close = Close(parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<Close>(size)
        }
    }

    /**
     * Carries no state and uses the same placeholder-int layout as Upgrade.
     */
    class CloseSdk : DeeplinkAction {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<CloseSdk> {
            override fun createFromParcel(parcel: Parcel): CloseSdk {
                parcel.readInt()
                return instance
            }

            override fun newArray(size: Int) = arrayOfNulls<CloseSdk>(size)

            @JvmField
            val instance = CloseSdk()
        }
    }
}
