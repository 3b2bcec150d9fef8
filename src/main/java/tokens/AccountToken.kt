package tokens

import com.yandex.plus.core.account.UserState

/** The signed-in user's OAuth token; null when signed out. */
fun accountToken(state: UserState): String? = state.tokenOrNull()
