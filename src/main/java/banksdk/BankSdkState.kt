package banksdk

import com.yandex.bank.core.common.domain.entities.MoneyEntity

/**
 * What the host sees of the SDK: its balance once loaded.
 */
sealed interface BankSdkState {

    object NotInitialized : BankSdkState

    object Loading : BankSdkState

    data class Loaded(val balance: MoneyEntity?) : BankSdkState

    data class Failed(val error: Throwable) : BankSdkState
}
