package com.yandex.xplat.payment.sdk

/** Whether a failed backend request is sent once more. */
enum class NetworkServiceRetryingStrategy { noRetry, retryOnce }
