package cancelables

import com.yandex.messaging.Cancelable
import disposable.Disposable

/** Closing the disposable cancels the operation. */
fun Cancelable.toDisposable(): Disposable = Disposable { cancel() }
