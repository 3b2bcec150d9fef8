package bankauth

import kotlinx.coroutines.flow.StateFlow

/**
 * The host's side of the SDK's sign-in: the current account uid and a way to get its token.
 */
interface BankUserTokenLoader {

    fun requestNewToken(uid: Long, clientId: String, secretId: String): String

    fun setToken(token: String)

    /**
     * The signed-in account's uid, null when no account is signed in.
     */
    fun getTokenFlow(): StateFlow<Long?>

    /** Signs the host out with the SDK's logout: from here on no account is signed in. */
    fun logout()
}
