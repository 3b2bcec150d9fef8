package entitystatus

import com.yandex.bank.core.utils.text.Text

/** A server's answer that it either did ([Success], with its [Success.data]) or refused with its own texts ([Failure]). */
sealed interface EntityWithStatus<out T> {
    data class Success<T>(val data: T) : EntityWithStatus<T>
    data class Failure(val title: Text?, val description: Text?) : EntityWithStatus<Nothing>
}
