/*
 * Offers a list of tip amounts built from the checkout's tips settings and keeps the chosen sum in
 * TipsStorage. On construction it subscribes to a router result, keeps the preset tips that have a
 * positive value, and adds the stored sum as an extra choice when no preset matches it. It then
 * builds the rows: a zero-value row labelled from tanker_tips_value_empty comes first, then the
 * presets, then a custom row if one is allowed. selectTips re-marks the rows, stores the sum,
 * sends it as a router result and navigates to PayingNavigation. The router subscription is
 * cancelled in onCleared.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.tipschooser

import adapter.TipsListItem
import androidx.lifecycle.x
import formatting.compareSums
import formatting.formatSum
import items.TipsItem
import navigation.PayingNavigation
import navigation.Router
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.models.data.Currency
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.models.data.Tips
import ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.checkout.TipsResultCallback
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import storage.TipsStorage
import subscription.Subscription

internal class TipsSumChooserViewModel(
    private val router: Router,
    private val tipsSettings: PaymentCheckout.TipsSettings,
    private val contextProvider: ContextProvider,
    private val storage: TipsStorage
) : BaseViewModel() {

    val tipsLiveData = x<List<TipsListItem>>()
    private val tipsList = mutableListOf<Tips>()

    private var resultSubscription: Subscription? = null

    init {
        subscribeToResult()
        // Null and non-positive values are dropped, so presets of 0, 50 and null leave only the 50
        // entry.
        tipsSettings.items?.filter { (it.value ?: 0.0) > 0 }?.let { tipsList.addAll(it) }
        // A stored sum of zero adds nothing here, because the zero row built below already stands
        // for it.
        if (storage.selectedSum > 0) {
            if (tipsList.find { it.value == storage.selectedSum } == null) {
                addTipIfAbsent(storage.selectedSum)
            }
        }
        tipsLiveData.l(mutableListOf<TipsListItem>().apply {
            tipsList.map {
                // A row is checked only when its value equals the stored sum exactly, since this
                // is plain Double equality.
                TipsItem(it, storage.selectedSum == it.value)
            }.let { items ->
                add(
                    TipsItem(
                        Tips(
                            contextProvider.getString(R.string.tanker_tips_value_empty),
                            0.0
                        ),
                        storage.selectedSum == 0.0
                    )
                )
                // The zero row is added before the presets, so it always stays at the top, above
                // the order that the sort gives the presets.
                addAll(items)
            }
            // A null custom flag counts as off, the same as false.
            if (tipsSettings.custom == true) {
                add(
                    TipsItem(
                        Tips(contextProvider.getString(R.string.tanker_tips_value_custom))
                    )
                )
            }
        })
    }

    override fun onCleared() {
        resultSubscription?.cancel()
        super.onCleared()
    }

    /**
     * Adds a tip whose label is the sum formatted with the ruble symbol, then re-sorts the list
     * with compareSums. A single entry needs no sort.
     */
    private fun addTipIfAbsent(sum: Double) {
        if (tipsList.find { it.value == sum } == null) {
            tipsList.add(
                Tips(
                    sum.formatSum(Currency.RusRuble.symbol),
                    sum
                )
            )
            if (tipsList.size > 1) {
                tipsList.sortWith(TipsComparator())
            }
        }
    }

    fun selectTips(tips: Tips?) {
        // A null tip, a null value and a non-positive value all become 0.0. For example, a tip of
        // 150.0 gives 150.0 and a tip of -5.0 gives 0.0.
        var tipsSum = 0.0
        if ((tips?.value ?: 0.0) > 0) {
            tipsSum = tips!!.value!!
        }
        addTipIfAbsent(tipsSum)
        tipsLiveData.d()?.let { oldList ->
            val list = oldList.filterIsInstance<TipsItem>()
                .map {
                    // Each existing TipsItem row is copied with the same tips and viewType. It is
                    // checked only where its value equals tipsSum, so at most the matching rows
                    // light up.
                    TipsItem(
                        tips = it.tips,
                        checked = it.tips.value == tipsSum,
                        viewType = it.viewType
                    )
                }
            tipsLiveData.l(list)
        }
        // The sum is stored before the result is sent and before navigation, so later readers of
        // the storage see the new choice.
        storage.selectedSum = tipsSum
        router.sendResult("RESULT_SUM_SELECTED", tipsSum)
        router.navigate(PayingNavigation(null))
    }

    private fun subscribeToResult() {
        // Any earlier subscription is cancelled before it is replaced, so repeated calls never
        // leave two listeners on the same key.
        resultSubscription?.cancel()
        resultSubscription = router.listenResult("KEY_RESULT_TIPS", TipsResultCallback(this, 1))
    }

    private class TipsComparator : Comparator<Tips> {
        override fun compare(o1: Tips, o2: Tips) = compareSums(o1.value, o2.value)
    }

}
