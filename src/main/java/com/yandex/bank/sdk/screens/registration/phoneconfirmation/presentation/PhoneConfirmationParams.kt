/*
 * Carries the phone confirmation screen's arguments and writes them into a Parcel by hand, with a
 * creator that reads the fields back in the same order. Enums travel as their names, the map as a
 * count followed by key/value strings, and the booleans as ints.
 */
package com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation

import android.os.Parcel
import android.os.Parcelable

import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.sdk.api.pro.entities.RegistrationType

internal data class PhoneConfirmationParams(
    val product: Product,
    val additionalRegistrationParams: Map<String, String>,
    val ongoingOperation: RegistrationType.OngoingOperation,
    val standAloneRegistration: Boolean,
    val showAgreement: Boolean
) : ScreenParams, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(product.name)
        // The count written first tells createFromParcel how many key/value pairs follow, so an
        // empty map writes 0 and no entries.
        out.writeInt(additionalRegistrationParams.size)
        val iterator: Iterator<Map.Entry<String, String>> = additionalRegistrationParams.entries.iterator()
        while (iterator.hasNext()) {
            val next: Map.Entry<String, String> = iterator.next()
            out.writeString(next.key)
            out.writeString(next.value)
        }
        out.writeString(ongoingOperation.name)
        // Booleans are written as 1 or 0, and the reader treats any non-zero int as true.
        out.writeInt(if (standAloneRegistration) 1 else 0)
        out.writeInt(if (showAgreement) 1 else 0)
    }

    class ParcelCreator : Parcelable.Creator<PhoneConfirmationParams> {

        override fun newArray(size: Int): Array<PhoneConfirmationParams?> {
            return arrayOfNulls<PhoneConfirmationParams>(size)
        }

        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): PhoneConfirmationParams {
            // valueOf throws IllegalArgumentException if the stored name matches no Product
            // constant, and the !! throws if the string read back is null.
            val product: Product = Product.valueOf(parcel.readString()!!)
            val size = parcel.readInt()
            // Entries are read back as key/value pairs in the order writeToParcel wrote them
            val linkedHashMap = LinkedHashMap<String?, String?>(size)
            repeat(size) {
                linkedHashMap[parcel.readString()] = parcel.readString()
            }
            val operation: RegistrationType.OngoingOperation = RegistrationType.OngoingOperation.valueOf(
                parcel.readString()!!
            )
            // This read has to come before the showAgreement read below to match the write order,
            // because swapping them would silently exchange the two flags.
            val standAloneRegistration = parcel.readInt() != 0
            return PhoneConfirmationParams(
                product,
                linkedHashMap as Map<String, String>,
                operation,
                standAloneRegistration,
                parcel.readInt() != 0
            )
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PhoneConfirmationParams> = PhoneConfirmationParams.ParcelCreator()
    }
}
