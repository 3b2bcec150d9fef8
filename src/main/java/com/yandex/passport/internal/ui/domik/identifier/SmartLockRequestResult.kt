/*
 * Carries a Smart Lock credential result (login, password, account type and auto sign-in flag)
 * through a Parcel. The writer and the reader must use the same order: three nullable strings,
 * then an int. Null strings come back as null.
 */
package com.yandex.passport.internal.ui.domik.identifier

import android.os.Parcel
import android.os.Parcelable

class SmartLockRequestResult(val login: String?, val password: String?, val accountType: String?, val isAutoSignIn: Boolean) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(login)
        out.writeString(password)
        out.writeString(accountType)
        // The flag is stored as 1 or 0, and on reading any nonzero value counts as true.
        out.writeInt(if (isAutoSignIn) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class SmartLockRequestResultCreator : Parcelable.Creator<SmartLockRequestResult> {
        override fun createFromParcel(parcel: Parcel): SmartLockRequestResult {
            return SmartLockRequestResult(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SmartLockRequestResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartLockRequestResult> = SmartLockRequestResultCreator()
    }
}
