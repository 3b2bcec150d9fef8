package interactor

import ru.elranor.android.sdk.navigator.data.local.auth.AuthProvider

/** What the charity page needs from the SDK: the signed-in account whose token opens it. */
class CharityInteractor(val authProvider: AuthProvider)
