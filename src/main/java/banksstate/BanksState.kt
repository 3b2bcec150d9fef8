/*
 * Gives short internal names to the transfer feature's bank-list presentation types.
 */
package banksstate

internal typealias BanksState = com.yandex.bank.feature.transfer.internal.screens.banks.presentation.BanksState
internal typealias BanksEffect = com.yandex.bank.feature.transfer.internal.screens.banks.presentation.BanksViewState
