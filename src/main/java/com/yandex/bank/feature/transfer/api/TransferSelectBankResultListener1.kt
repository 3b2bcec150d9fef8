/*
 * Declares a private function object whose invoke does nothing.
 */
package com.yandex.bank.feature.transfer.api

private object TransferSelectBankResultListener1 : () -> Unit {
    override fun invoke() {
    }
}
