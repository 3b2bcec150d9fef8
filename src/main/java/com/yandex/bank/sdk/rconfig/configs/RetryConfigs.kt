package com.yandex.bank.sdk.rconfig.configs

import retry.RetryConfig

/** The retry config that [retryConfigProvider] gives at the time of the call. */
internal fun toRetryConfig(retryConfigProvider: () -> RetryConfig): RetryConfig = retryConfigProvider()
