/*
 * Drives the bottom menu. Each call to updateMenu that has visible map bounds schedules a delayed
 * request for a menu matching that area, and the response is flattened into list rows. menuItems
 * starts with one loading row and is replaced on every successful response. Only the first
 * successful response also publishes the menu height and the menuLoaded signal. Rows depend on
 * current settings: a refueller banner when it is enabled, and the selected filter's title and
 * image on filter tiles. The nested factory builds the model with the client API taken from the
 * SDK component.
 */
package ru.elranor.android.sdk.navigator.view.views.menu

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import geometry.BoundingBox
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Menu
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.data.Tile
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.services.settings.SettingsService
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import providers.ContextProvider
import navigation.Router
import items.DividerItem
import items.GroupItem
import items.LoadingState
import items.RefuellerBanner
import items.TileItem
import items.TitleItem
import recycler.ListItem

class MenuBottomViewModel internal constructor(
    private val clientApi: ClientApi,
    val contextProvider: ContextProvider,
    private val settingsService: SettingsService,
    val analytics: Analytics,
    val baseRouter: Router
) : BaseViewModel() {

    /**
     * Holds the pending or running request so a newer call can cancel it.
     */
    private var updateJob: Job? = null
    var menu: Menu? = null
    /**
     * Cleared after the first successful response, so later menus never change the height or fire
     * menuLoaded again.
     */
    private var firstLoad = true

    val menuItems = MutableLiveData<List<ListItem>>().apply {
        value = listOf(LoadingState())
    }

    val menuLoaded = MutableLiveData<Unit>()

    val menuHeight = MutableLiveData<Int>()

    init {
        analytics.reportEvent("main", Constants.EventKey.Open)
    }

    override fun onCleared() {
        updateJob?.cancel()
        super.onCleared()
    }

    fun updateMenu(map: BoundingBox?, location: Point?, center: Point, zoom: Float) {
        // Without bounds nothing is scheduled, and an already pending request is left running.
        if (map == null) return
        updateJob?.cancel()
        updateJob = viewModelScope.launch {
            runCatching {
                // Acts as a debounce: a call arriving within one second cancels this job before
                // the request is sent, so only the last of a burst of calls reaches the API.
                delay(1000)
                clientApi.getMenu(
                    center.lat,
                    center.lon,
                    location?.lat,
                    location?.lon,
                    map.northEast.lat,
                    map.northEast.lon,
                    map.southWest.lat,
                    map.southWest.lon,
                    zoom
                )
            }.onSuccess { newMenu ->
                menu = newMenu
                publishMenu(newMenu)
                if (firstLoad) {
                    newMenu.height?.let {
                        // A zero or negative height is ignored and menuHeight keeps its previous
                        // value.
                        if (it > 0) {
                            menuHeight.value = it
                        }
                    }
                    firstLoad = false
                    menuLoaded.value = Unit
                }
            }.onFailure { e ->
                if (e is CancellationException) {
                    // A cancelled job was replaced by a newer call or ended with the view model,
                    // so it publishes nothing.
                    return@launch
                }
            }
        }
    }

    fun publishMenu(menu: Menu) {
        val list = mutableListOf<ListItem>()
        // Missing settings or a missing refueller section count as disabled.
        val refuellerEnabled = settingsService.getSettings()?.refueller?.enable ?: false
        if (refuellerEnabled) {
            list += GroupItem(listOf(RefuellerBanner()))
            list += DividerItem()
        }
        // Example: with the refueller enabled and two groups, the first titled, the top level is
        // banner group, divider, group (title, divider, tiles), divider, group (tiles), divider,
        // which is six rows.
        menu.groups.forEach { group ->
            val groupList = mutableListOf<ListItem>()
            // A blank title adds neither the title row nor its divider.
            group.title?.takeIf { it.isNotBlank() }?.let {
                groupList += TitleItem(it)
                groupList += DividerItem()
            }
            groupList += group.widgets.map { tile ->
                when (tile.type) {
                    Tile.Type.Filter -> {
                        // Filter tiles show the chosen filter's title, or the generic select label
                        // when no filter is set. They keep their own corner image unless the
                        // filter's car config supplies one.
                        TileItem(
                            tile.copy(
                                title = settingsService.getFilter()?.title
                                    ?: contextProvider.getString(R.string.tanker_button_select),
                                bottomRightUrl = settingsService.getFilter()?.carFilterConfig?.filterImageUrl
                                    ?: tile.bottomRightUrl
                            )
                        )
                    }
                    else -> {
                        TileItem(tile)
                    }
                }
            }
            list += GroupItem(groupList)
            list += DividerItem()
        }
        menuItems.value = list
    }

    class MenuBottomViewModelFactory internal constructor(
        owner: SavedStateRegistryOwner,
        private val contextProvider: ContextProvider,
        private val settingsService: SettingsService,
        private val baseRouter: Router,
    ) : AbstractSavedStateViewModelFactory(owner, null) {

        private val logger = Analytics

        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // The key and saved-state handle are not used; the client API comes from casting the
            // SDK component, and the Analytics object is passed as the analytics dependency.
            return MenuBottomViewModel(
                (TankerSdk.sdkComponent as SdkComponent).clientApi,
                contextProvider,
                settingsService,
                logger,
                baseRouter
            ) as T
        }
    }

}
