package account

import kotlinx.coroutines.flow.StateFlow

/** The uid of the account the host is signed in with, null while there is none. */
fun interface YandexUidProvider {
    fun yandexUidState(): StateFlow<Long?>
}
