/*
 * Forwards network-state observation straight to the view model's onNetworkStateChanged.
 */
package ru.yandex.mobile.gasstations.view.main

internal fun MainViewModel.observeNetworkState2() {
        onNetworkStateChanged()
}
