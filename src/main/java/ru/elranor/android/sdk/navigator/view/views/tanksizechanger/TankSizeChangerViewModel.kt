/*
 * Holds the tank size the user picks for a full-tank order and the price disclaimer shown with it,
 * both exposed as LiveData. The size starts from the settings storage. It then changes by one step
 * on plus or minus clicks, repeatedly while a button is held, or to a value typed in a dialog
 * whose result comes back through the router under RESULT_KEY. Every path ends in changeTankSize,
 * which keeps the size inside the order range and refreshes the disclaimer. Hold handling needs a
 * matching onUnHold, which stops the repeating job.
 */
package ru.elranor.android.sdk.navigator.view.views.tanksizechanger

import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import providers.ContextProvider
import format.formatWithCurrency as asMoney
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import navigation.Router
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.view.navigation.ValueInputDialogScreen
import ru.elranor.android.sdk.navigator.view.views.valueinput.ValueInputArguments
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R

internal class TankSizeChangerViewModel(
    val router: Router,
    private val contextProvider: ContextProvider,
    val prefStorage: SettingsPreferenceStorage,
    val args: TankSizeChangerArguments
) : BaseViewModel() {

    val tankSize = MutableLiveData<Double>()
    val disclaimer = MutableLiveData<String>()
    private var resultSubscription: ResultListenerHandler? = null
    private var repeatJob: Job? = null

    init {
        subscribeToSizeResult()
        val _size = prefStorage.getFullTankSize(args.userOrder.fullTank)
        tankSize.value = _size
        updateDisclaimer(_size)
    }

    override fun onCleared() {
        resultSubscription?.dispose()
        super.onCleared()
    }

    fun updateDisclaimer(size: Double) {
        // A fuel price of zero or below yields no sum, so the empty disclaimer variant is shown
        // instead of a priced one; e.g. price 50 and size 40 put 2000, formatted with the currency
        // symbol, into the %sum% placeholder.
        val _fuelSum = args.fuelPrice.takeIf { it > 0 }?.let {
            (it * size).asMoney(args.currencySymbol)
        }
        disclaimer.value = _fuelSum?.let {
            contextProvider.getString(R.string.tanker_full_tank_disclaimer)
                .replace("%sum%", it, false)
        } ?: contextProvider.getString(R.string.tanker_full_tank_disclaimer_empty)
    }

    fun changeTankSize(delta: Double) {
        tankSize.value?.let {
            val _min = args.orderRangeItem.min
            val _max = args.orderRangeItem.max
            // Out-of-range steps are dropped, not clamped: with max 60, step 5 and size 58, a plus
            // leaves 58. Nothing happens while tankSize is unset.
            if (it + delta in _min.._max) {
                (it + delta).also { size ->
                    tankSize.value = size
                    updateDisclaimer(size)
                }
            }
        }
    }


    fun openSizeInput() {
        subscribeToSizeResult()
        with(args.orderRangeItem) {
            router.navigateTo(
                ValueInputDialogScreen(
                    ValueInputArguments(min, max, null),
                    RESULT_KEY
                )
            )
        }
    }

    fun onPlusClick() = changeTankSize(args.orderRangeItem.step)

    fun onMinusClick() = changeTankSize(-args.orderRangeItem.step)

    fun onPlusHold() = startRepeatJobWithDelay(TankSizeChangerViewModelOnPlusHold(this))

    fun onMinusHold() = startRepeatJobWithDelay(TankSizeChangerViewModelOnMinusHold(this))

    fun onUnHold() {
        repeatJob?.cancel()
    }

    fun onEditClick() = openSizeInput()

    // Runs the action every 100 ms until the coroutine is cancelled or the action fails.
    fun startRepeatJobWithDelay(job: () -> Unit) {
        // Cancelling the previous job keeps one repeating action at a time; runCatching absorbs
        // the cancellation raised inside delay, and any failure of the action ends the loop.
        repeatJob?.cancel()
        repeatJob = viewModelScope.launch {
            runCatching {
                do {
                    job.invoke()
                    delay(100)
                } while (isActive)
            }
        }
    }

    internal fun subscribeToSizeResult() {
        resultSubscription?.dispose()
        resultSubscription = router.setResultListener(RESULT_KEY) {
            // The delta is the typed value minus the current one, so the size becomes the typed
            // value only if it lies in the order range; e.g. current 40 and typed 25 give a delta
            // of -15 and a size of 25.
            changeTankSize((it as Double) - tankSize.value!!)
        }
    }

    class TankSizeChangerViewModelFactory(
        val router: Router,
        val contextProvider: ContextProvider,
        val prefStorage: SettingsPreferenceStorage,
        val args: TankSizeChangerArguments
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T = TankSizeChangerViewModel(
            router = router,
            contextProvider = contextProvider,
            prefStorage = prefStorage,
            args = args
        ) as T
    }

    companion object {
        const val RESULT_KEY = "KEY_RESULT_TANK_SIZE_CHANGED"
    }
}
