package com.yandex.bank.feature.transfer.api

/** Told how a transfer ended: sent, still pending, or failed. */
fun interface TransfersResultReceiver {
    fun notifyResult(result: Result)

    enum class Result { SUCCESS, PENDING, FAIL }
}
