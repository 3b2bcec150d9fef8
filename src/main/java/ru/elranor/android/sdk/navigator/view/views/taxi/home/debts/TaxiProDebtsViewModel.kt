/*
 * Holds the debts given at construction as two state flows, which the fragment collects. The items
 * are mapped to view-holder models once, and the total sum is kept as given.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.home.debts

import kotlinx.coroutines.flow.MutableStateFlow
import mappers.toDebtViewHolderModels
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.viewmodel.BaseViewModel

internal class TaxiProDebtsViewModel(
    debts: Taximeter.Home.Debts
) : BaseViewModel() {

    private val itemsState = MutableStateFlow(debts.items.toDebtViewHolderModels())
    val items = itemsState
    private val totalSumState = MutableStateFlow(debts.totalSum)
    val totalSum = totalSumState
}
