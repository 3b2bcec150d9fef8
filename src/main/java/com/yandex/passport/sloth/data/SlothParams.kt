package com.yandex.passport.sloth.data

import android.os.Bundle
import android.os.Parcelable
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportUid
import com.yandex.passport.common.properties.CommonWebProperties
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * What a web sign-in session opens: [variant] says which flow, [environment] whose pages, and
 * [webProperties] how the web view behaves.
 */
@Parcelize
data class SlothParams(
    val variant: SlothVariant,
    val environment: KPassportEnvironment = KPassportEnvironment.PRODUCTION,
    val webProperties: CommonWebProperties? = null,
) : Parcelable {
    fun toBundle() = Bundle().apply { putParcelable(KEY, this@SlothParams) }

    companion object {
        private const val KEY = "passport-sloth-params"

        fun from(bundle: Bundle): SlothParams = bundle.apply { classLoader = SlothParams::class.java.classLoader }
            .getParcelable(KEY) ?: error("no sloth params in $bundle")
    }
}

enum class SlothRegistrationType { Nothing, Portal, Neophonish }

/** The web flows; [mode] is the flow's name in the page's address and in analytics. */
sealed class SlothVariant(val mode: String) : Parcelable {
    @Parcelize object Login : SlothVariant("login")
    @Parcelize open class Relogin(val uid: @RawValue PassportUid?) : SlothVariant("relogin")
    /** Signing in again to an account that was deleted: a relogin that the host finishes itself. */
    @Parcelize class DeletedAccount(val passportUid: @RawValue PassportUid) : Relogin(passportUid)
    @Parcelize object Restore : SlothVariant("restore")
    @Parcelize object Social : SlothVariant("social")
    @Parcelize object Phonish : SlothVariant("phonish")
    @Parcelize object Ext : SlothVariant("ext")
    @Parcelize object Unknown : SlothVariant("unknown")
    @Parcelize class Register(private val type: SlothRegistrationType) : SlothVariant("register") {
        fun registrationType() = type
    }
    /** A page of the signed-in account [uid] at [url] (the account upgrade), in [theme]. */
    @Parcelize class Account(val url: String, val uid: @RawValue PassportUid, val theme: SlothTheme) : SlothVariant("account")
    /** The menu of the signed-in account [uid], in [theme]. */
    @Parcelize class UserMenu(val uid: @RawValue PassportUid, val theme: SlothTheme) : SlothVariant("user_menu")
    /** The web card of the signed-in account [uid], whose page may begin a change of its password. */
    @Parcelize class ChangePassword(val uid: @RawValue PassportUid) : SlothVariant("change_password")
}

enum class SlothTheme { LIGHT, DARK, FOLLOW_SYSTEM }
