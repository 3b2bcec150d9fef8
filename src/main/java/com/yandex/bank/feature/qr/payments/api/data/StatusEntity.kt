package com.yandex.bank.feature.qr.payments.api.data

/** Where the server is with a scanned code. */
enum class StatusEntity { SUCCESS, FAILED, PROCESSING }
