/*
 * Result listener that does nothing when invoked; a single shared instance.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation

internal object TransferRequisiteResultListener1 : () -> Unit {
    override fun invoke() = Unit
}
