/*
 * Returns a copy of the given BanksContent with only its filterText replaced by the value given to
 * the constructor.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation

import state.BanksContent

internal class OnFilterInputLambda(private val filterText: String?) : (BanksContent) -> BanksContent {

    override fun invoke(banksContent: BanksContent): BanksContent {
        return banksContent.copy(
            filterText = filterText
        )
    }
}
