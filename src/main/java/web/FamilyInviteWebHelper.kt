package web

import account.AccountFlowHolder

/** Opens the backend's family invite page as the signed-in user: its address as given, with the user's OAuth token. */
internal class FamilyInviteWebHelper(private val accounts: AccountFlowHolder) {

    fun buildUrl(url: String): String = url

    fun headers(): Map<String, String> =
        accounts.stateFlow.value.tokenOrNull()?.let { mapOf("Authorization" to "OAuth $it") }.orEmpty()
}
