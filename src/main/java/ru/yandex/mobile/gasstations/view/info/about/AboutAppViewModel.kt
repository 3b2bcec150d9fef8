/*
 * Holds the about screen's items as observable state, mapped one-for-one to InfoItem rows, plus
 * the router and availability provider the fragment uses.
 */
package ru.yandex.mobile.gasstations.view.info.about

import kotlinx.coroutines.flow.MutableStateFlow

import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.utils.AppAvailabilityProvider

import models.InfoItem as InfoListItem
import navigation.Router as AppRouter

class AboutAppViewModel(
    items: List<UserProfileInformation.Item>,
    val router: AppRouter,
    val appAvailabilityProvider: AppAvailabilityProvider
) : BaseViewModel() {

    /**
     * Mapped once at construction from the given items.
     */
    val itemsState = MutableStateFlow(items.map(::InfoListItem))
}
