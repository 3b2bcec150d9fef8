/*
 * Carries a sign-in flow's settings from the public API through Android intents. The builder
 * collects them, the two from functions convert them, and toBundle and fromBundle move them under
 * KEY. Parceling is written by hand, so writeToParcel and CREATOR must handle the same five fields
 * in the same order: filter, theme name, selected uid, source, bind-phone properties.
 */
package com.yandex.passport.internal.properties

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.PassportFilter
import com.yandex.passport.api.PassportLoginProperties
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.util.ClassLoaderUtil

data class LoginProperties(
    override val filter: Filter,
    override val theme: PassportTheme,
    override val selectedUid: Uid?,
    override val source: String?,
    /** Set where the flow binds a phone to an account rather than signs one in. */
    val bindPhoneProperties: BindPhoneProperties? = null,
) : PassportLoginProperties, Parcelable {

    /** No builder sets them yet: the defaults. */
    val visualProperties get() = VisualProperties()

    /** The names and phone another application already knows for the user; none is handed in here. */
    val turboAuthParams: TurboAuthParams? get() = null

    /** The account types the sign-in asks for. */
    val accountTypes: Filter get() = filter

    fun toBundle() = Bundle().apply { putParcelable(KEY, this@LoginProperties) }

    override fun describeContents() = 0

    /**
     * createFromParcel reads in exactly this order. A field added or moved here must be added or
     * moved there too, or every later field is read from the wrong place in the parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        filter.writeToParcel(dest, flags)
        // The theme is written as its enum name and read back with PassportTheme.valueOf, which
        // throws IllegalArgumentException for a name the enum no longer has.
        dest.writeString(theme.name)
        dest.writeParcelable(selectedUid, flags)
        dest.writeString(source)
        dest.writeParcelable(bindPhoneProperties, flags)
    }

    class Builder : PassportLoginProperties.Builder {
        internal var filter: PassportFilter? = null
        internal var theme = PassportTheme.FOLLOW_SYSTEM
        internal var uid: PassportUid? = null
        internal var source: String? = null

        override fun setFilter(filter: PassportFilter) = apply { this.filter = filter }
        override fun setTheme(theme: PassportTheme) = apply { this.theme = theme }
        override fun setUid(uid: PassportUid?) = apply { this.uid = uid }
        override fun setSource(source: String?) = apply { this.source = source }

        /** The relogin properties of the sign-in; these properties carry none, so none is all that may be set. */
        @Suppress("UNUSED_PARAMETER")
        fun isRelogin(properties: Nothing?) = apply {}
    }

    companion object {
        const val KEY = "passport-login-properties"

        /**
         * Throws IllegalStateException if setFilter was never called. The uid is converted only
         * when one was set, and bindPhoneProperties stays null because the builder cannot set it.
         */
        fun from(builder: Builder) = LoginProperties(
            Filter.from(checkNotNull(builder.filter) { "You must set filter" }),
            builder.theme,
            builder.uid?.let { Uid.from(it) },
            builder.source,
        )

        /**
         * Returns an instance of this class unchanged, keeping its bindPhoneProperties. Any other
         * implementation is rebuilt without them.
         */
        fun from(properties: PassportLoginProperties) = properties as? LoginProperties ?: LoginProperties(
            Filter.from(properties.filter), properties.theme, properties.selectedUid?.let { Uid.from(it) }, properties.source,
        )

        fun fromBundle(bundle: Bundle): LoginProperties {
            // Sets the class loader before getParcelable, because unparcelling needs it to find
            // LoginProperties and the classes it holds.
            bundle.classLoader = ClassLoaderUtil.getClassLoader()
            return checkNotNull(bundle.getParcelable(KEY)) { "Bundle has no LoginProperties" }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<LoginProperties> {
            // The theme is read with readString()!!, which throws only on a null string.
            // writeToParcel always writes a name there, because theme is non-null.
            override fun createFromParcel(source: Parcel) = LoginProperties(
                Filter.CREATOR.createFromParcel(source),
                PassportTheme.valueOf(source.readString()!!),
                source.readParcelable(Uid::class.java.classLoader),
                source.readString(),
                source.readParcelable(BindPhoneProperties::class.java.classLoader),
            )
            override fun newArray(size: Int) = arrayOfNulls<LoginProperties>(size)
        }
    }
}
