/*
 * Describes each stage of loading subscription offers as an immutable data value: fetching offers
 * (native or in-app), a failed fetch, filtering purchase options by vendor, and mapping offers to
 * products or failing to. Every record is marked serializable and also implements Parcelable by
 * hand. Each writeToParcel emits fields in a fixed order, and the CREATOR next to it reads them
 * back in exactly that order. Lists go out as a count followed by that many parcelables, enums as
 * their name, and throwables through Java serialization. A field added to one side must be added
 * at the same position on the other.
 */
package com.yandex.plus.home.subscription.product

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.core.data.subscription.SubscriptionConfiguration.Subscription.PaymentMethod
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.ProductOffer
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.ProductOffer.PurchaseOption
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.ProductOffer.VendorType
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Being sealed, the subtypes below are all the operations a when over this type must cover; each
 * also counts as a PlusPayOperation.
 */
internal sealed interface SubscriptionOffersOperation : PlusPayOperation {
    /**
     * Groups the successful offer fetches so callers can match either source with one branch.
     */
    sealed interface GetOffers : SubscriptionOffersOperation {

        /**
         * Result of fetching offers; isFallbackOffers keeps the flag passed in alongside the list.
         * Native and InApp have the same fields and parcel layout, so one can be changed safely
         * only by checking the other.
         */
        @Serializable
        data class Native(
            val targetId: String,
            val paymentMethod: PaymentMethod,
            val isFallbackOffers: Boolean,
            val offers: List<ProductOffer>,
        ) : GetOffers, Parcelable {
            /**
             * Zero means the parcel carries no file descriptors.
             */
            override fun describeContents(): Int = 0

            /**
             * For targetId "t", two offers and the fallback flag set, the parcel holds "t", the
             * payment method name, 1, 2, then the two offers in list order.
             */
            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(targetId)
                out.writeString(paymentMethod.name)
                // Stored as an int and restored by comparing with zero, so any non-zero value
                // reads back as true.
                out.writeInt(if (isFallbackOffers) 1 else 0)
                // The size prefix is what tells createFromParcel how many offers to read; an empty
                // list writes just 0.
                out.writeInt(offers.size)
                for (offer in offers) {
                    out.writeParcelable(offer, flags)
                }
            }

            companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<Native> = object : Parcelable.Creator<Native> {

                    // The suppressions cover the classloader-only overload of readParcelable and
                    // the cast of the nullable list to List<ProductOffer>.
                    @Suppress("DEPRECATION", "UNCHECKED_CAST")
                    override fun createFromParcel(parcel: Parcel): Native {
                        val targetId = parcel.readString()!!
                        // valueOf throws IllegalArgumentException if the stored name matches no
                        // PaymentMethod constant, so renaming a constant breaks parcels written
                        // before the rename.
                        val paymentMethod = PaymentMethod.valueOf(parcel.readString()!!)
                        val isFallbackOffers = parcel.readInt() != 0
                        val count = parcel.readInt()
                        // The list type allows null because readParcelable returns a nullable
                        // value; the count is only the initial capacity.
                        val offers = ArrayList<ProductOffer?>(count)
                        repeat(count) {
                            // This class's own classloader is passed so the concrete ProductOffer
                            // class can be found when unmarshalling.
                            offers.add(parcel.readParcelable<ProductOffer>(Native::class.java.classLoader))
                        }
                        return Native(
                            targetId = targetId,
                            paymentMethod = paymentMethod,
                            isFallbackOffers = isFallbackOffers,
                            offers = offers as List<ProductOffer>,
                        )
                    }

                    // Part of the Creator contract: an empty array of the requested size, filled
                    // later by the caller.
                    override fun newArray(size: Int): Array<Native?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Same fields and same parcel layout as Native, and CREATOR is distinct only to build
         * InApp.
         */
        @Serializable
        data class InApp(
            val targetId: String,
            val paymentMethod: PaymentMethod,
            val isFallbackOffers: Boolean,
            val offers: List<ProductOffer>,
        ) : GetOffers, Parcelable {
            override fun describeContents(): Int = 0

            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(targetId)
                out.writeString(paymentMethod.name)
                out.writeInt(if (isFallbackOffers) 1 else 0)
                out.writeInt(offers.size)
                for (offer in offers) {
                    out.writeParcelable(offer, flags)
                }
            }

            companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<InApp> = object : Parcelable.Creator<InApp> {

                    @Suppress("DEPRECATION", "UNCHECKED_CAST")
                    override fun createFromParcel(parcel: Parcel): InApp {
                        val targetId = parcel.readString()!!
                        val paymentMethod = PaymentMethod.valueOf(parcel.readString()!!)
                        val isFallbackOffers = parcel.readInt() != 0
                        val count = parcel.readInt()
                        val offers = ArrayList<ProductOffer?>(count)
                        repeat(count) {
                            offers.add(parcel.readParcelable<ProductOffer>(InApp::class.java.classLoader))
                        }
                        return InApp(
                            targetId = targetId,
                            paymentMethod = paymentMethod,
                            isFallbackOffers = isFallbackOffers,
                            offers = offers as List<ProductOffer>,
                        )
                    }

                    override fun newArray(size: Int): Array<InApp?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }

    @Serializable
    data class GetOffersError(
        val targetId: String,
        val paymentMethod: PaymentMethod,
        @Contextual val error: Throwable,
    ) : SubscriptionOffersOperation, Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Layout: targetId, payment method name, then the error as a Java-serialized object.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(targetId)
            out.writeString(paymentMethod.name)
            // Relies on Throwable implementing java.io.Serializable; the error's fields must be
            // serializable too or writing fails at runtime.
            out.writeSerializable(error)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<GetOffersError> = object : Parcelable.Creator<GetOffersError> {

                // The read result is cast directly to Throwable, and the string reads must come
                // first to match the write order.
                @Suppress("DEPRECATION")
                override fun createFromParcel(parcel: Parcel): GetOffersError {
                    return GetOffersError(
                        targetId = parcel.readString()!!,
                        paymentMethod = PaymentMethod.valueOf(parcel.readString()!!),
                        error = parcel.readSerializable() as Throwable,
                    )
                }

                override fun newArray(size: Int): Array<GetOffersError?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Records a filtering step: the options given, the vendor type filtered for, and the options
     * that remained.
     */
    @Serializable
    data class FilterPurchaseOptions(
        val purchaseOptions: List<PurchaseOption>,
        val vendorType: VendorType,
        val filteredPurchaseOptions: List<PurchaseOption>,
    ) : SubscriptionOffersOperation, Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Three input options, vendor X and one remaining option are written as 3, three
         * parcelables, "X", 1, then one parcelable.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(purchaseOptions.size)
            for (option in purchaseOptions) {
                out.writeParcelable(option, flags)
            }
            // The vendor name sits between the two lists, so the reader must finish the first list
            // before reading it.
            out.writeString(vendorType.name)
            out.writeInt(filteredPurchaseOptions.size)
            for (option in filteredPurchaseOptions) {
                out.writeParcelable(option, flags)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<FilterPurchaseOptions> = object : Parcelable.Creator<FilterPurchaseOptions> {

                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                override fun createFromParcel(parcel: Parcel): FilterPurchaseOptions {
                    // One loader serves both lists, since both hold PurchaseOption.
                    val classLoader = FilterPurchaseOptions::class.java.classLoader
                    val count = parcel.readInt()
                    val purchaseOptions = ArrayList<PurchaseOption?>(count)
                    repeat(count) {
                        purchaseOptions.add(parcel.readParcelable<PurchaseOption>(classLoader))
                    }
                    // Like the payment method, an unknown name makes valueOf throw.
                    val vendorType = VendorType.valueOf(parcel.readString()!!)
                    val filteredCount = parcel.readInt()
                    val filteredPurchaseOptions = ArrayList<PurchaseOption?>(filteredCount)
                    repeat(filteredCount) {
                        filteredPurchaseOptions.add(parcel.readParcelable<PurchaseOption>(classLoader))
                    }
                    return FilterPurchaseOptions(
                        purchaseOptions = purchaseOptions as List<PurchaseOption>,
                        vendorType = vendorType,
                        filteredPurchaseOptions = filteredPurchaseOptions as List<PurchaseOption>,
                    )
                }

                override fun newArray(size: Int): Array<FilterPurchaseOptions?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Pairs the offers passed in with the SubscriptionProduct list built from them; the two lists
     * are parceled independently, each with its own count.
     */
    @Serializable
    data class MapProducts(
        val offers: List<ProductOffer>,
        val products: List<SubscriptionProduct>,
    ) : SubscriptionOffersOperation, Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Layout: offer count, offers, product count, products; two empty lists give just 0 and 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(offers.size)
            for (offer in offers) {
                out.writeParcelable(offer, flags)
            }
            out.writeInt(products.size)
            for (product in products) {
                out.writeParcelable(product, flags)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<MapProducts> = object : Parcelable.Creator<MapProducts> {

                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                override fun createFromParcel(parcel: Parcel): MapProducts {
                    // The same loader is used to resolve both ProductOffer and SubscriptionProduct
                    // classes.
                    val classLoader = MapProducts::class.java.classLoader
                    val offersCount = parcel.readInt()
                    val offers = ArrayList<ProductOffer?>(offersCount)
                    repeat(offersCount) {
                        offers.add(parcel.readParcelable<ProductOffer>(classLoader))
                    }
                    val productsCount = parcel.readInt()
                    val products = ArrayList<SubscriptionProduct?>(productsCount)
                    repeat(productsCount) {
                        products.add(parcel.readParcelable<SubscriptionProduct>(classLoader))
                    }
                    return MapProducts(
                        offers = offers as List<ProductOffer>,
                        products = products as List<SubscriptionProduct>,
                    )
                }

                override fun newArray(size: Int): Array<MapProducts?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Failed mapping: keeps the offers that were being mapped together with the error, under the
     * same contextual-serializer need as GetOffersError.
     */
    @Serializable
    data class MapProductsError(
        val offers: List<ProductOffer>,
        @Contextual val error: Throwable,
    ) : SubscriptionOffersOperation, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(offers.size)
            for (offer in offers) {
                out.writeParcelable(offer, flags)
            }
            // The error comes after the whole offer list, so createFromParcel reads it last.
            out.writeSerializable(error)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<MapProductsError> = object : Parcelable.Creator<MapProductsError> {
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                override fun createFromParcel(parcel: Parcel): MapProductsError {
                    val count = parcel.readInt()
                    val offers = ArrayList<ProductOffer?>(count)
                    repeat(count) {
                        offers.add(parcel.readParcelable<ProductOffer>(MapProductsError::class.java.classLoader))
                    }
                    // Here the deserialized error goes through !!, so a null read throws
                    // NullPointerException before the cast.
                    return MapProductsError(
                        offers = offers as List<ProductOffer>,
                        error = parcel.readSerializable()!! as Throwable,
                    )
                }

                override fun newArray(size: Int): Array<MapProductsError?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
