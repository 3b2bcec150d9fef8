package profile

import com.yandex.plus.core.account.UserState

/** The signed-in user's avatar, null when signed out or when the host gave none. */
fun UserState.avatarUrl(): String? = (this as? UserState.Authorized)?.avatarUrl
