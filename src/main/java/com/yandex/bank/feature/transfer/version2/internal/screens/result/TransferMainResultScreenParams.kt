/*
 * Holds the data a transfer result screen needs, as a sealed family of parameter classes that each
 * write themselves into an Android Parcel and rebuild themselves from one. Every variant carries a
 * result page, source agreement id, money, check id and optional transfer id. The phone,
 * bank-details and own-account variants each add their own fields, and the bank-details variants
 * are split into legal-entity and individual recipients. Each writeToParcel writes fields in a
 * fixed order and the matching CREATOR reads them back in exactly that order, so the two must
 * always be edited together.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.result

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.feature.transfer.version2.internal.entities.TransferResultPageEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.PhoneInputSource
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.MiddleNameEntity

/**
 * Sealed, so a `when` over these params can cover every variant without an else branch; the five
 * properties below are the fields all variants expose.
 */
internal sealed interface TransferMainResultScreenParams : ScreenParams {
    val resultPage: TransferResultPageEntity
    val sourceAgreementId: String
    val money: MoneyEntity
    val checkId: String
    /**
     * The only shared field that may be absent, which is why every CREATOR reads it last with a
     * plain readString and no `!!`.
     */
    val transferId: String?

    data class PhoneTransferParams(
        override val resultPage: TransferResultPageEntity,
        val phone: String,
        val bankId: String,
        val comment: String?,
        val requestId: String?,
        val phoneInputSource: PhoneInputSource,
        override val money: MoneyEntity,
        override val sourceAgreementId: String,
        override val checkId: String,
        override val transferId: String?
    ) : TransferMainResultScreenParams {
        // Zero means the parcel holds no file descriptors or other special objects.
        override fun describeContents(): Int {
            return 0
        }

        // Write order here is result page, phone, bankId, comment, requestId, input source, money,
        // source agreement, check id, transfer id. createFromParcel depends on that sequence
        // position by position.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The result page is written inline through its own writeToParcel with no class tag,
            // so the reader must call TransferResultPageEntity.CREATOR directly at this same
            // position.
            resultPage.writeToParcel(dest, flags)
            dest.writeString(phone)
            dest.writeString(bankId)
            dest.writeString(comment)
            dest.writeString(requestId)
            // The enum is stored by constant name. On read, valueOf throws
            // IllegalArgumentException for a name that no longer matches, so renaming a
            // PhoneInputSource constant breaks parcels written with the old name.
            dest.writeString(phoneInputSource.name)
            // Unlike the result page, money goes through writeParcelable, which writes a class
            // marker ahead of the content; that is why reading it needs a class loader.
            dest.writeParcelable(money, flags)
            dest.writeString(sourceAgreementId)
            dest.writeString(checkId)
            dest.writeString(transferId)
        }

        // Android looks up a Parcelable's static field named CREATOR, so the companion object
        // carries that name.
        companion object CREATOR : Parcelable.Creator<PhoneTransferParams> {
            /**
             * Reads fields in the order writeToParcel wrote them. Each `!!` throws
             * NullPointerException if a required field comes back null, which is also the usual
             * symptom when write and read order drift apart.
             */
            override fun createFromParcel(parcel: Parcel): PhoneTransferParams {
                return PhoneTransferParams(
                    TransferResultPageEntity.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    PhoneInputSource.valueOf(parcel.readString()!!),
                    parcel.readParcelable(PhoneTransferParams::class.java.classLoader)!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()
                )
            }

            /**
             * Supplies an empty array of the right type for Parcel's array-reading calls.
             */
            override fun newArray(size: Int): Array<PhoneTransferParams?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Bank-details transfers share an account number and bank label on top of the common fields.
     * Callers can take either recipient kind through this interface.
     */
    sealed interface TransferRequisiteParams : TransferMainResultScreenParams {
        val accountNumber: String
        val bankLabel: String


        data class RequisitesLegalTransferParams(
            override val resultPage: TransferResultPageEntity,
            override val accountNumber: String,
            val bic: String,
            val inn: String,
            val beneficiaryName: String,
            val vatIncluded: Boolean,
            override val bankLabel: String,
            val paymentPurpose: String?,
            override val money: MoneyEntity,
            override val sourceAgreementId: String,
            override val checkId: String,
            override val transferId: String?,
        ) : TransferRequisiteParams {
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Layout is result page, account number, BIC, INN, beneficiary, VAT flag, bank label,
             * purpose, money, source agreement, check id, transfer id.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                resultPage.writeToParcel(dest, flags)
                dest.writeString(accountNumber)
                dest.writeString(bic)
                dest.writeString(inn)
                dest.writeString(beneficiaryName)
                // Parcel is written without a boolean primitive here, so the flag is stored as an
                // int 1 or 0. The reader treats any nonzero value as true.
                dest.writeInt(if (vatIncluded) 1 else 0)
                dest.writeString(bankLabel)
                // Payment purpose is optional and is read back without `!!`, so null survives the
                // round trip.
                dest.writeString(paymentPurpose)
                dest.writeParcelable(money, flags)
                dest.writeString(sourceAgreementId)
                dest.writeString(checkId)
                dest.writeString(transferId)
            }

            companion object CREATOR : Parcelable.Creator<RequisitesLegalTransferParams> {
                /**
                 * Mirrors writeToParcel above. The sixth value is the int flag turned back into
                 * vatIncluded.
                 */
                override fun createFromParcel(parcel: Parcel): RequisitesLegalTransferParams {
                    return RequisitesLegalTransferParams(
                        TransferResultPageEntity.CREATOR.createFromParcel(parcel),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readParcelable(RequisitesLegalTransferParams::class.java.classLoader)!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<RequisitesLegalTransferParams?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class RequisitesPersonTransferParams(
            override val resultPage: TransferResultPageEntity,
            override val accountNumber: String,
            val bic: String,
            val firstName: String,
            val lastName: String,
            val middleName: MiddleNameEntity,
            override val bankLabel: String,
            val paymentPurpose: String?,
            override val money: MoneyEntity,
            override val sourceAgreementId: String,
            override val checkId: String,
            override val transferId: String?
        ) : TransferRequisiteParams {
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Same layout as the legal variant through the BIC, then first name, last name and
             * middle name in place of INN, beneficiary and VAT flag.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                resultPage.writeToParcel(dest, flags)
                dest.writeString(accountNumber)
                dest.writeString(bic)
                dest.writeString(firstName)
                dest.writeString(lastName)
                // The middle name is written inline like the result page, so it is read back
                // through MiddleNameEntity.CREATOR right after the last name.
                middleName.writeToParcel(dest, flags)
                dest.writeString(bankLabel)
                dest.writeString(paymentPurpose)
                dest.writeParcelable(money, flags)
                dest.writeString(sourceAgreementId)
                dest.writeString(checkId)
                dest.writeString(transferId)
            }

            companion object CREATOR : Parcelable.Creator<RequisitesPersonTransferParams> {
                override fun createFromParcel(parcel: Parcel): RequisitesPersonTransferParams {
                    return RequisitesPersonTransferParams(
                        TransferResultPageEntity.CREATOR.createFromParcel(parcel),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        MiddleNameEntity.CREATOR.createFromParcel(parcel),
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readParcelable(RequisitesPersonTransferParams::class.java.classLoader)!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<RequisitesPersonTransferParams?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Own-account top-up. Its constructor starts with sourceAgreementId rather than the result
     * page, and the parcel layout follows that order.
     */
    data class SelfTopupParams(
        override val sourceAgreementId: String,
        override val resultPage: TransferResultPageEntity,
        val targetId: String,
        override val money: MoneyEntity,
        override val checkId: String,
        override val transferId: String?
    ) : TransferMainResultScreenParams {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Unlike every other variant, the source agreement id is written before the result
            // page, and the CREATOR below reads it first to match.
            dest.writeString(sourceAgreementId)
            resultPage.writeToParcel(dest, flags)
            dest.writeString(targetId)
            dest.writeParcelable(money, flags)
            dest.writeString(checkId)
            dest.writeString(transferId)
        }

        companion object CREATOR : Parcelable.Creator<SelfTopupParams> {
            /**
             * Reads source agreement, result page, target id, money, check id and transfer id,
             * matching the write order above.
             */
            override fun createFromParcel(parcel: Parcel): SelfTopupParams {
                return SelfTopupParams(
                    parcel.readString()!!,
                    TransferResultPageEntity.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readParcelable(SelfTopupParams::class.java.classLoader)!!,
                    parcel.readString()!!,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<SelfTopupParams?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Transfer between the user's own agreements, identified by a target agreement id. It uses the
     * result-page-first layout of the other variants.
     */
    data class SelfTransferParams(
        override val resultPage: TransferResultPageEntity,
        override val sourceAgreementId: String,
        val targetAgreementId: String,
        override val money: MoneyEntity,
        override val checkId: String,
        override val transferId: String?
    ) : TransferMainResultScreenParams {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout is result page, source agreement, target agreement, money, check id, transfer id.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            resultPage.writeToParcel(dest, flags)
            dest.writeString(sourceAgreementId)
            dest.writeString(targetAgreementId)
            dest.writeParcelable(money, flags)
            dest.writeString(checkId)
            dest.writeString(transferId)
        }

        companion object CREATOR : Parcelable.Creator<SelfTransferParams> {
            /**
             * Reads the six values in the same order writeToParcel wrote them. Only the trailing
             * transfer id may be null.
             */
            override fun createFromParcel(parcel: Parcel): SelfTransferParams {
                return SelfTransferParams(
                    TransferResultPageEntity.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readParcelable(SelfTransferParams::class.java.classLoader)!!,
                    parcel.readString()!!,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<SelfTransferParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
