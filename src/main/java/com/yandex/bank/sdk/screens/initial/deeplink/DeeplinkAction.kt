/*
 * Defines the closed set of navigation actions a parsed deeplink can resolve to, and gives each
 * one a parcel format, either hand-written or generated by @Parcelize, so it can be written to an
 * Android Parcel and rebuilt from it. In every hand-written type, writeToParcel puts the fields
 * into the Parcel in a fixed order and the matching CREATOR reads them back in that same order, so
 * the two must change together. Booleans travel as the ints 1 or 0, enums as their name, optional
 * primitives or enums behind a leading 0/1 presence int, and field-less singletons as one
 * placeholder int that the reader consumes and discards before returning the shared instance.
 * Because the interface is sealed, a when expression over DeeplinkAction can drop its else branch
 * only by covering every nested type, including those under DashboardAction and Legacy.
 */
package com.yandex.bank.sdk.screens.initial.deeplink

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.design.theme.ThemedParams
import com.yandex.bank.feature.autotopup.api.AutoTopupType
import com.yandex.bank.feature.banners.api.PrizeHintEntity
import com.yandex.bank.feature.card.api.entities.CardCarouselProductType
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.transfer.version2.api.TransferMainScreenArguments
import com.yandex.bank.feature.webview.api.WebViewAppearanceOption
import com.yandex.bank.feature.webview.api.WebViewCloseCallback
import com.yandex.bank.feature.webview.api.WebViewScreenParams
import com.yandex.bank.feature.webview.api.WebViewStatusBar
import com.yandex.bank.sdk.api.DepositType
import com.yandex.bank.sdk.api.YandexBankSdkScenarioResultReceiver
import com.yandex.bank.sdk.api.pro.entities.RegistrationType
import com.yandex.bank.sdk.api.pro.entities.YandexBankProSdkTrackId
import com.yandex.bank.sdk.common.entities.ProductId
import java.math.BigDecimal
import java.time.LocalDate
import kotlinx.parcelize.Parcelize

/**
 * Actions a deeplink can lead to; each one is [Parcelable].
 */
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

        /**
         * Returns 0 because no field is a file descriptor; every hand-written type in this file
         * returns 0 the same way.
         */
        override fun describeContents() = 0

        /**
         * Written with .name and read back with enumValueOf, so renaming or removing a constant
         * makes reading a parcel that holds the old name throw IllegalArgumentException.
         */
        enum class FinishTopupNavigation {
            BACK, DEFAULT_SCREEN
        }
        /**
         * Currency string plus amount. Topup.writeToParcel writes it inline rather than through
         * writeParcelable, so no class name comes before it, and Topup's reader calls this CREATOR
         * directly instead of looking one up.
         */
        data class DepositAmount(
            val currency: String,
            val amount: BigDecimal
        ) : Parcelable {
            override fun describeContents() = 0

            /**
             * Writes the currency string first, then the BigDecimal through Java serialization.
             * That form keeps the scale, so 100.50 comes back as 100.50 and not as 100.5.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(currency)
                dest.writeSerializable(amount)
            }

            /**
             * A companion object named CREATOR compiles to a static field called CREATOR on
             * DepositAmount, which is the field Parcelable reading looks up.
             */
            companion object CREATOR : Parcelable.Creator<DepositAmount> {
                /**
                 * The currency must have been written non-null, because readString then returns
                 * null and the !! throws NullPointerException. The cast throws ClassCastException
                 * if the next serializable item is not a BigDecimal.
                 */
                override fun createFromParcel(parcel: Parcel) = DepositAmount(
                    currency = parcel.readString()!!,
                    amount = parcel.readSerializable() as BigDecimal
                )

                /**
                 * Returns an array of the requested size with every slot null; the creators in
                 * this file all build typed arrays the same way.
                 */
                override fun newArray(size: Int) = arrayOfNulls<DepositAmount>(size)
            }
        }

        /**
         * The named companion again becomes the static CREATOR field that is read when a Topup is
         * rebuilt from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<Topup> {
            /**
             * Named arguments are evaluated in the order they are written at the call site, so
             * this list and not the constructor's parameter order must mirror writeToParcel. A
             * presence int of 0 yields a null amount, and any other value lets DepositAmount's
             * creator read currency and amount.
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
         * For Topup() the parcel holds 0 (no amount), 1 (checkStartSession), a null string
         * (agreementId), "ExactAmount", 0, "BACK" and 0. With an amount set, it starts instead
         * with 1, the currency string and the serialized BigDecimal.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (amount == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                // Smart cast: amount is a val already checked against null, so it is used here
                // without ?. and its fields follow the flag directly.
                amount.writeToParcel(dest, flags)
            }
            dest.writeInt(if (checkStartSession) 1 else 0)
            // writeString accepts null and readString returns it as null, so agreementId needs no
            // separate presence flag.
            dest.writeString(agreementId)
            // The enum name is matched back with enumValueOf. The reader's !! requires a non-null
            // string, which the non-null property provides.
            dest.writeString(depositType.name)
            dest.writeInt(if (suppressTopupNotice) 1 else 0)
            dest.writeString(finishNavigation.name)
            dest.writeInt(if (openKycEds) 1 else 0)
        }

        /**
         * Lists all seven properties in the same form a data class generates. A property added to
         * the constructor but left out here will not show in logs.
         */
        override fun toString(): String {
            return "Topup(amount=$amount, checkStartSession=$checkStartSession, agreementId=$agreementId, depositType=$depositType, suppressTopupNotice=$suppressTopupNotice, finishNavigation=$finishNavigation, openKycEds=$openKycEds)"
        }
    }

    /**
     * Registration for a Product. The parcel layout is the product's enum name, then standAlone as
     * 1 or 0.
     */
    data class Registration(
        val product: Product,
        val standAlone: Boolean
    ) : DeeplinkAction {
        /**
         * One-argument constructor for callers that don't pass standAlone; it passes false.
         */
        @JvmOverloads constructor(
            product: Product
        ) : this(product, false)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Product goes out by name and is restored with Product.valueOf, which throws
            // IllegalArgumentException for a name the enum no longer has.
            dest.writeString(product.name)
            dest.writeInt(if (standAlone) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Registration> {
            /**
             * A standAlone value is true for any non-zero int, so only 0 reads back as false.
             */
            override fun createFromParcel(parcel: Parcel) = Registration(
                product = Product.valueOf(parcel.readString()!!),
                standAlone = parcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<Registration>(size)
        }
    }

    /**
     * Carries the deeplink Uri. writeParcelable stores the Uri's class name before its data, and
     * the reader resolves that class through this type's class loader. The !! matches the non-null
     * property that was written.
     */
    data class Onboarding(val deeplink: Uri) : DeeplinkAction {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(deeplink, flags)
        }

        companion object CREATOR : Parcelable.Creator<Onboarding> {
            /**
             * Reads exactly one parcelable, which is all writeToParcel writes for this type.
             */
            override fun createFromParcel(parcel: Parcel) = Onboarding(
                deeplink = parcel.readParcelable(Onboarding::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<Onboarding>(size)
        }
    }

    /**
     * Same layout as Onboarding: one Uri written through writeParcelable and read back non-null.
     */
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

    /**
     * Wraps TransferMainScreenArguments, which writeParcelable accepts only because that type is
     * Parcelable. Its own creator, found by the stored class name, rebuilds it on read.
     */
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
     * Has the same single-field layout as Transfer. When either one is written through
     * writeParcelable, the outer class name stored before the data picks this CREATOR and not
     * Transfer's.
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

    /**
     * Both properties have defaults, so Support() means no explicit URL and
     * WebViewCloseCallback.EmptyCallback. Layout: the nullable URL string, then the callback as a
     * parcelable.
     */
    data class Support @JvmOverloads constructor(
        val supportUrl: String? = null,
        val closeCallback: WebViewCloseCallback = WebViewCloseCallback.EmptyCallback
    ) : DeeplinkAction {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(supportUrl)
            // The callback goes out with its class name, so whichever WebViewCloseCallback
            // implementation was passed is rebuilt by that implementation's own creator.
            dest.writeParcelable(closeCallback, flags)
        }

        companion object CREATOR : Parcelable.Creator<Support> {
            /**
             * supportUrl may come back null. The callback is forced non-null with !!, which
             * matches the non-null property that was written.
             */
            override fun createFromParcel(parcel: Parcel) = Support(
                supportUrl = parcel.readString(),
                closeCallback = parcel.readParcelable(Support::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<Support>(size)
        }
    }


    /**
     * A plain class with no fields, so equality is by identity. A newly constructed
     * AccountStatus() is not equal to instance, while every parcel read returns instance.
     */
    class AccountStatus : DeeplinkAction {
        override fun describeContents() = 0

        /**
         * Writes one placeholder int. createFromParcel reads exactly one int back, and the two
         * must stay matched, or every later read from the same parcel is shifted.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<AccountStatus> {
            override fun createFromParcel(parcel: Parcel): AccountStatus {
                // The value is discarded; only the advance of the read position matters.
                parcel.readInt()
                return instance
            }

            override fun newArray(size: Int) = arrayOfNulls<AccountStatus>(size)

            @JvmField
            val instance = AccountStatus()
        }
    }

    /**
     * landingFirstRunQueryParam is optional. The no-argument constructor below sets it to null,
     * and the parcel carries it as a nullable string.
     */
    data class Close(val landingFirstRunQueryParam: String?) : DeeplinkAction {

        constructor() : this(null)

        override fun describeContents() = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(landingFirstRunQueryParam)
        }

        companion object CREATOR : Parcelable.Creator<Close> {

            /**
             * readString returns null when null was written, so Close() comes back with a null
             * parameter.
             */
            override fun createFromParcel(parcel: Parcel): Close = Close(parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<Close>(size)
        }
    }

    /**
     * Same shape as AccountStatus: identity equality, one placeholder int on the wire, and reads
     * that return the shared instance.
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

    /**
     * A plain class with hand-written equals, hashCode and toString over scenario and params.
     * params travels as a count followed by key/value string pairs, in the map's iteration order.
     */
    class CloseSdkWithResult(
        val scenario: String,
        val params: Map<String, String>
    ) : DeeplinkAction {
        /**
         * Example: scenario "s" with params {a=1, b=2} writes "s", 2, "a", "1", "b", "2".
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(scenario)
            out.writeInt(params.size)
            for ((key, value) in params) {
                out.writeString(key)
                out.writeString(value)
            }
        }

        override fun describeContents() = 0

        override fun toString(): String {
            return "CloseSdkWithResult(scenario=$scenario, params=$params)"
        }

        /**
         * Map equality compares content, so two results with the same pairs inserted in a
         * different order are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CloseSdkWithResult) return false

            if (scenario != other.scenario) return false
            if (params != other.params) return false

            return true
        }

        /**
         * Combines the two hashes as 31 * scenario.hashCode() + params.hashCode(), which stays
         * consistent with equals.
         */
        override fun hashCode(): Int {
            var result = scenario.hashCode()
            result = 31 * result + params.hashCode()
            return result
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CloseSdkWithResult> {
                // Entries are read as written: key then value, as many as the leading size says
                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(source: Parcel): CloseSdkWithResult {
                    // scenario is read first, matching the writer, and the !! below expects the
                    // non-null string that writeToParcel emitted.
                    val scenario = source.readString()
                    val size = source.readInt()
                    // LinkedHashMap keeps insertion order, so iterating the result repeats the
                    // writer's order. size is used only as the initial capacity.
                    val params = LinkedHashMap<String?, String?>(size)
                    for (i in 0 until size) {
                        // The key is read before the value, because an indexed assignment
                        // evaluates the index before the assigned value; swapping them into
                        // separate statements must keep that order.
                        params[source.readString()] = source.readString()
                    }
                    return CloseSdkWithResult(
                        scenario = scenario!!,
                        params = params as Map<String, String>
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<CloseSdkWithResult>(size)
            }
        }
    }

    /**
     * Kotlin object: one instance per class loader, so reading returns that same instance and ==
     * against it holds. The single-int layout matches the other field-less actions.
     */
    object CardIssue : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents() = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<CardIssue> {
            override fun createFromParcel(source: Parcel): CardIssue {
                source.readInt()
                return CardIssue
            }

            override fun newArray(size: Int) = arrayOfNulls<CardIssue>(size)
        }
    }

    /**
     * Field-less singleton with the same placeholder-int layout as CardIssue.
     */
    object CardLanding : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents() = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<CardLanding> {
            override fun createFromParcel(source: Parcel): CardLanding {
                source.readInt()
                return CardLanding
            }

            override fun newArray(size: Int) = arrayOfNulls<CardLanding>(size)
        }
    }

    /**
     * Field-less singleton; reading consumes the one placeholder int and returns the object.
     */
    object AccountTariff : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents() = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountTariff> {
            override fun createFromParcel(source: Parcel): AccountTariff {
                source.readInt()
                return AccountTariff
            }

            override fun newArray(size: Int) = arrayOfNulls<AccountTariff>(size)
        }
    }

    /**
     * Field-less singleton with the shared one-int layout.
     */
    object OpenSdk : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents() = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<OpenSdk> {
            override fun createFromParcel(source: Parcel): OpenSdk {
                source.readInt()
                return OpenSdk
            }

            override fun newArray(size: Int) = arrayOfNulls<OpenSdk>(size)
        }
    }

    /**
     * Nested sealed interface for dashboard entries. Because it extends DeeplinkAction, its
     * members count toward exhaustive checks over the outer interface and can also be matched as a
     * group through DashboardAction.
     */
    sealed interface DashboardAction : DeeplinkAction {

        /**
         * A plain class with hand-written equals, hashCode and toString over productId and
         * agreementId. Layout: productId's name, then agreementId as a nullable string.
         */
        class Dashboard(
            val productId: ProductId,
            val agreementId: String?
        ) : DashboardAction {
            override fun writeToParcel(out: Parcel, flags: Int) {
                // ProductId goes out by name and comes back through ProductId.valueOf. A name that
                // is missing from ProductId on the reading side throws IllegalArgumentException.
                out.writeString(productId.name)
                out.writeString(agreementId)
            }

            override fun describeContents() = 0

            override fun toString(): String {
                return "Dashboard(productId=$productId, agreementId=$agreementId)"
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Dashboard) return false

                if (productId != other.productId) return false
                if (agreementId != other.agreementId) return false

                return true
            }

            /**
             * A null agreementId contributes 0, so for a null id the result is 31 *
             * productId.hashCode().
             */
            override fun hashCode(): Int {
                var result = productId.hashCode()
                result = 31 * result + (agreementId?.hashCode() ?: 0)
                return result
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Dashboard> {
                    override fun createFromParcel(source: Parcel): Dashboard {
                        return Dashboard(
                            productId = ProductId.valueOf(source.readString()!!),
                            agreementId = source.readString()
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<Dashboard>(size)
                }
            }
        }

        /**
         * scrollToTransactions defaults to false. It is the only field and travels as 1 or 0.
         */
        data class LegacyDashboard(
            val scrollToTransactions: Boolean = false
        ) : DashboardAction {
            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeInt(if (scrollToTransactions) 1 else 0)
            }

            override fun describeContents() = 0

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<LegacyDashboard> {
                    override fun createFromParcel(source: Parcel): LegacyDashboard {
                        // Any non-zero int reads as true; only 0 maps to false.
                        val scrollToTransactions = source.readInt() != 0
                        return LegacyDashboard(
                            scrollToTransactions = scrollToTransactions
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<LegacyDashboard>(size)
                }
            }
        }
    }

    /**
     * Field-less singleton; the placeholder int is written and read back only to keep the parcel
     * positions paired.
     */
    object Products : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents() = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<Products> {
            override fun createFromParcel(source: Parcel): Products {
                source.readInt()
                return Products
            }

            override fun newArray(size: Int) = arrayOfNulls<Products>(size)
        }
    }

    /**
     * Field-less singleton with the same one-int layout as Products.
     */
    object AuthLanding : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents() = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<AuthLanding> {
            override fun createFromParcel(source: Parcel): AuthLanding {
                source.readInt()
                return AuthLanding
            }

            override fun newArray(size: Int) = arrayOfNulls<AuthLanding>(size)
        }
    }

    /**
     * Two nullable strings, then isCredit as an int. Either id may legitimately read back as null.
     */
    data class OpenEsia(
        val applicationId: String?,
        val esiaStartUri: String?,
        val isCredit: Boolean,
    ) : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(applicationId)
            out.writeString(esiaStartUri)
            out.writeInt(if (isCredit) 1 else 0)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<OpenEsia> {
                override fun createFromParcel(source: Parcel): OpenEsia {
                    return OpenEsia(
                        applicationId = source.readString(),
                        esiaStartUri = source.readString(),
                        isCredit = source.readInt() != 0,
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<OpenEsia>(size)
            }
        }
    }

    /**
     * One nullable string, read back as null when null was written.
     */
    data class CloseEsia(
        val applicationId: String?
    ) : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(applicationId)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CloseEsia> {
                override fun createFromParcel(source: Parcel): CloseEsia {
                    return CloseEsia(
                        applicationId = source.readString()
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<CloseEsia>(size)
            }
        }
    }

    /**
     * id is required: a null string in the parcel makes the !! in the reader throw
     * NullPointerException.
     */
    data class Transaction(val id: String) : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Transaction> {
                override fun createFromParcel(source: Parcel): Transaction {
                    return Transaction(id = source.readString()!!)
                }

                override fun newArray(size: Int) = arrayOfNulls<Transaction>(size)
            }
        }
    }

    /**
     * cardId is required and is the only field, so the parcel holds one non-null string.
     */
    data class BindTrust(val cardId: String) : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(cardId)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BindTrust> {
                override fun createFromParcel(source: Parcel): BindTrust {
                    return BindTrust(cardId = source.readString()!!)
                }

                override fun newArray(size: Int) = arrayOfNulls<BindTrust>(size)
            }
        }
    }

    /**
     * Single required url string; a null on the wire fails at the reader's !!.
     */
    data class OpenUrlFullscreen(
        val url: String
    ) : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(url)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<OpenUrlFullscreen> {
                override fun createFromParcel(parcel: Parcel): OpenUrlFullscreen {
                    return OpenUrlFullscreen(url = parcel.readString()!!)
                }

                override fun newArray(size: Int) = arrayOfNulls<OpenUrlFullscreen>(size)
            }
        }
    }

    /**
     * Field-less singleton. Its creator is declared to return Upgrade?, yet the shown body returns
     * the object.
     */
    object Upgrade : DeeplinkAction, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Upgrade> = object : Parcelable.Creator<Upgrade> {

            override fun createFromParcel(parcel: Parcel): Upgrade? {
                parcel.readInt()
                return Upgrade
            }

            override fun newArray(size: Int): Array<Upgrade?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries the target Uri, an optional fallback Deeplink, the auth mode and the optional
     * landing query parameter.
     */
    data class Redirect(
        val uri: Uri,
        val fallback: Deeplink?,
        val auth: Auth,
        val landingFirstRunQueryParam: String?
    ) : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(uri, flags)
            // fallback may be null. writeParcelable then writes a null marker and readParcelable
            // turns it back into null, so no separate presence flag is needed.
            out.writeParcelable(fallback, flags)
            // Auth goes out by name; the reader's Auth.valueOf throws IllegalArgumentException for
            // an unknown name.
            out.writeString(auth.name)
            out.writeString(landingFirstRunQueryParam)
        }

        override fun describeContents(): Int {
            return 0
        }

        enum class Auth {
            NONE, YANDEX
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Redirect> = RedirectCreator()
        }

        class RedirectCreator : Parcelable.Creator<Redirect> {

            override fun createFromParcel(parcel: Parcel): Redirect {
                // Positional arguments follow the write order: uri (forced non-null), fallback
                // (nullable), auth, then landingFirstRunQueryParam.
                return Redirect(
                    parcel.readParcelable<Uri>(Redirect::class.java.classLoader)!!,
                    parcel.readParcelable(Redirect::class.java.classLoader),
                    Auth.valueOf(parcel.readString()!!),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Redirect?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Single required text. with(out) only scopes the write call to the parcel.
     */
    data class CopyText(
        val text: String,
    ) : DeeplinkAction, Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(text)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<CopyText> = CopyTextCreator()
        }

        class CopyTextCreator : Parcelable.Creator<CopyText> {

            override fun createFromParcel(parcel: Parcel): CopyText {
                // Reading a null text would throw at the !!; the writer never emits one, because
                // the property is non-null.
                return CopyText(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<CopyText?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same single-string layout as CopyText. The two are told apart only by the class name that an
     * outer writeParcelable records.
     */
    data class Share(
        val text: String,
    ) : DeeplinkAction, Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(text)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Share> = ShareCreator()
        }

        class ShareCreator : Parcelable.Creator<Share> {

            override fun createFromParcel(parcel: Parcel): Share {
                return Share(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Share?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Field-less singleton with the shared one-int layout.
     */
    object Faq : DeeplinkAction, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Faq> = object : Parcelable.Creator<Faq> {

            override fun createFromParcel(parcel: Parcel): Faq? {
                parcel.readInt()
                return Faq
            }

            override fun newArray(size: Int): Array<Faq?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Field-less singleton; the reader consumes the placeholder int before returning the object.
     */
    object Settings : DeeplinkAction, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Settings> = object : Parcelable.Creator<Settings> {

            override fun createFromParcel(parcel: Parcel): Settings? {
                parcel.readInt()
                return Settings
            }

            override fun newArray(size: Int): Array<Settings?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Field-less singleton with the same layout as Faq and Settings.
     */
    object About : DeeplinkAction, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<About> = object : Parcelable.Creator<About> {

            override fun createFromParcel(parcel: Parcel): About {
                parcel.readInt()
                return About
            }

            override fun newArray(size: Int): Array<About?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Field-less singleton with the one-int layout.
     */
    object AboutBank : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AboutBank> = object : Parcelable.Creator<AboutBank> {

            override fun createFromParcel(parcel: Parcel): AboutBank {
                parcel.readInt()
                return AboutBank
            }

            override fun newArray(size: Int): Array<AboutBank?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Field-less singleton with the one-int layout.
     */
    object AboutDocuments : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AboutDocuments> = object : Parcelable.Creator<AboutDocuments> {

            override fun createFromParcel(parcel: Parcel): AboutDocuments {
                parcel.readInt()
                return AboutDocuments
            }

            override fun newArray(size: Int): Array<AboutDocuments?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Field-less singleton with the one-int layout.
     */
    object QrSubscriptionsList : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<QrSubscriptionsList> = object : Parcelable.Creator<QrSubscriptionsList> {

            override fun createFromParcel(parcel: Parcel): QrSubscriptionsList {
                parcel.readInt()
                return QrSubscriptionsList
            }

            override fun newArray(size: Int): Array<QrSubscriptionsList?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Six fields in this order: url, the keyboard flag, the auth name, appearance as a parcelable,
     * an optional status bar as a parcelable, and the fitsSystemWindow flag. Its auth type is
     * WebViewScreenParams.Auth, a different enum from Redirect.Auth.
     */
    data class WebView(
        val url: String,
        val openKeyboardOnLoad: Boolean,
        val auth: WebViewScreenParams.Auth,
        val appearance: WebViewAppearanceOption,
        val statusBar: WebViewStatusBar?,
        val fitsSystemWindow: Boolean,
    ) : DeeplinkAction, Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(url)
                writeInt(if (openKeyboardOnLoad) 1 else 0)
                writeString(auth.name)
                writeParcelable(appearance, flags)
                // statusBar may be null. writeParcelable records the null and readParcelable
                // returns it, so no separate flag is written.
                writeParcelable(statusBar, flags)
                writeInt(if (fitsSystemWindow) 1 else 0)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<WebView> = WebViewCreator()
        }

        class WebViewCreator : Parcelable.Creator<WebView> {

            override fun createFromParcel(parcel: Parcel): WebView {
                // appearance is forced non-null with !!, and statusBar is not. Both resolve their
                // classes through WebView's class loader, and the named arguments are read in the
                // written order.
                return WebView(
                    url = parcel.readString()!!,
                    openKeyboardOnLoad = parcel.readInt() != 0,
                    auth = WebViewScreenParams.Auth.valueOf(parcel.readString()!!),
                    appearance = parcel.readParcelable(WebView::class.java.classLoader)!!,
                    statusBar = parcel.readParcelable(WebView::class.java.classLoader),
                    fitsSystemWindow = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<WebView?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Sealed sub-interface holding its own Upgrade object, which is a different type from
     * DeeplinkAction.Upgrade. Code that has both names in scope must qualify them as
     * Legacy.Upgrade or DeeplinkAction.Upgrade.
     */
    sealed interface Legacy : DeeplinkAction {
        object Upgrade : Legacy, Parcelable {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            override fun describeContents(): Int {
                return 0
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Upgrade> = object : Parcelable.Creator<Upgrade> {

                override fun createFromParcel(parcel: Parcel): Upgrade? {
                    parcel.readInt()
                    return Upgrade
                }

                override fun newArray(size: Int): Array<Upgrade?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Single required url string, rebuilt by the named QrPaymentCreator.
     */
    data class QrPayment(
        val url: String
    ) : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<QrPayment> = QrPaymentCreator()
        }

        class QrPaymentCreator : Parcelable.Creator<QrPayment> {

            override fun createFromParcel(parcel: Parcel): QrPayment {
                return QrPayment(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<QrPayment?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Single required tokenIntentId string; a null on the wire fails at the reader's !!.
     */
    data class FpsPay(
        val tokenIntentId: String
    ) : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(tokenIntentId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<FpsPay> = FpsPayCreator()
        }

        class FpsPayCreator : Parcelable.Creator<FpsPay> {

            override fun createFromParcel(parcel: Parcel): FpsPay {
                return FpsPay(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FpsPay?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Both ids are nullable and are written as two strings, agreementId first.
     */
    data class CardActivation(
        val agreementId: String?,
        val promoId: String?
    ) : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(agreementId)
            out.writeString(promoId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<CardActivation> = CardActivationCreator()
        }

        class CardActivationCreator : Parcelable.Creator<CardActivation> {

            override fun createFromParcel(parcel: Parcel): CardActivation {
                return CardActivation(
                    agreementId = parcel.readString(),
                    promoId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<CardActivation?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A plain class whose equality and hash depend only on agreementId.
     */
    public class OpenCashback(
        public val agreementId: String
    ) : DeeplinkAction {

        override fun toString(): String {
            return "OpenCashback(agreementId=$agreementId)"
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpenCashback) return false

            return agreementId == other.agreementId
        }

        override fun hashCode(): Int {
            return agreementId.hashCode()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(agreementId)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<OpenCashback> =
                object : Parcelable.Creator<OpenCashback> {
                    override fun createFromParcel(parcel: Parcel): OpenCashback {
                        return OpenCashback(parcel.readString()!!)
                    }

                    override fun newArray(size: Int) = arrayOfNulls<OpenCashback>(size)
                }
        }
    }

    /**
     * Writes promoId before agreementId, and the reader's named arguments follow the same order.
     * Both are required strings.
     */
    public class OpenCashbackCategories(
        public val promoId: String,
        public val agreementId: String
    ) : DeeplinkAction {

        override fun toString(): String {
            return "OpenCashbackCategories(promoId=$promoId, agreementId=$agreementId)"
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpenCashbackCategories) return false

            if (promoId != other.promoId) return false
            if (agreementId != other.agreementId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = promoId.hashCode()
            result = 31 * result + agreementId.hashCode()
            return result
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(promoId)
            parcel.writeString(agreementId)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<OpenCashbackCategories> =
                object : Parcelable.Creator<OpenCashbackCategories> {
                    override fun createFromParcel(parcel: Parcel): OpenCashbackCategories {
                        return OpenCashbackCategories(
                            promoId = parcel.readString()!!,
                            agreementId = parcel.readString()!!
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<OpenCashbackCategories>(size)
                }
        }
    }

    /**
     * Five optional navigation hints. The three strings may be null, scrollToPromo travels as an
     * int, and scrollToProductType is written by name behind a presence flag.
     */
    public class CardDetails(
        public val agreementId: String?,
        public val scrollToCardById: String?,
        public val scrollToPromoById: String?,
        public val scrollToPromo: Boolean,
        public val scrollToProductType: CardCarouselProductType?
    ) : DeeplinkAction {

        override fun toString(): String {
            return "CardDetails(agreementId=$agreementId, scrollToCardById=$scrollToCardById, " +
                    "scrollToPromoById=$scrollToPromoById, " +
                    "scrollToPromo=$scrollToPromo, " +
                    "scrollToProductType=$scrollToProductType)"
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CardDetails) return false

            if (agreementId != other.agreementId) return false
            if (scrollToCardById != other.scrollToCardById) return false
            if (scrollToPromoById != other.scrollToPromoById) return false
            if (scrollToPromo != other.scrollToPromo) return false
            if (scrollToProductType != other.scrollToProductType) return false

            return true
        }

        /**
         * Nulls contribute 0 and the boolean contributes 1 or 0. For example, all strings null,
         * scrollToPromo true and no product type give 0, 0, 0, then 1, then 31 * 1 + 0 = 31.
         */
        override fun hashCode(): Int {
            var result = agreementId?.hashCode() ?: 0
            result = 31 * result + (scrollToCardById?.hashCode() ?: 0)
            result = 31 * result + (scrollToPromoById?.hashCode() ?: 0)
            result = 31 * result + (if (scrollToPromo) 1 else 0)
            result = 31 * result + (scrollToProductType?.hashCode() ?: 0)
            return result
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(agreementId)
            parcel.writeString(scrollToCardById)
            parcel.writeString(scrollToPromoById)
            parcel.writeInt(if (scrollToPromo) 1 else 0)
            // A presence flag precedes the optional product type name
            if (scrollToProductType == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // Non-null here by smart cast on the val, so its name is written after the flag of
                // 1.
                parcel.writeString(scrollToProductType.name)
            }
        }

        public companion object {

            @JvmField
            public val CREATOR: Parcelable.Creator<CardDetails> = object : Parcelable.Creator<CardDetails> {

                override fun createFromParcel(parcel: Parcel): CardDetails {
                    // Named arguments are evaluated in source order, so this list mirrors
                    // writeToParcel: three nullable strings, the boolean int, then the flag for
                    // the product type.
                    return CardDetails(
                        agreementId = parcel.readString(),
                        scrollToCardById = parcel.readString(),
                        scrollToPromoById = parcel.readString(),
                        scrollToPromo = parcel.readInt() != 0,
                        scrollToProductType = if (parcel.readInt() == 0) {
                            null
                        } else {
                            // Runs only when the presence int is non-zero. The name must be
                            // non-null and a current CardCarouselProductType constant, or valueOf
                            // throws.
                            CardCarouselProductType.valueOf(parcel.readString()!!)
                        }
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<CardDetails>(size)
            }
        }
    }

    /**
     * cardId and lastPanDigits are required strings. headerImageModel is an optional parcelable
     * whose null is recorded by writeParcelable itself.
     */
    public class CardDeletion(
        public val cardId: String,
        public val lastPanDigits: String,
        public val headerImageModel: ThemedImageUrlEntity?
    ) : DeeplinkAction {

        override fun hashCode(): Int {
            var result = cardId.hashCode()
            result = 31 * result + lastPanDigits.hashCode()
            result = 31 * result + (headerImageModel?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "CardDeletion(cardId=$cardId, lastPanDigits=$lastPanDigits, headerImageModel=$headerImageModel)"
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CardDeletion) return false

            if (cardId != other.cardId) return false
            if (lastPanDigits != other.lastPanDigits) return false
            if (headerImageModel != other.headerImageModel) return false

            return true
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cardId)
            parcel.writeString(lastPanDigits)
            parcel.writeParcelable(headerImageModel, flags)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<CardDeletion> =
                object : Parcelable.Creator<CardDeletion> {
                    override fun createFromParcel(parcel: Parcel): CardDeletion {
                        return CardDeletion(
                            cardId = parcel.readString()!!,
                            lastPanDigits = parcel.readString()!!,
                            headerImageModel = parcel.readParcelable(CardDeletion::class.java.classLoader)
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<CardDeletion>(size)
                }
        }
    }

    /**
     * Field-less singleton with the shared one-int layout.
     */
    public object Credit : DeeplinkAction {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<Credit> = object : Parcelable.Creator<Credit> {
            override fun createFromParcel(parcel: Parcel): Credit {
                parcel.readInt()
                return Credit
            }

            override fun newArray(size: Int) = arrayOfNulls<Credit>(size)
        }
    }

    /**
     * Field-less singleton with the shared one-int layout.
     */
    public object CreditAccount : DeeplinkAction {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<CreditAccount> = object : Parcelable.Creator<CreditAccount> {
            override fun createFromParcel(parcel: Parcel): CreditAccount {
                parcel.readInt()
                return CreditAccount
            }

            override fun newArray(size: Int) = arrayOfNulls<CreditAccount>(size)
        }
    }

    /**
     * Wraps a YandexBankSdkScenarioResultReceiver.CreditResult value. It is written by name and
     * restored with valueOf, so the name must still exist in that enum when read.
     */
    public class CreditResult(
        public val result: YandexBankSdkScenarioResultReceiver.CreditResult
    ) : DeeplinkAction {

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CreditResult) return false

            return result == other.result
        }

        override fun hashCode(): Int {
            return result.hashCode()
        }

        override fun toString(): String {
            return "CreditResult(result=$result)"
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(result.name)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<CreditResult> = object : Parcelable.Creator<CreditResult> {
                override fun createFromParcel(parcel: Parcel): CreditResult {
                    return CreditResult(
                        YandexBankSdkScenarioResultReceiver.CreditResult.valueOf(parcel.readString()!!)
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<CreditResult>(size)
            }
        }
    }

    /**
     * Field-less singleton; the reader consumes the one placeholder int.
     */
    public object AddAccountForTopup : DeeplinkAction {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<AddAccountForTopup> = object : Parcelable.Creator<AddAccountForTopup> {
            override fun createFromParcel(parcel: Parcel): AddAccountForTopup {
                parcel.readInt()
                return AddAccountForTopup
            }

            override fun newArray(size: Int) = arrayOfNulls<AddAccountForTopup>(size)
        }
    }

    /**
     * Field-less singleton with the shared one-int layout.
     */
    public object AddCardForTopup : DeeplinkAction {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<AddCardForTopup> = object : Parcelable.Creator<AddCardForTopup> {
            override fun createFromParcel(parcel: Parcel): AddCardForTopup {
                parcel.readInt()
                return AddCardForTopup
            }

            override fun newArray(size: Int) = arrayOfNulls<AddCardForTopup>(size)
        }
    }

    /**
     * Field-less singleton with the shared one-int layout.
     */
    public object EnableSbpToAddAccountForTopup : DeeplinkAction {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<EnableSbpToAddAccountForTopup> = object : Parcelable.Creator<EnableSbpToAddAccountForTopup> {
            override fun createFromParcel(parcel: Parcel): EnableSbpToAddAccountForTopup {
                parcel.readInt()
                return EnableSbpToAddAccountForTopup
            }

            override fun newArray(size: Int) = arrayOfNulls<EnableSbpToAddAccountForTopup>(size)
        }
    }

    /**
     * Field-less singleton with the shared one-int layout.
     */
    public object SimplifiedIdInfo : DeeplinkAction {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<SimplifiedIdInfo> = object : Parcelable.Creator<SimplifiedIdInfo> {
            override fun createFromParcel(parcel: Parcel): SimplifiedIdInfo {
                parcel.readInt()
                return SimplifiedIdInfo
            }

            override fun newArray(size: Int) = arrayOfNulls<SimplifiedIdInfo>(size)
        }
    }

    /**
     * A plain class whose equality and hash depend only on cardId, which travels as one required
     * string.
     */
    public class CardLimit(
        public val cardId: String
    ) : DeeplinkAction {

        override fun toString(): String {
            return "CardLimit(cardId=$cardId)"
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CardLimit) return false

            return cardId == other.cardId
        }

        override fun hashCode(): Int {
            return cardId.hashCode()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cardId)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<CardLimit> =
                object : Parcelable.Creator<CardLimit> {
                    override fun createFromParcel(parcel: Parcel): CardLimit {
                        return CardLimit(parcel.readString()!!)
                    }

                    override fun newArray(size: Int) = arrayOfNulls<CardLimit>(size)
                }
        }
    }

    public class StartLandingSkip @JvmOverloads constructor(
        public val landingFirstRunQueryParam: String? = null
    ) : DeeplinkAction {

        override fun toString(): String {
            return "StartLandingSkip(landingFirstRunQueryParam=$landingFirstRunQueryParam)"
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StartLandingSkip) return false

            return landingFirstRunQueryParam == other.landingFirstRunQueryParam
        }

        override fun hashCode(): Int {
            return landingFirstRunQueryParam?.hashCode() ?: 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(landingFirstRunQueryParam)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<StartLandingSkip> =
                object : Parcelable.Creator<StartLandingSkip> {
                    override fun createFromParcel(parcel: Parcel): StartLandingSkip {
                        return StartLandingSkip(parcel.readString())
                    }

                    override fun newArray(size: Int) = arrayOfNulls<StartLandingSkip>(size)
                }
        }
    }

    /**
     * Uses the same map layout as CloseSdkWithResult's params, preceded by the optional landing
     * parameter. Equality compares both values, and the map by content.
     */
    public class StartLandingGo(
        public val landingFirstRunQueryParam: String?,
        public val additionalParams: Map<String, String>
    ) : DeeplinkAction {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(landingFirstRunQueryParam)
            // Map is written as its size followed by key/value pairs
            parcel.writeInt(additionalParams.size)
            for ((key, value) in additionalParams) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StartLandingGo) return false

            if (landingFirstRunQueryParam != other.landingFirstRunQueryParam) return false
            if (additionalParams != other.additionalParams) return false

            return true
        }

        override fun hashCode(): Int {
            var result = landingFirstRunQueryParam?.hashCode() ?: 0
            result = 31 * result + additionalParams.hashCode()
            return result
        }

        override fun toString(): String {
            return "StartLandingGo(landingFirstRunQueryParam=$landingFirstRunQueryParam, additionalParams=$additionalParams)"
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<StartLandingGo> =
                object : Parcelable.Creator<StartLandingGo> {
                    override fun createFromParcel(parcel: Parcel): StartLandingGo {
                        // The reads mirror the writer: the nullable landing string, the count,
                        // then that many key/value pairs.
                        val landingFirstRunFromQuery = parcel.readString()
                        val size = parcel.readInt()
                        val additionalParams = LinkedHashMap<String, String>(size)
                        var i = 0
                        // The loop stops when i reaches size. A count of 0 skips it and yields an
                        // empty map, and a count of 2 reads four strings.
                        while (i != size) {
                            // Key and value must both be non-null strings, or !! throws. The key
                            // is read first because the index is evaluated before the assigned
                            // value.
                            additionalParams[parcel.readString()!!] = parcel.readString()!!
                            i++
                        }
                        return StartLandingGo(
                            landingFirstRunQueryParam = landingFirstRunFromQuery,
                            additionalParams = additionalParams
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<StartLandingGo>(size)
                }
        }
    }

    /**
     * Field-less singleton with the shared one-int layout.
     */
    object NotificationsSettings : DeeplinkAction, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<NotificationsSettings> = object : Parcelable.Creator<NotificationsSettings> {
            override fun createFromParcel(parcel: Parcel): NotificationsSettings {
                parcel.readInt()
                return NotificationsSettings
            }

            override fun newArray(size: Int): Array<NotificationsSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Field-less singleton with the shared one-int layout.
     */
    object SavingsDashboard : DeeplinkAction, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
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

    /**
     * Generated parcel code; the required cardId is the only property.
     */
    @Parcelize
    data class CardPin(val cardId: String) : DeeplinkAction, Parcelable

    /**
     * Generated parcel code for the single required permissionRequestId.
     */
    @Parcelize
    data class Me2MeDebitTransfer(val permissionRequestId: String) : DeeplinkAction, Parcelable

    /**
     * Generated parcel code for the single required agreementId.
     */
    @Parcelize
    data class AccountDetails(val agreementId: String) : DeeplinkAction, Parcelable

    /**
     * Generated parcel code; tariffId may be null.
     */
    @Parcelize
    data class SavingsAccountCreate(
        val tariffId: String?,
    ) : DeeplinkAction, Parcelable

    /**
     * Generated parcel code; backgroundColorParams is optional, and agreementId is required.
     */
    @Parcelize
    data class SavingsAccount(
        val agreementId: String,
        val backgroundColorParams: ThemedParams<String>?,
    ) : DeeplinkAction, Parcelable

    /**
     * Generated parcel code over seven properties, of which only agreementId is non-null;
     * showSecondary is a nullable Boolean.
     */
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

    /**
     * Generated parcel code; title and subtitle are optional, and agreementId is required.
     */
    @Parcelize
    data class SavingsAccountLock(
        val title: String?,
        val subtitle: String?,
        val agreementId: String,
    ) : DeeplinkAction, Parcelable

    /**
     * text is required, description is optional, and duration is optional behind a presence flag,
     * because writeLong has no null form.
     */
    data class ShowSnackbar(
        val text: String,
        val description: String?,
        val duration: Long?,
    ) : DeeplinkAction {

        override fun describeContents(): Int {
            return 0
        }


        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(text)
            out.writeString(description)
            // Example: a duration of 3000 writes 1 and then 3000L. A null duration writes only 0,
            // so the reader reads no long after it.
            if (duration != null) {
                out.writeInt(1)
                out.writeLong(duration)
            } else{
                out.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<ShowSnackbar> {

            override fun createFromParcel(parcel: Parcel): ShowSnackbar {
                val text = parcel.readString()!!
                val description = parcel.readString()
                // The flag is read first; a non-zero flag makes the reader take the long that
                // follows.
                val duration = if (parcel.readInt() == 0) null else parcel.readLong()
                return ShowSnackbar(text = text, description = description, duration = duration)
            }

            override fun newArray(size: Int): Array<ShowSnackbar?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A list of prize hints plus an optional duration. The layout is the element count, each
     * element, then the duration with its presence flag.
     */
    data class PrizesSnackbar(val prizeHintEntities: List<PrizeHintEntity>, val duration: Long?): DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                // Example: two entities and a null duration write 2, entity, entity, 0.
                writeInt(prizeHintEntities.size)
                for (prizeHintEntity in prizeHintEntities) {
                    // Each element goes through writeParcelable, so its class name is stored and
                    // the element is rebuilt by its own creator.
                    writeParcelable(prizeHintEntity, flags)
                }
                if (duration != null) {
                    writeInt(1)
                    writeLong(duration)
                } else{
                    writeInt(0)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR: Parcelable.Creator<PrizesSnackbar> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): PrizesSnackbar {
                val prizeHintEntitiesSize = parcel.readInt()
                // Elements are taken as read from the parcel, without null checks
                val prizeHintEntities = ArrayList<PrizeHintEntity?>(prizeHintEntitiesSize).apply {
                    // Reads as many elements as the count says, each resolved through
                    // PrizesSnackbar's class loader.
                    repeat(prizeHintEntitiesSize) {
                        add(parcel.readParcelable(PrizesSnackbar::class.java.classLoader))
                    }
                }
                // The duration is read after all list elements, in the same place the writer put
                // it.
                val duration = if (parcel.readInt() == 0) null else parcel.readLong()
                return PrizesSnackbar(prizeHintEntities = prizeHintEntities as List<PrizeHintEntity>, duration = duration)
            }

            override fun newArray(size: Int): Array<PrizesSnackbar?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Optional title, subtitle, target date and amount, plus a required agreementId written last.
     */
    data class SavingsAccountGoal(
        val title: String?,
        val subtitle: String?,
        val date: LocalDate?,
        val amount: MoneyEntity?,
        val agreementId: String,
    ) : DeeplinkAction {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(title)
            out.writeString(subtitle)
            // LocalDate travels through Java serialization. A null date is written as a null
            // serializable and reads back as null, which the cast to LocalDate? accepts.
            out.writeSerializable(date)
            // MoneyEntity goes through writeParcelable, so a null amount reads back as null
            // without an extra flag.
            out.writeParcelable(amount, flags)
            out.writeString(agreementId)
        }

        companion object CREATOR : Parcelable.Creator<SavingsAccountGoal> {

            override fun createFromParcel(parcel: Parcel): SavingsAccountGoal = SavingsAccountGoal(
                title = parcel.readString(),
                subtitle = parcel.readString(),
                date = parcel.readSerializable() as LocalDate?,
                amount = parcel.readParcelable(SavingsAccountGoal::class.java.classLoader),
                agreementId = parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<SavingsAccountGoal?> = arrayOfNulls(size)
        }
    }

    /**
     * Single required agreementId, restored with !!.
     */
    data class Transactions(val agreementId: String) : DeeplinkAction {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(agreementId)
        }

        companion object CREATOR : Parcelable.Creator<Transactions>  {

            override fun createFromParcel(parcel: Parcel): Transactions = Transactions(
                agreementId = parcel.readString()!!
            )

            override fun newArray(size: Int): Array<Transactions?> = arrayOfNulls(size)
        }
    }

    @Parcelize
    object Profile : DeeplinkAction

    @Parcelize
    object CreditLimit : DeeplinkAction

    /**
     * Layout: applicationId, then forceInitialScreenOnResult as 1 or 0.
     */
    data class ChangeNumber(val applicationId: String, val forceInitialScreenOnResult: Boolean) :
        DeeplinkAction {
        override fun describeContents(): Int = 0

        /**
         * The expression body with with(out) evaluates to the last write's Unit, which matches
         * writeToParcel's return type.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeString(applicationId)
            writeInt(if (forceInitialScreenOnResult) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<ChangeNumber> {
            /**
             * The applicationId must be non-null; the flag reads true for any non-zero int.
             */
            override fun createFromParcel(parcel: Parcel): ChangeNumber = ChangeNumber(
                applicationId = parcel.readString()!!,
                forceInitialScreenOnResult = parcel.readInt().let { it != 0 }
            )

            override fun newArray(size: Int): Array<out ChangeNumber?> = arrayOfNulls(size)
        }
    }

    /**
     * Holds a YandexBankProSdkTrackId, whose own parcel code makes up this action's entire layout.
     */
    data class SecondFactorAuthorization(val trackId: YandexBankProSdkTrackId) : DeeplinkAction {
        override fun describeContents(): Int = 0

        /**
         * Delegates to trackId.writeToParcel, so the data goes inline with no class name ahead of
         * it.
         */
        override fun writeToParcel(out: Parcel, flags: Int) =
            trackId.writeToParcel(out, flags)

        companion object CREATOR : Parcelable.Creator<SecondFactorAuthorization> {
            // Because nothing names the class on the wire, the reader calls
            // YandexBankProSdkTrackId.CREATOR directly; this call and the delegated write must
            // stay paired.
            override fun createFromParcel(parcel: Parcel) = SecondFactorAuthorization(
                trackId = YandexBankProSdkTrackId.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<out SecondFactorAuthorization?> = arrayOfNulls(
                size
            )
        }
    }

    /**
     * Layout: the product's enum name, then the required landingUrl string.
     */
    data class OpenProduct(val product: Product, val landingUrl: String) : DeeplinkAction {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeString(product.name)
            writeString(landingUrl)
        }

        companion object CREATOR : Parcelable.Creator<OpenProduct> {
            override fun createFromParcel(parcel: Parcel): OpenProduct = OpenProduct(
                product = Product.valueOf(parcel.readString()!!),
                landingUrl = parcel.readString()!!
            )

            override fun newArray(size: Int): Array<out OpenProduct?> = arrayOfNulls(size)
        }
    }

    /**
     * Three values: the product name, the application id, and the ongoing operation name. Product
     * and RegistrationType.OngoingOperation are both restored with valueOf and throw on unknown
     * names.
     */
    data class StatusCheck(
        val product: Product,
        val applicationId: String,
        val ongoingOperation: RegistrationType.OngoingOperation
    ) : DeeplinkAction {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeString(product.name)
            writeString(applicationId)
            writeString(ongoingOperation.name)
        }

        companion object CREATOR : Parcelable.Creator<StatusCheck> {
            override fun createFromParcel(parcel: Parcel) = StatusCheck(
                product = Product.valueOf(parcel.readString()!!),
                applicationId = parcel.readString()!!,
                ongoingOperation = RegistrationType.OngoingOperation.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<out StatusCheck?> = arrayOfNulls(size)
        }
    }

    /**
     * Optional title, subtitle and currentName, then the required agreementId, all as strings in
     * that order.
     */
    data class SavingsAccountRename(
        val title: String?,
        val subtitle: String?,
        val currentName: String?,
        val agreementId: String,
    ) : DeeplinkAction {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(title)
            out.writeString(subtitle)
            out.writeString(currentName)
            out.writeString(agreementId)
        }

        companion object CREATOR : Parcelable.Creator<SavingsAccountRename> {

            /**
             * Reads the four strings in write order; only agreementId is forced non-null.
             */
            override fun createFromParcel(parcel: Parcel): SavingsAccountRename =
                SavingsAccountRename(
                    title = parcel.readString(),
                    subtitle = parcel.readString(),
                    currentName = parcel.readString(),
                    agreementId = parcel.readString()!!,
                )

            override fun newArray(size: Int): Array<SavingsAccountRename?> = arrayOfNulls(size)
        }
    }

    /**
     * Opens the start-session landing from a flow that found no session (e.g. a scanned QR code).
     */
    @Parcelize
    object OpenLandingFromStartSession : DeeplinkAction
}
