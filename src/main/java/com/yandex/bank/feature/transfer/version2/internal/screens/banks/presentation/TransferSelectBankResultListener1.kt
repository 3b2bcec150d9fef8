/*
 * Result listener that does nothing when invoked; a single shared instance.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation

internal object TransferSelectBankResultListener1 : () -> Unit {
    override fun invoke() = Unit
}
