/*
 * Builds the checkable list of tip sums and handles the choice of one. On creation it keeps the
 * positive preset sums and adds an entry for a stored sum that has none. It then publishes a zero
 * entry, the presets and an optional custom entry, with the stored sum checked. A sum can be
 * chosen directly or arrive under KEY_RESULT_TIPS. Either way it is rechecked in the list, saved,
 * sent back through the router, and the screen closes.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.tipschooser

import recycler.ListItem
import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import formatting.formatAmount
import items.CheckableTipItem
import navigation.Router
import tips.TipsStorage
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.models.data.Currency
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.models.data.Tips
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R

internal class TipsSumChooserViewModel(
    val router: Router,
    val tipsSettings: PaymentCheckout.TipsSettings,
    private val contextProvider: ContextProvider,
    private val storage: TipsStorage,
) : BaseViewModel() {

    /**
     * Holds the positive presets plus any sums added by ensureTipForSum, sorted by value after
     * each addition.
     */
    private val tipsList = mutableListOf<Tips>()

    val tipsLiveData = MutableLiveData<List<ListItem>>()

    private var cancellable: ResultListenerHandler? = null

    init {
        subscribeToResults()
        // Presets with a null or non-positive value, such as 0.0 or -10.0, are dropped because the
        // zero entry is added separately below.
        tipsSettings.items
            ?.filter { (it.value ?: .0) > .0 }
            .also { tipsList.addAll(it.orEmpty()) }
        // A stored sum that matches no preset gets its own entry, so the list can show it as
        // checked.
        if (storage.readSum() > 0) {
            tipsList.firstOrNull { it.value == storage.readSum() }
                ?: ensureTipForSum(storage.readSum())
        }

        fun List<Tips>.toCheckable(): List<CheckableTipItem> = map {
            CheckableTipItem(
                tips = it,
                isChecked = storage.readSum() == it.value,
            )
        }

        val currentList = mutableListOf<ListItem>().apply {
            // The zero entry always comes first and is checked only when the stored sum is exactly
            // 0.0.
            add(
                CheckableTipItem(
                    tips = Tips(
                        title = contextProvider.getString(R.string.tanker_tips_value_empty),
                        value = .0,
                    ),
                    isChecked = storage.readSum() == .0,
                ),
            )
            addAll(tipsList.toCheckable())
            // The custom entry is added only when custom is exactly true, so null counts as false.
            if (tipsSettings.custom == true) {
                add(
                    CheckableTipItem(
                        tips = Tips(contextProvider.getString(R.string.tanker_tips_value_custom)),
                    ),
                )
            }
        }
        tipsLiveData.value = currentList
    }

    override fun onCleared() {
        cancellable?.dispose()
        super.onCleared()
    }

    // Adds an option for a sum that is not among the known tips, keeping the list sorted by value.
    fun ensureTipForSum(sum: Double) {
        tipsList.firstOrNull { it.value == sum }
            ?: run {
                tipsList.add(
                    Tips(sum.formatAmount(Currency.RusRuble.symbol), sum),
                )
                // A single item needs no sorting.
                if (tipsList.size > 1) {
                    tipsList.sortWith(TipsSumComparator())
                }
            }
    }

    fun selectTips(tips: Tips?) {
        // A null, zero or negative value becomes 0.0, so a tip of -5.0 checks the zero entry.
        val sum = tips?.value
            ?.let { if (it > .0) it else null }
            ?: .0
        ensureTipForSum(sum)
        // Only CheckableTipItem entries are kept, and an item is checked only when its value
        // equals the sum.
        tipsLiveData.value?.let { items ->
            tipsLiveData.value = items
                .filterIsInstance<CheckableTipItem>()
                .map { it.copy(isChecked = it.tips.value == sum) }
        }
        // The sum is saved before the result is sent, so readSum returns it from then on.
        storage.saveSum(sum)
        router.sendResult("RESULT_SUM_SELECTED", sum)
        router.exit()
    }

    /** The custom sum comes back from the value input under KEY_RESULT_TIPS: listen for it before it opens. */
    fun onCustomTipsRequested() = subscribeToResults()

    fun subscribeToResults() {
        // Disposing the previous handler first leaves exactly one listener. A result that is not a
        // Tips is passed on as null, which selects 0.0.
        cancellable?.dispose()
        cancellable = router.setResultListener("KEY_RESULT_TIPS") { result ->
            selectTips(result as? Tips)
        }
    }

    private class TipsSumComparator : Comparator<Tips> {

        override fun compare(o1: Tips, o2: Tips): Int {
            // compareValues orders a null value before any number.
            return compareValues(o1.value, o2.value)
        }
    }

}
