package extensions

import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.resolve

/** A promise already settled with this value. */
fun <T> T.toPromise(): Promise<T> = resolve(this)
