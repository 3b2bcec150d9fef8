package util

import com.yandex.messaging.Cancelable
import disposable.Disposable

object DisposableUtils {
    /** A disposable that cancels [cancelable]; none for none. */
    fun toDisposable(cancelable: Cancelable?): Disposable? = cancelable?.let { Disposable { it.cancel() } }
}
