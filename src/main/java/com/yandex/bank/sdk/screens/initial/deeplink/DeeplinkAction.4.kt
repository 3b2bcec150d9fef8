package com.yandex.bank.sdk.screens.initial.deeplink

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.feature.card.api.entities.CardCarouselProductType
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.sdk.api.YandexBankSdkScenarioResultReceiver

/**
 * Each implementation writes its own fields in writeToParcel and exposes a CREATOR that reads them
 * back in the same order. Objects carry no state and round-trip to their single instance.
 */
public interface DeeplinkAction : BaseDeeplinkAction {

    public class OpenCashback(
        public val agreementId: String
    ) : DeeplinkAction {

        override fun toString(): String {
            return "OpenCashback(agreementId=$agreementId)"
        }

        /**
         * Returns 0 because the parcel holds only strings and ints, with no file descriptors.
         */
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
                        // writeToParcel always writes a non-null agreementId, so the assertion
                        // holds for parcels it produced.
                        return OpenCashback(parcel.readString()!!)
                    }

                    override fun newArray(size: Int) = arrayOfNulls<OpenCashback>(size)
                }
        }
    }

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
                        // Named arguments, but the two strings are still read in the order they
                        // were written: promoId first, then agreementId.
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
     * equals, hashCode and toString are written out by hand over all five properties, so a new
     * property has to be added to each of them and to both parcel methods.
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
         * Combines the same five fields that equals compares, so equal instances get equal hashes.
         */
        override fun hashCode(): Int {
            var result = agreementId?.hashCode() ?: 0
            result = 31 * result + (scrollToCardById?.hashCode() ?: 0)
            result = 31 * result + (scrollToPromoById?.hashCode() ?: 0)
            result = 31 * result + (if (scrollToPromo) 1 else 0)
            // Null fields and false count as 0, and true counts as 1, in this 31-based hash. For
            // example, with every nullable field null and scrollToPromo true, the steps give 0, 0,
            // 0, 1, then 31.
            result = 31 * result + (scrollToProductType?.hashCode() ?: 0)
            return result
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(agreementId)
            parcel.writeString(scrollToCardById)
            parcel.writeString(scrollToPromoById)
            // The Boolean is stored as 1 or 0; the reader treats any nonzero int as true.
            parcel.writeInt(if (scrollToPromo) 1 else 0)
            // A presence flag precedes the optional product type name
            if (scrollToProductType == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(scrollToProductType.name)
            }
        }

        public companion object {

            @JvmField
            public val CREATOR: Parcelable.Creator<CardDetails> = object : Parcelable.Creator<CardDetails> {

                override fun createFromParcel(parcel: Parcel): CardDetails {
                    // Reads must follow the order of writeToParcel: three strings, the promo flag
                    // int, then the presence int and, only when it is nonzero, the type name. Any
                    // change to one side needs the same change to the other.
                    return CardDetails(
                        agreementId = parcel.readString(),
                        scrollToCardById = parcel.readString(),
                        scrollToPromoById = parcel.readString(),
                        scrollToPromo = parcel.readInt() != 0,
                        scrollToProductType = if (parcel.readInt() == 0) {
                            null
                        } else {
                            // valueOf matches the name written by writeToParcel exactly and throws
                            // IllegalArgumentException for a name with no matching constant, so
                            // renaming a CardCarouselProductType constant breaks reading parcels
                            // written under the old name.
                            CardCarouselProductType.valueOf(parcel.readString()!!)
                        }
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<CardDetails>(size)
            }
        }
    }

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
            // writeParcelable records the concrete class name before the object's fields and
            // writes a null marker when headerImageModel is null. readParcelable therefore needs
            // no separate presence flag.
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
     * As a Kotlin object this has a single instance, so reference equality is enough and no equals
     * or hashCode override is needed.
     */
    public object Credit : DeeplinkAction {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A placeholder int so the object writes something; createFromParcel reads it back, so
            // both calls have to stay or go together.
            parcel.writeInt(1)
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<Credit> = object : Parcelable.Creator<Credit> {
            override fun createFromParcel(parcel: Parcel): Credit {
                // The int read here is the one written by writeToParcel; it is consumed so the
                // parcel position ends where the writer left it. The singleton is returned, so
                // identity checks still hold after a round trip.
                parcel.readInt()
                return Credit
            }

            override fun newArray(size: Int) = arrayOfNulls<Credit>(size)
        }
    }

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
            // Only the constant name is written; createFromParcel turns it back into the enum.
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
                        // readString returns null when a null was written, which matches the
                        // nullable property.
                        return StartLandingSkip(parcel.readString())
                    }

                    override fun newArray(size: Int) = arrayOfNulls<StartLandingSkip>(size)
                }
        }
    }

    public class StartLandingGo(
        public val landingFirstRunQueryParam: String?,
        public val additionalParams: Map<String, String>
    ) : DeeplinkAction {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A null landingFirstRunQueryParam is written as a null string and read back as null.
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
                    // The layout is the query param, the pair count, then each key and value. For
                    // example {"a" to "b"} follows the param as 1, "a", "b".
                    override fun createFromParcel(parcel: Parcel): StartLandingGo {
                        val landingFirstRunFromQuery = parcel.readString()
                        val size = parcel.readInt()
                        // LinkedHashMap keeps pairs in the order they were written, which is the
                        // iteration order of the source map. A duplicate key could only replace an
                        // earlier value.
                        val additionalParams = LinkedHashMap<String, String>(size)
                        var i = 0
                        while (i != size) {
                            // Keys and values are never null, since writeToParcel takes them from
                            // a Map<String, String>, so the non-null assertions hold for any
                            // parcel it wrote.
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
}
