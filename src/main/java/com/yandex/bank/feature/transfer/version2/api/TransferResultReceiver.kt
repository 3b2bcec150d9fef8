package com.yandex.bank.feature.transfer.version2.api

/** Told how a transfer of version 2 ended. */
fun interface TransferResultReceiver {
    fun onResult(result: Result)

    enum class Result { SUCCESS, FAIL, PENDING }
}
