/*
 * Builds the main screen's content: a full-size BottomView with a MenuBottomView stacked over it.
 * The menu's actions come back through this view's MainViewActions overrides. Each one either
 * calls a lambda field that the owner assigns or goes to the view model's router, deeplink manager
 * or auth events. The menu's half-expanded height becomes the bottom view's offset. On attach, a
 * menu whose list still ends in a loading row is collapsed, and in landscape the menu is measured
 * again at a narrower width.
 */
package ru.yandex.mobile.gasstations.view.main

import actions.ResetMapStateAction
import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import ru.yandex.mobile.gasstations.di.component.main.MainComponent as CommunicationFullScreenInfoBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import recycler.ListItem
import menu.MainViewActions
import menu.MenuDelegate
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.android.sdk.navigator.view.views.menu.CameraUpdateReason
import ru.elranor.android.sdk.navigator.view.views.menu.MenuBottomView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.utils.deeplink.DeeplinkManager
import screens.OpenScreen
import items.LoadingState

@SuppressLint("ViewConstructor")
class MainContentView(
    activity: FragmentActivity,
    menuDelegate: MenuDelegate,
    mainScreenComponent: CommunicationFullScreenInfoBinding,
    private val viewModel: MainViewModel
) : BaseEditView(activity), MainViewActions {

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * The click callbacks start as empty lambdas, so an action that arrives before the owner
     * assigns one does nothing.
     */
    var onFilterClick: () -> Unit = { }

    var onCompassClick: () -> Unit = { }

    var onSettingsClick: () -> Unit = { }

    var onSelfLocationClick: () -> Unit = { }

    var onOfferClick: (String) -> Unit = { }

    val bottomView = BottomView(
        activity = activity,
        mainScreenComponent = mainScreenComponent
    ).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * This view is passed as the menu's third argument, so the menu's taps reach the overrides
     * below.
     */
    val menuBottomView = MenuBottomView(activity, menuDelegate, this)

    /**
     * This block must come after the bottomView and menuBottomView declarations, because Kotlin
     * runs initializers in order and both would still be null before them.
     */
    init {
        addView(bottomView)
        addView(menuBottomView)
        bottomView.settingsTapped = {
            onSettingsClick.invoke()
        }
        // The offset is stored on every change, but the banner is moved at once only after
        // bottomView has been measured (measuredHeight > 0).
        menuBottomView.halfExpandedHeightChanged = {
            bottomView.bottomOffset = it
            if (bottomView.measuredHeight > 0) {
                bottomView.updateBannerPosition(it)
            }
        }
    }

    override fun offerSelected(offer: String) {
        onOfferClick.invoke(offer)
    }

    override fun selfLocationTapped() {
        onSelfLocationClick()
    }

    override fun filterTapped() {
        onFilterClick()
    }

    override fun removeDeeplink(deeplink: String) {
        val deeplinkManager: DeeplinkManager = viewModel.deeplinkManager
        // Forgotten, so the link is handled again when it comes back.
        deeplinkManager.deeplinks.remove(deeplink)
    }

    override fun requestSelfLocation() {
        // With a known location the router opens search with no query; when currentLocation()
        // gives null, Unit is posted to authEvents instead.
        viewModel.locationManager.currentLocation()?.run {
            viewModel.router.openSearch(null)
        } ?: viewModel.authEvents.postValue(Unit)
    }

    /**
     * True only in the fully expanded state; collapsed, half-expanded, dragging or hidden all read
     * as false.
     */
    val menuIsExpanded: Boolean
        get() = menuBottomView.bottomSheetBehavior.state ==
                BottomSheetBehavior.STATE_EXPANDED

    override fun openScreen(screen: String) {
        viewModel.router.navigate(OpenScreen(screen))
    }

    override fun openWebScreen(url: String, title: String) {
        viewModel.router.navigate(WebBottomScreen(url, title))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val screens: List<ListItem>? = menuBottomView.viewModel.menuItems.value
        // A null screens list skips this; the sheet is collapsed and the camera updated only when
        // its last row is the loading row.
        if (screens?.lastOrNull() is LoadingState) {
            menuBottomView.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            menuBottomView.onCameraPositionChanged(true, CameraUpdateReason.Application)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure measures the children first, and the menu is then measured again so that
        // its narrower size replaces the first result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val isLandscape = resources.getBoolean(R.bool.isLandscape)
        // In landscape the menu takes 60% of the width
        if (isLandscape) {
            // For example, a view 1000 px wide gives the menu exactly 600 px, while the height
            // spec is passed through unchanged.
            menuBottomView.measure(
                MeasureSpec.makeMeasureSpec(
                    (measuredWidth * 0.6f).toInt(),
                    MeasureSpec.EXACTLY
                ),
                heightMeasureSpec
            )
        }
    }

    override fun resetMapState() {
        // The result listeners are registered before the auth request starts the reset with
        // ResetMapStateAction.
        viewModel.registerResultListeners()
        viewModel.requestAuthAndStartScreen(ResetMapStateAction())
    }
}
