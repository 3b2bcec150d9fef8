package polling

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.common.entities.ApplicationButton

/** Where a polled operation stands. */
sealed interface PollingResult<out T> {
    /** Still under way. */
    object Idle : PollingResult<Nothing>

    /** Still under way, with what the server says of it. */
    data class Processing(val title: Text, val description: Text, val supportUrl: String?) : PollingResult<Nothing>

    data class Success<T>(val value: T?) : PollingResult<T>

    /** The server refused it: what to tell the user. */
    data class Failed(
        val title: Text,
        val message: Text,
        val errorSupportUrl: String?,
        val themes: Any? = null,
        val buttons: List<ApplicationButton> = emptyList()
    ) : PollingResult<Nothing>

    /** The status could not be had. */
    data class Error(val throwable: Throwable) : PollingResult<Nothing>

    data class Cancelled(val throwable: Throwable? = null) : PollingResult<Nothing>

    /** No final status came in time. */
    data class Timeout(val throwable: Throwable? = null) : PollingResult<Nothing>
}

/** Whether polling ends with [result]; [config] is the poller's. */
@Suppress("UNUSED_PARAMETER")
fun isFinal(result: PollingResult<*>, config: PollerConfig): Boolean = result !is PollingResult.Idle && result !is PollingResult.Processing
