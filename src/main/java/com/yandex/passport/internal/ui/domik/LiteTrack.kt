/*
 * Holds the immutable state of a lite-account flow and can be carried in a Parcel. Changes are
 * made through copy-returning helpers, and conversions to and from AuthTrack move the flow between
 * track types. The byte order written by writeToParcel is the order that CREATOR reads back, so
 * the two must change together. The nullable enum and parcelable fields are each preceded by an
 * int flag that tells the reader whether a value follows.
 */
package com.yandex.passport.internal.ui.domik

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.network.response.AccountType
import com.yandex.passport.internal.network.response.LiteDataNecessity
import com.yandex.passport.internal.properties.LoginProperties

data class LiteTrack(
    override val properties: LoginProperties,
    override val uid: String?,
    override val login: String?,
    override val email: String?,
    override val phoneNumber: String?,
    val firstName: String?,
    val lastName: String?,
    val accountType: AccountType?,
    val dataNecessity: LiteDataNecessity?,
    val mailingEnabled: Boolean,
    val retryCount: Int,
    val maxRetries: Int,
    val extra: String?,
    val unsubscribeMailing: UnsubscribeMailingStatus,
    /** The password the user chose for the account, when the backend asks for one. */
    val password: String? = null,
    override val trackId: String? = null,
) : BaseTrack(properties, uid, login, email, phoneNumber), Parcelable {

    /**
     * Derived on each access from the login properties filter and never written to the parcel, so
     * it always follows the properties.
     */
    override val environment: Environment
        get() = properties.filter.primaryEnvironment

    /**
     * The fields are passed by position. firstName, lastName, dataNecessity, mailingEnabled, the
     * retry counters, password and trackId are not passed, so they do not survive the conversion.
     * The origin is marked as LITE_TRACK.
     */
    override fun toAuthTrack(): AuthTrack = AuthTrack(
        properties,
        uid,
        login,
        false,
        email,
        null,
        null,
        accountType,
        null,
        extra,
        AnalyticsFromValue.LITE_TRACK,
        phoneNumber,
        true,
        null,
        null,
        null,
        null,
        unsubscribeMailing,
        false,
    )

    /**
     * Returns a copy and leaves this instance unchanged. Calling it again gives an equal track.
     */
    fun withOptionEnabled(): LiteTrack = copy(
        mailingEnabled = true
    )

    /**
     * The current status is combined with value through UnsubscribeMailingStatus.plus rather than
     * being replaced by it.
     */
    fun withUnsubscribeMailing(value: UnsubscribeMailingStatus): LiteTrack = copy(
        unsubscribeMailing = unsubscribeMailing.plus(value)
    )

    /**
     * The field sequence here is the parcel format. A new field must be written and read at the
     * same position in both places, or every later read shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        properties.writeToParcel(dest, flags)
        dest.writeString(uid)
        dest.writeString(login)
        dest.writeString(email)
        dest.writeString(phoneNumber)
        dest.writeString(firstName)
        dest.writeString(lastName)
        // A null accountType writes only 0. A non-null one writes 1 and then its enum name, so the
        // reader consumes the name only when the flag is set.
        if (accountType != null) {
            dest.writeInt(1)
            dest.writeString(accountType.name)
        } else {
            dest.writeInt(0)
        }
        // Same flag scheme as accountType, but the value writes itself through its own
        // writeToParcel.
        if (dataNecessity != null) {
            dest.writeInt(1)
            dataNecessity.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }
        // Written as 1 or 0. The reader treats any nonzero value as true.
        dest.writeInt(if (mailingEnabled) 1 else 0)
        dest.writeInt(retryCount)
        dest.writeInt(maxRetries)
        dest.writeString(extra)
        // Never null, so it is written by name without a flag. On reading, valueOf throws if the
        // name is not a current constant.
        dest.writeString(unsubscribeMailing.name)
        dest.writeString(password)
        dest.writeString(trackId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LiteTrack> = object : Parcelable.Creator<LiteTrack> {
            // Named arguments are evaluated in the order they appear, so the reads run in exactly
            // the order writeToParcel wrote them.
            override fun createFromParcel(source: Parcel): LiteTrack = LiteTrack(
                properties = LoginProperties.CREATOR.createFromParcel(source),
                uid = source.readString(),
                login = source.readString(),
                email = source.readString(),
                phoneNumber = source.readString(),
                firstName = source.readString(),
                lastName = source.readString(),
                accountType = if (source.readInt() == 0) null else AccountType.valueOf(source.readString()!!),
                dataNecessity = if (source.readInt() != 0) LiteDataNecessity.CREATOR.createFromParcel(source) else null,
                mailingEnabled = source.readInt() != 0,
                retryCount = source.readInt(),
                maxRetries = source.readInt(),
                extra = source.readString(),
                unsubscribeMailing = UnsubscribeMailingStatus.valueOf(source.readString()!!),
                password = source.readString(),
                trackId = source.readString(),
            )

            override fun newArray(size: Int): Array<LiteTrack?> = arrayOfNulls(size)
        }

        /**
         * Starts a lite flow from an auth flow. The suggested email becomes the email. Names and
         * dataNecessity start as null, mailing is off, both counters are 0, and password keeps its
         * null default.
         */
        fun fromAuthTrack(authTrack: AuthTrack): LiteTrack = LiteTrack(
            properties = authTrack.properties,
            uid = authTrack.uid,
            login = authTrack.login,
            email = authTrack.suggestedEmail,
            phoneNumber = authTrack.phoneNumber,
            firstName = null,
            lastName = null,
            accountType = authTrack.accountType,
            dataNecessity = null,
            mailingEnabled = false,
            retryCount = 0,
            maxRetries = 0,
            extra = authTrack.extra,
            unsubscribeMailing = authTrack.unsubscribeMailing,
            trackId = authTrack.trackId,
        )
    }
}
