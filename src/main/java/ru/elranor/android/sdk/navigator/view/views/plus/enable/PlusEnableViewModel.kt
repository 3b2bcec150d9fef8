/*
 * Holds the state behind PlusEnableView and starts enable or disable requests for the Plus payment
 * option through WalletService. publishResponse passes a server response to the view, and
 * onItemClick launches setPlusEnabled, which updates the same LiveData values.
 */
package ru.elranor.android.sdk.navigator.view.views.plus.enable

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.models.data.PlusResponse
import ru.elranor.android.sdk.navigator.services.wallet.WalletService
import ru.elranor.viewmodel.ViewScreenViewModel

class PlusEnableViewModel internal constructor(
    internal val walletService: WalletService,
) : ViewScreenViewModel() {

    internal val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    internal val switchState: MutableLiveData<Boolean> = MutableLiveData()
    val responseLiveData: MutableLiveData<PlusResponse> = MutableLiveData()
    internal val successEvent: MutableLiveData<Unit?> = MutableLiveData()

    /**
     * When this is false, publishResponse leaves the switch disabled and unchecked whatever the
     * response says.
     */
    var isPaymentEnabled: Boolean = true
    internal var lastResponse: PlusResponse? = null

    fun onItemClick(isChecked: Boolean) {
        // Does nothing until lastResponse holds a payment with a non-null id.
        lastResponse?.payment?.let {
            val accountId = it.id ?: return@let
            launch { setPlusEnabled(accountId, isChecked, it) }
        }
    }

    fun publishResponse(response: PlusResponse) {
        responseLiveData.value = response
        loadingState.value = isPaymentEnabled
        // For example, isPaymentEnabled true with payment.enable null gives false.
        switchState.value = (isPaymentEnabled && response.payment?.enable == true)
    }

}
