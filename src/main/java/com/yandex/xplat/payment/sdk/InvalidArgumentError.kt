package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.YSError

/** A value given to the payment core that it cannot take. */
class InvalidArgumentError(message: String) : YSError(message, null)
