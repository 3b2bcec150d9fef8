/*
 * Holds the deferred tips as a StateFlow that the fragment renders, and handles the screen's three
 * actions. Each action reports its own analytics event and then leaves the screen through
 * router.back. Leaving tips also opens the order history details for the order. Refueled-self
 * records that choice with the service for the order id.
 */
package ru.yandex.mobile.gasstations.view.main.tips

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.models.response.DeferredTips
import ru.elranor.android.sdk.navigator.view.navigation.OrderHistoryDetailsScreen
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.data.tips.DeferredTipsService
import ru.yandex.mobile.gasstations.view.main.MainRouter

class DeferredTipsPushViewModel(
    private val router: MainRouter,
    private val deferredTips: DeferredTips,
    private val deferredTipsService: DeferredTipsService
) : BaseViewModel() {

    /**
     * Starts with the constructor value, and nothing in this class changes it afterward.
     */
    private val _tips = MutableStateFlow(deferredTips)
    val tips: StateFlow<DeferredTips> = _tips

    fun onLeaveTipsClick() {
        Analytics.reportEvent(Constants.DeferredTipsPushEvent.ShowOrder)
        router.back()
        // back() runs first, so the details screen opens after this screen has been left.
        router.navigate(OrderHistoryDetailsScreen(deferredTips.orderId, OrderHistorySource.DeferredPush))
    }

    fun onCloseClick() {
        Analytics.reportEvent(Constants.DeferredTipsPushEvent.CloseButtonTapped)
        router.back()
    }

    fun onRefueledSelfClick() {
        Analytics.reportEvent(Constants.DeferredTipsPushEvent.RefueledSelf)
        deferredTipsService.setRefueledSelf(deferredTips.orderId)
        router.back()
    }

}
