/*
 * Declares the contract for a second-factor confirmation screen in QR payments. showSecondFactor
 * builds the screen from a title, icon, description, phone number and request kind. parseResult
 * turns the Bundle that the screen returns into a SecondFactorResult. That result is either a
 * verification token or a cancellation, and each has its own hand-written Parcel format and
 * CREATOR.
 */
package com.yandex.bank.feature.qr.payments.api

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.utils.text.Text
import images.ImageModel

interface QrPaymentsSecondFactorScreenProvider {

    fun parseResult(bundle: Bundle): SecondFactorResult

    /**
     * The return type is Any, so the caller has to know which concrete screen object the
     * implementation hands back.
     */
    fun showSecondFactor(
        title: Text,
        icon: ImageModel,
        description: Text,
        phoneNumber: String,
        request: Request
    ): Any

    sealed class SecondFactorResult : Parcelable {

        data class VerificationToken(
            val verificationToken: String
        ) : SecondFactorResult() {

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(verificationToken)
            }

            companion object {
                @JvmField
                val CREATOR = VerificationTokenCreator()
            }

            class VerificationTokenCreator : Parcelable.Creator<VerificationToken> {

                override fun createFromParcel(parcel: Parcel): VerificationToken {
                    return VerificationToken(
                        verificationToken = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<VerificationToken?> {
                    return arrayOfNulls(size)
                }
            }
        }

        object Cancel : SecondFactorResult() {

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Cancel carries no data but still writes one int; CancelCreator reads that int to
             * keep the read position in step, then returns the singleton.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }

            @JvmField
            val CREATOR = CancelCreator()

            class CancelCreator : Parcelable.Creator<Cancel> {

                override fun createFromParcel(parcel: Parcel): Cancel {
                    parcel.readInt()
                    return Cancel
                }

                override fun newArray(size: Int): Array<Cancel?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Each request kind maps to a fixed, distinct string key, so a caller can tell payment and
     * subscription confirmations apart by key.
     */
    enum class Request(val key: String) {
        PAYMENT("PAYMENT_REQUEST_KEY"),
        SUBSCRIPTION("SUBSCRIPTION_REQUEST_KEY")
    }
}
