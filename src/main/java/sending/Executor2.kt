package sending

import com.yandex.messaging.internal.entities.ShortMessageInfo

/** Hears the server's answer to a posted message: where it placed it, or the failure's code. */
interface Executor2 {
    fun onResponse(shortMessageInfo: ShortMessageInfo?)

    fun onFailure(code: Int)
}
