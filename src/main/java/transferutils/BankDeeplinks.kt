package transferutils

import android.net.Uri

/** What a bank row's link names: a bank to check the receiver at, or none the transfer knows (the list of all banks). */
sealed interface DeeplinkResult {
    data class Bank(val bankId: String) : DeeplinkResult
    object Unrecognized : DeeplinkResult
}

/** Reads a bank row's link: its bank_id names the bank; a link of another scheme than the SDK's is left to the resolver (null). */
class DeeplinkParser {
    fun parse(link: String): DeeplinkResult? = Uri.parse(link).takeIf { it.scheme == "bank" }?.let { uri ->
        uri.getQueryParameter("bank_id")?.let(DeeplinkResult::Bank) ?: DeeplinkResult.Unrecognized
    }
}
