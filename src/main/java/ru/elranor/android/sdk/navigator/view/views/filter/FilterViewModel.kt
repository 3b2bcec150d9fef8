/*
 * A view model that builds the filter list from the settings service and publishes it through
 * items. Creating it reports a show event and builds the list at once; the view calls rebuildItems
 * again after each new selection. The list holds an optional spacer, then for each group a header
 * for a non-blank title and its fuels, each marked selected when its id matches the saved filter,
 * then a trailing DateHeader. Missing settings, filters or groups, or an empty group list, give a
 * single ErrorState instead.
 */
package ru.elranor.android.sdk.navigator.view.views.filter

import androidx.lifecycle.MutableLiveData
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.services.settings.SettingsService as AppSettingsService
import ru.elranor.viewmodel.BaseViewModel
import listitems.DateHeader
import listitems.ErrorState
import items.FilterItem
import viewholders.SpacerItem
import recycler.ListItem

class FilterViewModel internal constructor(
    internal val settingsService: AppSettingsService,
    val listener: OnFilterSelectedListener?,
    val featureFlags: FeatureFlags
) : BaseViewModel() {

    /**
     * Refers to the shared Analytics object; FilterView reports selection events through this same
     * field.
     */
    val analytics = Analytics

    val items = MutableLiveData<List<ListItem>>()

    init {
        analytics.reportEvent(
            Constants.Event.Filter,
            mapOf(
                Constants.EventKey.Show.rawValue to true.toString()
            )
        )
        // Building here means items already holds a value when the view subscribes, and LiveData
        // hands that current value to the new observer.
        rebuildItems()
    }

    /**
     * The service's running requests are stopped first (a settings answer on its way must not put the old fuel back;
     * the host stays the service's listener), then setFuelId runs only if a filter is saved.
     */
    override fun onDestroyed() {
        with(settingsService) {
            cancelJobs()
            getFilter()?.let {
                setFuelId(it.id)
            }
        }
    }

    fun rebuildItems() {
        // A null at any step of this chain, or an empty group list, falls through to the error
        // branch.
        val groups = settingsService.getSettings()?.filters?.groups
            ?.takeIf {
                it.isNotEmpty()
            } ?: kotlin.run {
            items.value = listOf(
                ErrorState()
            )
            // The label returns from rebuildItems itself, not only from the run lambda, so no list
            // is built after the error state.
            return@rebuildItems
        }

        val filterId = settingsService.getFilter()?.id.orEmpty()

        mutableListOf<ListItem>().apply {
            if (featureFlags.showSpacer) {
                add(
                    SpacerItem()
                )
            }
            // Example: spacer flag on, groups ("A", [f1, f2]) and (" ", [f3]), saved id f2 give
            // Spacer, Header A, f1, f2 selected, f3, then the empty DateHeader.
            groups.forEach { group ->
                group.title?.takeIf {
                    it.isNotBlank()
                }?.let {
                    add(
                        DateHeader(title = it)
                    )
                }
                // A group with null fuels still contributes its header, if any.
                group.fuels?.let {
                    addAll(
                        it.map { item ->
                            FilterItem(
                                fuel = item,
                                selected = item.id == filterId
                            )
                        }
                    )
                }
            }
            add(DateHeader())
        }.let {
            // Assigning value is a main-thread LiveData call, so rebuildItems must run on the main
            // thread.
            items.value = it
        }
    }

}
