/*
 * Identifies an account by an environment plus a numeric value, and carries it between processes
 * and screens. It travels in a Parcel as the environment integer followed by the Long value, which
 * CREATOR reads back in that order. It also travels in a Bundle written through
 * PassportUiContracts and read back by fromBundle. from() and toUid() turn any PassportUid into
 * this class, reusing the instance when it already is one.
 */
package com.yandex.passport.internal.entities

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.impl.PassportUiContracts

data class Uid(override val environment: Environment, override val value: Long) : PassportUid, Parcelable {

    /** The uid as screens take it in their extras. */
    fun toBundle(): Bundle = PassportUiContracts.uidBundle(this)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(environment.integer)
        dest.writeLong(value)
    }

    companion object {
        /** The uid that [toBundle] wrote, or null when the bundle holds none. */
        fun fromBundle(bundle: Bundle): Uid? = bundle.takeIf { it.containsKey(PassportUiContracts.EXTRA_UID) }?.let {
            // A bundle that holds the uid key but no environment key falls back to environment
            // integer 1.
            Uid(Environment.from(it.getInt(PassportUiContracts.EXTRA_ENVIRONMENT, 1)), it.getLong(PassportUiContracts.EXTRA_UID))
        }

        fun from(environment: Environment, value: Long) = Uid(environment, value)

        fun from(uid: PassportUid): Uid = uid as? Uid ?: Uid(Environment.from(uid.environment), uid.value)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Uid> {
            // Reads in the same order writeToParcel wrote: environment first, then value.
            override fun createFromParcel(source: Parcel) = Uid(Environment.from(source.readInt()), source.readLong())
            override fun newArray(size: Int) = arrayOfNulls<Uid>(size)
        }
    }
}

fun PassportUid.toUid(): Uid = Uid.from(this)
