/*
 * Describes how the transfer flow asks for a second-factor confirmation screen and reads back its
 * outcome. requestTwoFactor takes the texts, the image, the confirm method and a Request that
 * names the operation being confirmed. parseResult turns a result Bundle into a TwoFactorResult,
 * which is either Cancel or a VerificationToken. Both results are Parcelable so they can travel
 * inside that Bundle.
 */
package com.yandex.bank.feature.transfer.version2.api

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.utils.text.Text
import images.ImageModel

interface TransferTwoFactorScreenProvider {
    fun requestTwoFactor(
        title: Text,
        image: ImageModel,
        description: Text,
        confirmMethod: String,
        request: Request
    ): Any

    fun parseResult(data: Bundle): TwoFactorResult

    sealed class TwoFactorResult : Parcelable {
        object Cancel : TwoFactorResult() {
            override fun describeContents() = 0

            /**
             * Cancel carries no data but still writes a marker int. Its createFromParcel reads and
             * discards that int, so the parcel position stays aligned for whatever is read next.
             */
            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeInt(1)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<Cancel> {
                override fun createFromParcel(inParcel: Parcel): Cancel? {
                    inParcel.readInt()
                    return Cancel
                }

                override fun newArray(size: Int) = arrayOfNulls<Cancel?>(size)
            }
        }

        data class VerificationToken(val verificationToken: String) : TwoFactorResult() {
            override fun describeContents() = 0

            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(verificationToken)
            }

            companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<VerificationToken> =
                    object : Parcelable.Creator<VerificationToken> {

                        // The !! relies on the token having been written from a non-null String.
                        override fun createFromParcel(inParcel: Parcel) = VerificationToken(inParcel.readString()!!)
                        override fun newArray(size: Int) = arrayOfNulls<VerificationToken?>(size)
                    }
            }
        }
    }

    /**
     * Each constant carries its own distinct key string, so no two confirmation requests share a
     * key.
     */
    enum class Request(val key: String) {
        CONFIRM_TRANSFER(key = "CONFIRM_TRANSFER_REQUEST_KEY"),
        CONFIRM_ME2ME_DEBIT(key = "CONFIRM_ME2ME_DEBIT_REQUEST_KEY"),
        CONFIRM_ME2ME_AUTO_PULL(key = "CONFIRM_ME2ME_AUTO_PULL"),
        CONFIRM_FPS_PAY(key = "CONFIRM_FPS_PAY_REQUEST_KEY")
    }
}
