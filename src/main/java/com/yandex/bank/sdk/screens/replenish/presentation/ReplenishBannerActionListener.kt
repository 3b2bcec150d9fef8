/*
 * Reports a banner action to analytics with a fixed banner index of 0 and the action name, then
 * passes the action to the view model's widget action handler.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

private class ReplenishBannerActionListener(private val fragment: ReplenishFragment) : (String) -> Unit {

    override fun invoke(action: String) {
        val viewModel = fragment.viewModel
        val analyticsReporter = viewModel.analyticsReporter
        // The capacity of 2 matches the two parameters, and LinkedHashMap keeps them in insertion
        // order.
        val params = LinkedHashMap<String, Any>(2)
        params["banner idx"] = 0
        params["action"] = action
        analyticsReporter.eventReporter.reportEvent("topup.notification.action", params)

        viewModel.widgetActionHandler.onBannerAction(action)
    }
}
