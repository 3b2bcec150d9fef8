/*
 * Decides which accounts pass a filter: an account must live in the required primary environment
 * or the optional secondary one, and an empty type set lets any account type through. Builder
 * collects these values from the public API, and build() fails unless a primary environment was
 * set. from() turns any PassportFilter into this class. The parcel form writes the primary
 * environment, then the secondary one or 0, then the type names, and CREATOR reads them back in
 * that same order.
 */
package com.yandex.passport.internal.entities

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportEnvironment
import com.yandex.passport.api.PassportFilter
import com.yandex.passport.internal.Environment

/**
 * Equality compares both environments and the type set. With an empty set, accepts and contains
 * let every type through, while includes lets none through.
 */
data class Filter(
    override val primaryEnvironment: Environment,
    override val secondaryEnvironment: Environment?,
    override val includeAccountTypes: Set<PassportAccountType>,
) : PassportFilter, Parcelable {

    /** An account passes when it lives in one of the two environments and, if types are given, is of one of them. */
    fun accepts(uid: Uid, type: PassportAccountType): Boolean =
        (uid.environment == primaryEnvironment || uid.environment == secondaryEnvironment) &&
            (includeAccountTypes.isEmpty() || type in includeAccountTypes)

    /** The filter names [type] among the account types it asks for. */
    fun includes(type: PassportAccountType) = type in includeAccountTypes

    /** Accounts of [type] pass the filter: it names no types, or names [type]. */
    fun contains(type: PassportAccountType) = includeAccountTypes.isEmpty() || includes(type)

    override fun describeContents() = 0

    /**
     * The write order must match createFromParcel: primary environment integer, secondary
     * environment integer with 0 for none, then the list of type names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(primaryEnvironment.integer)
        dest.writeInt(secondaryEnvironment?.integer ?: 0)
        dest.writeStringList(includeAccountTypes.map { it.name })
    }

    /**
     * Mutable builder whose setters each return the builder itself, so calls can be chained.
     */
    class Builder : PassportFilter.Builder {
        private var primary: Environment? = null
        private var secondary: Environment? = null
        /**
         * LinkedHashSet keeps the order types were first added and drops repeats, so including the
         * same type twice stores it once.
         */
        private val types = LinkedHashSet<PassportAccountType>()

        override fun setPrimaryEnvironment(environment: PassportEnvironment) = apply { primary = Environment.from(environment) }
        override fun setSecondaryEnvironment(environment: PassportEnvironment?) =
            apply { secondary = environment?.let { Environment.from(it) } }
        /**
         * Adds to any types already given rather than replacing them.
         */
        override fun includeAccountTypes(vararg types: PassportAccountType) = apply { this.types += types }

        /**
         * Reads and writes the same primary slot as setPrimaryEnvironment. It reads null until a
         * primary is set, and setting null clears the slot.
         */
        var environment: KPassportEnvironment?
            get() = primary?.let { KPassportEnvironment.from(it) }
            set(value) {
                primary = value?.let { Environment.from(it.passportEnvironment) }
            }

        /** Asks for accounts of [type]. */
        fun setPrimaryType(type: PassportAccountType) = includeAccountTypes(type)
        /**
         * checkNotNull throws IllegalStateException with this message when no primary environment
         * was set. toSet() copies the types, so later builder calls leave the built filter
         * unchanged.
         */
        override fun build(): Filter =
            Filter(checkNotNull(primary) { "You must set primary environment" }, secondary, types.toSet())
    }

    companion object {
        /**
         * A Filter is returned as it is; any other PassportFilter has its environments converted
         * to Environment and keeps its own type set.
         */
        fun from(filter: PassportFilter): Filter = filter as? Filter ?: Filter(
            Environment.from(filter.primaryEnvironment),
            filter.secondaryEnvironment?.let { Environment.from(it) },
            filter.includeAccountTypes,
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<Filter> {
            // Reads fields in the order writeToParcel wrote them. A secondary of 0 becomes null,
            // and each type name goes back through valueOf, so an unknown name or a missing list
            // makes the read throw.
            override fun createFromParcel(source: Parcel) = Filter(
                Environment.from(source.readInt()),
                source.readInt().takeIf { it != 0 }?.let { Environment.from(it) },
                source.createStringArrayList()!!.map { PassportAccountType.valueOf(it) }.toSet(),
            )
            override fun newArray(size: Int) = arrayOfNulls<Filter>(size)
        }
    }
}
