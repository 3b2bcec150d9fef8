/*
 * Loads the payer's payment methods off the main thread and publishes a filtered list as screen
 * state. Each list put into methodsLiveData reaches the observer, which copies it into methods and
 * calls updateState. updateState keeps only the PaymentMethod entries the filter allows and
 * appends SBP when the filter offers it. The observer is attached forever in init, so onCleared
 * must remove it.
 */
package com.yandex.payment.sdk.ui.preselect.select

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.core.data.PaymentMethodsFilter
import com.yandex.payment.sdk.core.impl.InternalPaymentApi
import kotlin.jvm.internal.Lambda

/** The preselect screen's state: the payer's methods that the filter lets through, or the load's error. */
internal class PreselectViewModel(
    private val api: InternalPaymentApi,
    private val filter: PaymentMethodsFilter,
) : ViewModel() {

    sealed class State {
        object Loading : State()
        data class Methods(val methods: List<PaymentMethod>) : State()
        data class Error(val error: PaymentKitError) : State()
    }

    val stateLiveData = MutableLiveData<State>(State.Loading)
    val methodsLiveData = MutableLiveData<List<PaymentMethod>>()
    var methods: List<Any?> = emptyList()

    private val methodsObserver = Observer<List<PaymentMethod>>(PreselectViewModelInit1(this)::invoke)

    init {
        methodsLiveData.observeForever(methodsObserver)
    }

    fun loadAvailableMethods() {
        // This is set on the calling thread before the worker starts, so the screen shows loading
        // at once; LiveData.setValue must run on the main thread.
        stateLiveData.value = State.Loading
        Thread {
            val result = try {
                LoadResult.Success(api.paymentMethods())
            } catch (e: Throwable) {
                LoadResult.Error(PaymentKitError.from(e))
            }
            // The result goes back through the main looper, since the worker thread may not set
            // LiveData values directly.
            Handler(Looper.getMainLooper()).post(PreselectViewModelLoadAvailableMethods11(result, this))
        }.start()
    }

    fun updateState() {
        // For methods [Card, YandexBank] with stored cards off and SBP on, the state becomes
        // [YandexBank, Sbp].
        val offered = methods.filterIsInstance<PaymentMethod>()
            .filter { it !is PaymentMethod.YandexBank || filter.isYandexBankAccountAvailable }
            .filter { it !is PaymentMethod.Card || filter.isStoredCardAvailable } +
            listOfNotNull(PaymentMethod.Sbp.takeIf { filter.isSBPAvailable })
        stateLiveData.value = State.Methods(offered)
    }

    override fun onCleared() {
        methodsLiveData.removeObserver(methodsObserver)
    }
}

internal class PreselectViewModelInit1(
    private val viewModel: PreselectViewModel
) : Lambda<Unit>(1), Function1<List<*>, Unit> {
    override fun invoke(it: List<*>) {
        val m = viewModel

        val result = ArrayList(it)

        m.methods = result
        m.updateState()
    }
}
