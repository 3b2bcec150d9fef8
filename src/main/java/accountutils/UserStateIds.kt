package accountutils

import com.yandex.plus.core.account.UserState

/** The signed-in user's id, null when signed out. */
val UserState.uuidOrNull: String?
    get() = uid
