package com.yandex.bank.sdk.screens.initial.deeplink

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.sdk.common.entities.ProductId

interface DeeplinkAction : BaseDeeplinkAction {

    class CloseSdkWithResult(
        val scenario: String,
        val params: Map<String, String>
    ) : DeeplinkAction {
        /**
         * The write order is scenario, entry count, then each key followed by its value.
         * createFromParcel reads in exactly this order, so the two must change together.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(scenario)
            // The count goes before the entries so the reader knows how many pairs to read. An
            // empty map writes 0 and reads back as an empty map.
            out.writeInt(params.size)
            for ((key, value) in params) {
                out.writeString(key)
                out.writeString(value)
            }
        }

        /**
         * 0 means no file descriptors are written into the parcel.
         */
        override fun describeContents() = 0

        override fun toString(): String {
            return "CloseSdkWithResult(scenario=$scenario, params=$params)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CloseSdkWithResult) return false

            if (scenario != other.scenario) return false
            if (params != other.params) return false

            return true
        }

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
                    val scenario = source.readString()
                    val size = source.readInt()
                    // LinkedHashMap keeps the entries in the order they were written. The count
                    // only sizes the map up front and does not limit how many entries it can hold.
                    val params = LinkedHashMap<String?, String?>(size)
                    for (i in 0 until size) {
                        // The index expression is evaluated before the right-hand side, so the key
                        // is read before its value. Splitting this into locals must keep that
                        // order.
                        params[source.readString()] = source.readString()
                    }
                    // A null scenario in the parcel throws NullPointerException here. The params
                    // cast is unchecked, so null keys or values read from the parcel are not
                    // rejected.
                    return CloseSdkWithResult(
                        scenario = scenario!!,
                        params = params as Map<String, String>
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<CloseSdkWithResult>(size)
            }
        }
    }

    object CardIssue : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            // This int is a placeholder with no meaning. The matching createFromParcel reads and
            // discards it, so both sides must stay paired.
            out.writeInt(1)
        }

        override fun describeContents() = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<CardIssue> {
            override fun createFromParcel(source: Parcel): CardIssue {
                // The placeholder int is consumed so the parcel position matches what
                // writeToParcel wrote. The singleton is returned, so identity checks still hold
                // after unparcelling.
                source.readInt()
                return CardIssue
            }

            override fun newArray(size: Int) = arrayOfNulls<CardIssue>(size)
        }
    }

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

    sealed interface DashboardAction : DeeplinkAction {

        class Dashboard(
            val productId: ProductId,
            val agreementId: String?
        ) : DashboardAction {
            override fun writeToParcel(out: Parcel, flags: Int) {
                // The enum is stored by constant name. Renaming a ProductId constant makes
                // previously written parcels fail to read.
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

            override fun hashCode(): Int {
                var result = productId.hashCode()
                // A null agreementId contributes 0, which keeps this consistent with equals
                // treating two nulls as equal.
                result = 31 * result + (agreementId?.hashCode() ?: 0)
                return result
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Dashboard> {
                    override fun createFromParcel(source: Parcel): Dashboard {
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // ProductId constant. A null name throws NullPointerException first.
                        return Dashboard(
                            productId = ProductId.valueOf(source.readString()!!),
                            agreementId = source.readString()
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<Dashboard>(size)
                }
            }
        }

        data class LegacyDashboard(
            val scrollToTransactions: Boolean = false
        ) : DashboardAction {
            override fun writeToParcel(out: Parcel, flags: Int) {
                // The boolean is stored as 1 or 0. The reader treats any nonzero value as true.
                out.writeInt(if (scrollToTransactions) 1 else 0)
            }

            override fun describeContents() = 0

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<LegacyDashboard> {
                    override fun createFromParcel(source: Parcel): LegacyDashboard {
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

    data class OpenEsia(
        val applicationId: String?,
        val esiaStartUri: String?,
        val isCredit: Boolean,
    ) : DeeplinkAction {
        /**
         * The fields are written in the order applicationId, esiaStartUri, isCredit. The reader
         * must consume them in the same order.
         */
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
                    // Named arguments are evaluated in the order they are written at the call
                    // site, not in parameter order. Reordering these lines changes the read order.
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

    data class Transaction(val id: String) : DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Transaction> {
                override fun createFromParcel(source: Parcel): Transaction {
                    // A null id in the parcel throws NullPointerException instead of producing a
                    // Transaction.
                    return Transaction(id = source.readString()!!)
                }

                override fun newArray(size: Int) = arrayOfNulls<Transaction>(size)
            }
        }
    }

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
}
