package errors

import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayUnexpectedException

/** A pay SDK failure as it is; anything else as an unexpected one. */
internal fun Throwable.toPlusPayException(): PlusPayException = this as? PlusPayException ?: PlusPayUnexpectedException(this)
