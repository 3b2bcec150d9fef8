/*
 * Carries the options for a logout request in a form that can be put into a Bundle or Parcel and
 * read back. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order.
 * fromProperties copies any public PassportLogoutProperties into this class, and fromBundle reads
 * one back from a fixed key. Builder holds mutable values, with defaults, for the public builder
 * interface.
 */
package com.yandex.passport.internal.properties

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.PassportLogoutProperties
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.util.ClassLoaderUtil

internal data class LogoutProperties(
    override val uid: Uid,
    override val theme: PassportTheme,
    override val source: String?,
    override val isWhiteLabel: Boolean,
    override val canLogoutOnDevice: Boolean
) : PassportLogoutProperties, Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The field order here is the wire format: uid, theme name, source, then two booleans written
     * as 0 or 1. Changing it without changing createFromParcel corrupts every read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        uid.writeToParcel(parcel, flags)
        // The theme is stored by enum constant name. Renaming a PassportTheme constant makes
        // valueOf throw for parcels written under the old name.
        parcel.writeString(theme.name)
        parcel.writeString(source)
        parcel.writeInt(if (isWhiteLabel) 1 else 0)
        parcel.writeInt(if (canLogoutOnDevice) 1 else 0)
    }

    companion object {

        fun fromBundle(bundle: Bundle): LogoutProperties {
            // The class loader is set before getParcelable so the Bundle can create
            // LogoutProperties. If the key is missing, checkNotNull throws IllegalStateException
            // with the given message.
            bundle.classLoader = ClassLoaderUtil.getClassLoader()
            return checkNotNull(bundle.getParcelable<LogoutProperties>("passport-logout-properties")) {
                "Bundle has no LogoutProperties"
            }
        }

        fun fromProperties(properties: PassportLogoutProperties): LogoutProperties {
            return LogoutProperties(
                properties.uid.toUid(),
                properties.theme,
                properties.source,
                properties.isWhiteLabel,
                properties.canLogoutOnDevice
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<LogoutProperties> {

            override fun createFromParcel(parcel: Parcel) = LogoutProperties(
                Uid.CREATOR.createFromParcel(parcel),
                PassportTheme.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
            )

            override fun newArray(size: Int) = arrayOfNulls<LogoutProperties>(size)
        }
    }

    class Builder : PassportLogoutProperties.Builder {
        /**
         * There is no default value. Reading uid before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        override lateinit var uid: PassportUid

        override var theme: PassportTheme = PassportTheme.FOLLOW_SYSTEM

        override var isWhiteLabel: Boolean = false

        override var source: String? = null

        override var canLogoutOnDevice: Boolean = false
    }
}
