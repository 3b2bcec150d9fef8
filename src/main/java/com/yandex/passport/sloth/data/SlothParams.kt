package com.yandex.passport.sloth.data

import com.yandex.passport.api.PassportUid

/** What a web sign-in session opens: [variant] says which flow. */
data class SlothParams(val variant: SlothVariant)

enum class SlothRegistrationType { Nothing, Portal, Neophonish }

/** The web flows; [mode] is the flow's name in the page's address and in analytics. */
sealed class SlothVariant(val mode: String) {
    object Login : SlothVariant("login")
    open class Relogin(val uid: PassportUid?) : SlothVariant("relogin")
    /** Signing in again to an account that was deleted: a relogin that the host finishes itself. */
    class DeletedAccount(val passportUid: PassportUid) : Relogin(passportUid)
    object Restore : SlothVariant("restore")
    object Social : SlothVariant("social")
    object Phonish : SlothVariant("phonish")
    object Ext : SlothVariant("ext")
    object Unknown : SlothVariant("unknown")
    class Register(private val type: SlothRegistrationType) : SlothVariant("register") {
        fun registrationType() = type
    }
}
