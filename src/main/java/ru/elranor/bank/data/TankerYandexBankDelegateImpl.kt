/*
 * Adapts the bank SDK to the Tanker delegate by converting balance refreshes and state updates
 * into the internal money model, and exposes card creation as a bank screen opened at its
 * card-creation entry.
 */
package ru.elranor.bank.data

import bankdelegate.TankerYandexBankDelegate
import bankscreens.YandexBankScreen
import banksdk.BankSdkState
import com.yandex.bank.sdk.api.YandexBankSdk
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import navigation.Screen
import ru.elranor.android.sdk.navigator.api.YandexBankMoneyInternal
import ru.elranor.android.sdk.navigator.api.YandexBankState
import ru.elranor.bank.api.YandexBankArguments
import ru.elranor.bank.api.YandexBankInternalScreen

class TankerYandexBankDelegateImpl : TankerYandexBankDelegate {

    override suspend fun updateBalance(): YandexBankMoneyInternal? {
        val result = YandexBankSdk.updateBalance()
        // A failed update and a successful one without a value both return null, so callers cannot
        // tell them apart.
        return result.getOrNull()?.let { moneyExternal ->
            YandexBankMoneyInternal(
                formattedAmount = moneyExternal.formattedAmount,
                currency = moneyExternal.currency,
                amount = moneyExternal.amount
            )
        }
    }

    /**
     * Builds a new screen on each call, with CreateCard in place of the default Dashboard.
     */
    override fun createCardFlow(): Screen {
        return YandexBankScreen(
            args = YandexBankArguments(
                internalScreenIntent = YandexBankInternalScreen.CreateCard
            )
        )
    }

    override fun observeStateChanges(): Flow<YandexBankState> {
        return YandexBankSdk
            .observeStateChanges()
            .map { state ->
                when (state) {
                    is BankSdkState.Loaded -> {
                        // Only Loaded maps to Normal and every other SDK state becomes Unknown; a
                        // Loaded state without a balance still gives Normal with a null balance.
                        YandexBankState.Normal(
                            balance = state.balance?.let {
                                YandexBankMoneyInternal(
                                    formattedAmount = it.formattedAmount,
                                    currency = it.currency,
                                    amount = it.amount
                                )
                            }
                        )
                    }
                    else -> YandexBankState.Unknown
                }
            }
    }
}
