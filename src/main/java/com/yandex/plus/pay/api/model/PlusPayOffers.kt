/*
 * Models a batch of offers, each with its purchase options, plus operator offers and their display
 * styles, and moves the whole tree through an Android Parcel with hand-written Parcelable code.
 * Each class writes its own fields in a fixed order, and its CREATOR reads them back in exactly
 * that order, so the writer and reader of every type must change together. Nested objects are
 * written inline by calling the child's writeToParcel and read back through the child's CREATOR.
 * Lists go as a size followed by the items, and nullable values sit behind a 0/1 presence flag.
 * The nested types also carry kotlinx.serialization annotations, a separate encoding path from the
 * Parcel one.
 */
package com.yandex.plus.pay.api.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Collection of offers and their payment options.
 *
 * @property offers Collection of offers (without operator offers).
 * @property operatorOffers Collection of operator offers.
 * @property offersBatchId Identifier of the offers batch.
 * @property target The target for which the offers were received.
 * @property isFallbackTarget Flag showing whether the fallback target was received.
 * @property inAppOffersRemoved Flag showing whether in-app offers were removed.
 */
public data class PlusPayOffers(
    val offers: List<PlusPayOffer>,
    val operatorOffers: List<PlusPayOperatorOffer>,
    val offersBatchId: String,
    val target: String,
    val isFallbackTarget: Boolean,
    val inAppOffersRemoved: Boolean,
) : Parcelable {

    /**
     * Plus offer details.
     *
     * @property description The description of the offer, or null if there is none.
     * @property purchaseOptions Payment options of the offer.
     */
    @Serializable
    public data class PlusPayOffer(
        val title: String,
        val description: String?,
        val introPeriodCount: Int?,
        val commonPeriodDuration: Period?,
        val features: List<String>,
        val familySubscription: Boolean,
        val purchaseOptions: List<PurchaseOption>,
        val licenceTextParts: List<LicenceTextPart>,
        val trialPeriodDuration: Period?,
        val introPeriodDuration: Period?,
        val legalInfo: String?,
        val customViewPayload: String?,
    ) : Parcelable {

        /**
         * Period details.
         *
         * @property number The number of periods.
         * @property type The period type.
         */
        @Serializable
        public data class Period(
            val number: Int,
            val type: PeriodType,
        ) : Parcelable {

            /**
             * Supported period types.
             */
            public enum class PeriodType {
                /** The period of one year.  */
                YEAR,

                /** The period of one month.  */
                MONTH,

                /** The one-week period.  */
                WEEK,

                /** The one-day period.  */
                DAY
            }

            /**
             * Writes the count first and then the enum constant's name, so the reader must call
             * readInt before readString. Storing the name rather than the ordinal means a parcel
             * stays readable only while a constant with that exact name exists.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(number)
                dest.writeString(type.name)
            }

            /**
             * Zero means the parcelled contents hold no file descriptors; every describeContents
             * in this file returns the same value.
             */
            override fun describeContents(): Int {
                return 0
            }

            public companion object {
                @JvmField
                public val CREATOR: Parcelable.Creator<Period> = object : Parcelable.Creator<Period> {
                    override fun createFromParcel(parcel: Parcel): Period {
                        // Reads number then type, mirroring writeToParcel. valueOf throws
                        // IllegalArgumentException when the stored name matches no PeriodType
                        // constant, and the !! throws if that string slot held null.
                        return Period(
                            number = parcel.readInt(),
                            type = PeriodType.valueOf(parcel.readString()!!)
                        )
                    }

                    override fun newArray(size: Int): Array<Period?> {
                        // Returns an array of the requested size filled with nulls, as
                        // Parcelable.Creator requires for typed array reads.
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * One piece of licence text with an optional link. Both fields may be null, and
         * writeString/readString carry null through the Parcel, so neither field needs a presence
         * flag.
         */
        @Serializable
        public data class LicenceTextPart(
            val text: String?,
            val url: String?
        ) : Parcelable {

            /**
             * Text is written before url, and the reader below takes them in that same order.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(text)
                dest.writeString(url)
            }

            override fun describeContents(): Int {
                return 0
            }

            public companion object {
                @JvmField
                public val CREATOR: Parcelable.Creator<LicenceTextPart> =
                    object : Parcelable.Creator<LicenceTextPart> {
                        override fun createFromParcel(parcel: Parcel): LicenceTextPart {
                            return LicenceTextPart(
                                text = parcel.readString(),
                                url = parcel.readString()
                            )
                        }

                        override fun newArray(size: Int): Array<LicenceTextPart?> {
                            return arrayOfNulls(size)
                        }
                    }
            }
        }

        @Serializable
        public data class PurchaseOption(
            val id: String,
            val offerPositionId: String,
            val vendor: VendorType,
            val preferred: Boolean,
            val price: Price,
            val introPrice: Price?,
            val offerText: String?,
            val offerSubText: String?,
            val offerDescription: String?,
            val meta: Meta,
        ) : Parcelable {

            /**
             * Price details.
             */
            @Serializable
            public data class Price(
                @Contextual
                val value: BigDecimal,
                val currencyCode: String,
            ) : Parcelable {
                /**
                 * BigDecimal travels through Java serialization here, so both unscaled value and
                 * scale survive: 2.50 comes back as 2.50, not 2.5, which matters because
                 * data-class equality compares them. writeSerializable also records the class,
                 * which readSerializable needs to rebuild the object.
                 */
                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeSerializable(value)
                    dest.writeString(currencyCode)
                }

                override fun describeContents(): Int {
                    return 0
                }

                public companion object {
                    @JvmField
                    public val CREATOR: Parcelable.Creator<Price> = object : Parcelable.Creator<Price> {
                        override fun createFromParcel(parcel: Parcel): Price {
                            // The cast throws ClassCastException if anything other than a
                            // BigDecimal sits in this slot, which happens when a reader gets out
                            // of step with the writer.
                            return Price(
                                value = parcel.readSerializable() as BigDecimal,
                                currencyCode = parcel.readString()!!
                            )
                        }

                        override fun newArray(size: Int): Array<Price?> {
                            return arrayOfNulls(size)
                        }
                    }
                }
            }

            /**
             * Additional information about the purchase option.
             */
            @Serializable
            public data class Meta(
                val productTarget: String,
                val offersBatchId: String?,
                val features: List<String>,
                val trialPeriodDuration: Period?,
                val introPeriodDuration: Period?,
                val licenceTextParts: List<LicenceTextPart>
            ) : Parcelable {

                /**
                 * Writes productTarget, offersBatchId, features, the two flagged periods, then the
                 * licence part count followed by each part. Period and LicenceTextPart are written
                 * inline without a class header, so the reader must already know which type sits
                 * at each position.
                 */
                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeString(productTarget)
                    dest.writeString(offersBatchId)
                    dest.writeStringList(features)
                    // A null period is encoded as a single 0 and a present one as 1 followed by
                    // the Period's fields, so a 7 DAY trial becomes 1, 7, "DAY".
                    if (trialPeriodDuration == null) {
                        dest.writeInt(0)
                    } else {
                        dest.writeInt(1)
                        trialPeriodDuration.writeToParcel(dest, flags)
                    }
                    if (introPeriodDuration == null) {
                        dest.writeInt(0)
                    } else {
                        dest.writeInt(1)
                        introPeriodDuration.writeToParcel(dest, flags)
                    }
                    // The count comes before the items so the reader knows how many to take; an
                    // empty list is just 0 with nothing after it.
                    dest.writeInt(licenceTextParts.size)
                    for (licenceTextPart in licenceTextParts) {
                        licenceTextPart.writeToParcel(dest, flags)
                    }
                }

                override fun describeContents(): Int {
                    return 0
                }

                public companion object {
                    @JvmField
                    public val CREATOR: Parcelable.Creator<Meta> = object : Parcelable.Creator<Meta> {
                        override fun createFromParcel(parcel: Parcel): Meta {
                            // Kotlin evaluates these arguments in the order written, which is what
                            // lines the reads up with the writes in writeToParcel.
                            return Meta(
                                productTarget = parcel.readString()!!,
                                offersBatchId = parcel.readString(),
                                features = parcel.createStringArrayList()!!,
                                trialPeriodDuration = if (parcel.readInt() == 0) {
                                    // A 0 flag means no Period data follows, so nothing more is
                                    // read for this field.
                                    null
                                } else {
                                    Period.CREATOR.createFromParcel(parcel)
                                },
                                introPeriodDuration = if (parcel.readInt() == 0) {
                                    null
                                } else {
                                    Period.CREATOR.createFromParcel(parcel)
                                },
                                licenceTextParts = List(parcel.readInt()) {
                                    // List(n) calls this lambda for indices 0 until n in order,
                                    // consuming one LicenceTextPart per call. A negative count
                                    // from a corrupt parcel makes List throw
                                    // IllegalArgumentException.
                                    LicenceTextPart.CREATOR.createFromParcel(parcel)
                                },
                            )
                        }

                        override fun newArray(size: Int): Array<Meta?> {
                            return arrayOfNulls(size)
                        }
                    }
                }
            }

            /**
             * Looks only at the trial period inside meta, not at the offer-level
             * trialPeriodDuration of the enclosing PlusPayOffer, so the two can disagree.
             */
            public val isTrial: Boolean
                get() = meta.trialPeriodDuration != null

            /**
             * Layout is id, offerPositionId, vendor name, preferred flag, price, flagged
             * introPrice, the three offer texts, then meta; the CREATOR below relies on this exact
             * sequence.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(id)
                dest.writeString(offerPositionId)
                // The vendor is stored by constant name and restored with valueOf, so renaming a
                // constant breaks reading parcels written under the old name.
                dest.writeString(vendor.name)
                // Booleans travel as 1 or 0, and the reader treats any non-zero int as true.
                dest.writeInt(if (preferred) 1 else 0)
                // Price is non-null and is written with no presence flag, unlike introPrice just
                // below.
                price.writeToParcel(dest, flags)
                if (introPrice == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    introPrice.writeToParcel(dest, flags)
                }
                dest.writeString(offerText)
                dest.writeString(offerSubText)
                dest.writeString(offerDescription)
                // Meta is written last and inline, so its fields end this option's segment of the
                // parcel.
                meta.writeToParcel(dest, flags)
            }

            override fun describeContents(): Int {
                return 0
            }

            public companion object {
                @JvmField
                public val CREATOR: Parcelable.Creator<PurchaseOption> = object : Parcelable.Creator<PurchaseOption> {
                    override fun createFromParcel(parcel: Parcel): PurchaseOption {
                        // The !! reads on id, offerPositionId and vendor throw
                        // NullPointerException if those slots were written as null, since the
                        // constructor requires them.
                        return PurchaseOption(
                            id = parcel.readString()!!,
                            offerPositionId = parcel.readString()!!,
                            vendor = VendorType.valueOf(parcel.readString()!!),
                            preferred = parcel.readInt() != 0,
                            price = Price.CREATOR.createFromParcel(parcel),
                            introPrice = if (parcel.readInt() == 0) {
                                null
                            } else {
                                Price.CREATOR.createFromParcel(parcel)
                            },
                            offerText = parcel.readString(),
                            offerSubText = parcel.readString(),
                            offerDescription = parcel.readString(),
                            meta = Meta.CREATOR.createFromParcel(parcel),
                        )
                    }

                    override fun newArray(size: Int): Array<PurchaseOption?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Layout is title, description, flagged introPeriodCount, flagged commonPeriodDuration,
         * features, family flag, the counted purchase options, the counted licence parts, two
         * flagged periods, then legalInfo and customViewPayload.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeString(description)
            // The nullable Int uses the same presence flag: null writes 0, and a value of 3 writes
            // 1 then 3.
            if (introPeriodCount == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(introPeriodCount)
            }
            if (commonPeriodDuration == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                commonPeriodDuration.writeToParcel(dest, flags)
            }
            // writeStringList stores the size and then each string. createStringArrayList returns
            // null only when the size was written as -1, which a non-null list never produces, so
            // the !! on the read side holds for parcels written here.
            dest.writeStringList(features)
            dest.writeInt(if (familySubscription) 1 else 0)
            // Each PurchaseOption is written inline with its Price and Meta, so its length in the
            // parcel varies, and the licence parts can be reached only by reading every option
            // first.
            dest.writeInt(purchaseOptions.size)
            for (purchaseOption in purchaseOptions) {
                purchaseOption.writeToParcel(dest, flags)
            }
            dest.writeInt(licenceTextParts.size)
            for (licenceTextPart in licenceTextParts) {
                licenceTextPart.writeToParcel(dest, flags)
            }
            if (trialPeriodDuration == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                trialPeriodDuration.writeToParcel(dest, flags)
            }
            if (introPeriodDuration == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                introPeriodDuration.writeToParcel(dest, flags)
            }
            dest.writeString(legalInfo)
            dest.writeString(customViewPayload)
        }

        override fun describeContents(): Int {
            return 0
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<PlusPayOffer> = object : Parcelable.Creator<PlusPayOffer> {
                override fun createFromParcel(parcel: Parcel): PlusPayOffer {
                    return PlusPayOffer(
                        title = parcel.readString()!!,
                        description = parcel.readString(),
                        introPeriodCount = if (parcel.readInt() == 0) {
                            null
                        } else {
                            // This read happens only when the flag was 1. Reading it
                            // unconditionally would take the next field's flag as the count and
                            // shift every later field.
                            parcel.readInt()
                        },
                        commonPeriodDuration = if (parcel.readInt() == 0) {
                            null
                        } else {
                            Period.CREATOR.createFromParcel(parcel)
                        },
                        features = parcel.createStringArrayList()!!,
                        familySubscription = parcel.readInt() != 0,
                        purchaseOptions = List(parcel.readInt()) {
                            // Each call consumes one whole PurchaseOption, Price and Meta
                            // included, before the next index starts.
                            PurchaseOption.CREATOR.createFromParcel(parcel)
                        },
                        licenceTextParts = List(parcel.readInt()) {
                            LicenceTextPart.CREATOR.createFromParcel(parcel)
                        },
                        trialPeriodDuration = if (parcel.readInt() == 0) {
                            null
                        } else {
                            Period.CREATOR.createFromParcel(parcel)
                        },
                        introPeriodDuration = if (parcel.readInt() == 0) {
                            null
                        } else {
                            Period.CREATOR.createFromParcel(parcel)
                        },
                        legalInfo = parcel.readString(),
                        customViewPayload = parcel.readString(),
                    )
                }

                override fun newArray(size: Int): Array<PlusPayOffer?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * An operator offer, parcelled as its strings, the features list, optional styles behind a
     * flag, then meta. Meta is internal, so Kotlin code outside the module cannot read it, yet it
     * still travels through both the parcel and the serializer.
     */
    @Serializable
    public data class PlusPayOperatorOffer(
        val id: String,
        val title: String,
        val subtitle: String?,
        val offerPositionId: String,
        val offerText: String?,
        val offerSubText: String?,
        val details: String?,
        val paymentRegularity: String?,
        val features: List<String>,
        val styles: OperatorOfferStyles?,
        internal val meta: Meta,
    ) : Parcelable {

        /**
         * Carries only the product target and the optional batch id, written as two strings.
         */
        @Serializable
        public data class Meta(
            val productTarget: String,
            val offersBatchId: String?,
        ) : Parcelable {

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(productTarget)
                dest.writeString(offersBatchId)
            }

            override fun describeContents(): Int {
                return 0
            }

            public companion object {
                @JvmField
                public val CREATOR: Parcelable.Creator<Meta> = object : Parcelable.Creator<Meta> {
                    override fun createFromParcel(parcel: Parcel): Meta {
                        return Meta(
                            productTarget = parcel.readString()!!,
                            offersBatchId = parcel.readString(),
                        )
                    }

                    override fun newArray(size: Int): Array<Meta?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(title)
            dest.writeString(subtitle)
            dest.writeString(offerPositionId)
            dest.writeString(offerText)
            dest.writeString(offerSubText)
            dest.writeString(details)
            dest.writeString(paymentRegularity)
            dest.writeStringList(features)
            // Styles are written inline after the flag; their own writeToParcel emits nine flagged
            // slots, two logos and seven colour ints.
            if (styles == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                styles.writeToParcel(dest, flags)
            }
            // Meta comes last and has no flag because it is non-null.
            meta.writeToParcel(dest, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<PlusPayOperatorOffer> =
                object : Parcelable.Creator<PlusPayOperatorOffer> {
                    override fun createFromParcel(parcel: Parcel): PlusPayOperatorOffer {
                        // Title and offerPositionId are forced non-null with !!, while subtitle
                        // and the other text fields accept null, matching the constructor's types.
                        return PlusPayOperatorOffer(
                            id = parcel.readString()!!,
                            title = parcel.readString()!!,
                            subtitle = parcel.readString(),
                            offerPositionId = parcel.readString()!!,
                            offerText = parcel.readString(),
                            offerSubText = parcel.readString(),
                            details = parcel.readString(),
                            paymentRegularity = parcel.readString(),
                            features = parcel.createStringArrayList()!!,
                            styles = if (parcel.readInt() == 0) {
                                null
                            } else {
                                OperatorOfferStyles.CREATOR.createFromParcel(parcel)
                            },
                            meta = Meta.CREATOR.createFromParcel(parcel),
                        )
                    }

                    override fun newArray(size: Int): Array<PlusPayOperatorOffer?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Optional logos and colours for an operator offer. Every field is nullable, so the parcel
     * form is nine presence flags, each followed by its value only when present.
     */
    @Serializable
    public data class OperatorOfferStyles(
        val logo: OperatorOfferLogo?,
        val darkLogo: OperatorOfferLogo?,
        val textColor: Int?,
        val subtitleTextColor: Int?,
        val separatorColor: Int?,
        val backgroundColor: Int?,
        val actionButtonTitleColor: Int?,
        val actionButtonStrokeColor: Int?,
        val actionButtonBackgroundColor: Int?,
    ) : Parcelable {

        /**
         * Holds a URL template rather than a finished URL; getUrlByAlias fills it in.
         */
        @Serializable
        public data class OperatorOfferLogo(
            val baseUrl: String,
        ) : Parcelable {

            /**
             * Replaces every occurrence of %% with the alias: base "logo_%%.png" with alias "dark"
             * gives "logo_dark.png". A base without %% is returned unchanged.
             */
            public fun getUrlByAlias(alias: String): String {
                return baseUrl.replace(
                    oldValue = "%%",
                    newValue = alias,
                )
            }

            /**
             * The only field, written as a string; it must not be null, because the reader forces
             * it with !!.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(baseUrl)
            }

            override fun describeContents(): Int {
                return 0
            }

            public companion object {
                @JvmField
                public val CREATOR: Parcelable.Creator<OperatorOfferLogo> =
                    object : Parcelable.Creator<OperatorOfferLogo> {
                        override fun createFromParcel(parcel: Parcel): OperatorOfferLogo {
                            return OperatorOfferLogo(
                                baseUrl = parcel.readString()!!,
                            )
                        }

                        override fun newArray(size: Int): Array<OperatorOfferLogo?> {
                            return arrayOfNulls(size)
                        }
                    }
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (logo == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                logo.writeToParcel(dest, flags)
            }
            if (darkLogo == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                darkLogo.writeToParcel(dest, flags)
            }
            // Colour ints share the flag pattern: with only textColor set, the styles write 0, 0,
            // 1, the value, then six zeros.
            if (textColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(textColor)
            }
            if (subtitleTextColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(subtitleTextColor)
            }
            if (separatorColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(separatorColor)
            }
            if (backgroundColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(backgroundColor)
            }
            if (actionButtonTitleColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(actionButtonTitleColor)
            }
            if (actionButtonStrokeColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(actionButtonStrokeColor)
            }
            if (actionButtonBackgroundColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(actionButtonBackgroundColor)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<OperatorOfferStyles> =
                object : Parcelable.Creator<OperatorOfferStyles> {
                    override fun createFromParcel(parcel: Parcel): OperatorOfferStyles {
                        // Reads the nine flags and values in the same order as writeToParcel.
                        // Swapping two colour fields on one side only silently assigns colours to
                        // the wrong properties, because every slot is a plain int.
                        return OperatorOfferStyles(
                            logo = if (parcel.readInt() == 0) {
                                null
                            } else {
                                OperatorOfferLogo.CREATOR.createFromParcel(parcel)
                            },
                            darkLogo = if (parcel.readInt() == 0) {
                                null
                            } else {
                                OperatorOfferLogo.CREATOR.createFromParcel(parcel)
                            },
                            textColor = if (parcel.readInt() == 0) {
                                null
                            } else {
                                parcel.readInt()
                            },
                            subtitleTextColor = if (parcel.readInt() == 0) {
                                null
                            } else {
                                parcel.readInt()
                            },
                            separatorColor = if (parcel.readInt() == 0) {
                                null
                            } else {
                                parcel.readInt()
                            },
                            backgroundColor = if (parcel.readInt() == 0) {
                                null
                            } else {
                                parcel.readInt()
                            },
                            actionButtonTitleColor = if (parcel.readInt() == 0) {
                                null
                            } else {
                                parcel.readInt()
                            },
                            actionButtonStrokeColor = if (parcel.readInt() == 0) {
                                null
                            } else {
                                parcel.readInt()
                            },
                            actionButtonBackgroundColor = if (parcel.readInt() == 0) {
                                null
                            } else {
                                parcel.readInt()
                            },
                        )
                    }

                    override fun newArray(size: Int): Array<OperatorOfferStyles?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Writes both list sizes with their items first, then offersBatchId, target and the two flags;
     * the CREATOR below reads in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(offers.size)
        for (offer in offers) {
            offer.writeToParcel(dest, flags)
        }
        dest.writeInt(operatorOffers.size)
        for (operatorOffer in operatorOffers) {
            operatorOffer.writeToParcel(dest, flags)
        }
        dest.writeString(offersBatchId)
        dest.writeString(target)
        dest.writeInt(if (isFallbackTarget) 1 else 0)
        dest.writeInt(if (inAppOffersRemoved) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<PlusPayOffers> = object : Parcelable.Creator<PlusPayOffers> {
            override fun createFromParcel(parcel: Parcel): PlusPayOffers {
                // offersBatchId and target are required, so a null string in either slot ends in
                // NullPointerException from !!.
                return PlusPayOffers(
                    offers = List(parcel.readInt()) {
                        // Each offer is read in full, purchase options included, before the next
                        // one starts, so the operator offer count is reached only after all offers
                        // are consumed.
                        PlusPayOffer.CREATOR.createFromParcel(parcel)
                    },
                    operatorOffers = List(parcel.readInt()) {
                        PlusPayOperatorOffer.CREATOR.createFromParcel(parcel)
                    },
                    offersBatchId = parcel.readString()!!,
                    target = parcel.readString()!!,
                    isFallbackTarget = parcel.readInt() != 0,
                    inAppOffersRemoved = parcel.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<PlusPayOffers?> {
                return arrayOfNulls(size)
            }
        }
    }
}
