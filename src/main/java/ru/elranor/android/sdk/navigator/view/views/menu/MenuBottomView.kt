/*
 * Shows a map menu as a bottom sheet and keeps it in step with the map camera. When attached, it
 * registers camera and ready listeners on the delegate; map readiness and finished camera moves
 * ask the view model to rebuild the menu from the current map state, point, center and zoom. The
 * view model's items, load signal and height flow back into the adapter and the sheet's
 * half-expanded ratio. Gesture-driven camera moves slide the sheet content down to a strip and
 * restore it later, locking the behaviour in between. Tile clicks in nested group lists report
 * analytics, then go to the action listener or a router.
 */
package ru.elranor.android.sdk.navigator.view.views.menu

import recycler.AddressListAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import menu.MenuDelegate as DefaultUiCameraModeView
import menu.MainViewActions as MenuActionListener
import clicks.onClick
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.elranor.android.sdk.navigator.di.SdkComponent
import metrics.Dimens.density
import holders.ButtonItemFactory
import holders.HeaderItemFactory
import holders.SectionItemFactory
import holders.TextItemFactory
import helpers.statusBarHeight
import kotlinx.android.synthetic.main.tanker_view_menu_bottom.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import metrics.dimenPx
import metrics.screenHeight
import providers.ContextProvider
import routing.ActivityCommand
import routing.DefaultRouterFactory
import navigation.Router
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle
import ru.elranor.android.sdk.navigator.models.data.Tile
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.TileViewHolder
import ru.elranor.android.sdk.navigator.view.navigation.ConstructorDialogScreen
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.ui.LockedBottomSheetBehavior
import ru.elranor.ui.uimode.TankerFrameLayout
import ru.elranor.utils.AnimatorCallbacks
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.setCornerRadiusRes
import ru.elranor.utils.extensions.setElevationRes
import ru.elranor.utils.extensions.show
import ru.elranor.utils.listeners.BottomSheetCallbacks
import ru.yandex.mobile.gasstations.R
import utils.viewScope
import viewmodels.obtainViewModel
import widgets.ImageItemFactory
import kotlin.math.abs

/**
 * There is no (Context, AttributeSet) constructor, so the view can only be built in code with its
 * activity, delegate and listener.
 */
@SuppressLint("ViewConstructor")
class MenuBottomView(
    private val activityContext: FragmentActivity,
    private val delegate: DefaultUiCameraModeView,
    private val actionListener: MenuActionListener?,
) : BaseEditView(activityContext) {

    private val baseRouter: Router
        get() = baseRouterLazy.value
    /**
     * This field must be declared before viewModel, whose initializer reads baseRouter during
     * construction; declared later, it would still be null at that point.
     */
    private val baseRouterLazy = lazy {
        DefaultRouterFactory()
    }

    private val inflater: LayoutInflater
        get() = inflaterLazy.value
    /**
     * This must precede adapter and the init block, because both use inflater during construction.
     */
    private val inflaterLazy = lazy {
        LayoutInflater.from(context)
    }

    /**
     * Only one of the two animators is meant to drive translationY at a time: the restore path
     * cancels showAnimator, and the slide-down path cancels hideAnimator.
     */
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null

    /**
     * This holds the latest pending gesture reaction; each gesture event replaces it, and detach
     * cancels it.
     */
    private var cameraJob: Job? = null

    /**
     * The cast assumes TankerSdk.sdkComponent is an SdkComponent; if it is not, construction
     * throws ClassCastException.
     */
    val viewModel: MenuBottomViewModel = obtainViewModel(
        activityContext,
        MenuBottomViewModel::class.java,
        MenuBottomViewModel.MenuBottomViewModelFactory(
            activityContext,
            ContextProvider(activityContext.applicationContext),
            (TankerSdk.sdkComponent as SdkComponent).settingsService,
            baseRouter,
        ),
    )

    // Shared between the nested group lists and the main list.
    private val pool = RecyclerView.RecycledViewPool()

    /**
     * The integer keys select item factories. Section items get a fresh group adapter from
     * createMenuGroupAdapter, which shares the same view pool.
     */
    private val adapter = AddressListAdapter(
        mapOf(
            20 to TextItemFactory(inflater),
            35 to HeaderItemFactory(inflater),
            65 to SectionItemFactory(inflater, pool) {
                createMenuGroupAdapter()
            },
        )
    )

    /**
     * This is the fraction of screen height used by the half-expanded state. It stays at 0.3 until
     * menuHeight delivers a value.
     */
    private var peekRatio: Float = 0.3f
    /**
     * The rect is reused by animateBottomDialog, so no new Rect is allocated on each camera event.
     */
    private val visibleRect = Rect()


    /**
     * Assigned in init. It assumes the layout gives bottomSheetContent a
     * LockedBottomSheetBehavior; any other behaviour type fails the cast.
     */
    val bottomSheetBehavior: LockedBottomSheetBehavior<TankerFrameLayout>

    init {
        // The synthetic view references used below only resolve after this inflate attaches the
        // layout to this view.
        inflater.inflate(R.layout.tanker_view_menu_bottom, this, true)

        bottomSheetView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ).apply {
            // The sheet starts below the status bar, so a fully expanded sheet does not slide
            // under it.
            topMargin = resources.statusBarHeight
        }

        bottomSheetBehavior = (BottomSheetBehavior.from(bottomSheetContent) as LockedBottomSheetBehavior<TankerFrameLayout>).apply {
            // With fitToContents off, the behaviour has a half-expanded state at
            // halfExpandedRatio. The sheet starts hidden until something changes its state.
            isFitToContents = false
            halfExpandedRatio = peekRatio
            state = BottomSheetBehavior.STATE_HIDDEN
            addBottomSheetCallback(
                BottomSheetCallbacks(
                    { newState ->
                        when (newState) {
                            BottomSheetBehavior.STATE_EXPANDED -> divider.translationY = 0f
                            // Every state except expanded shifts the divider up by 8 dp; at
                            // density 2 that is -16 px.
                            BottomSheetBehavior.STATE_COLLAPSED,
                            BottomSheetBehavior.STATE_HIDDEN,
                            BottomSheetBehavior.STATE_HALF_EXPANDED -> divider.translationY = -8 * density
                        }
                    },
                    { slideOffset ->
                        locationView.alpha = if (slideOffset < this.halfExpandedRatio) {
                            1f
                        } else {
                            abs(1f - slideOffset)
                        }
                    },
                )
            )
        }

        // An extreme elevation keeps the divider drawn above the sheet content and the location
        // button.
        val maxElevation = Int.MAX_VALUE * density
        ViewCompat.setElevation(divider, maxElevation)

        locationView.apply {
            setElevationRes(R.dimen.tanker_card_elevation)
            onClick {
                actionListener?.selfLocationTapped()
            }
            setImageRes(R.drawable.tanker_ic_location)
            setTintRes(R.color.tanker_icon)
        }
        bottomSheetContent.apply {
            setCornerRadiusRes(R.dimen.tanker_contanier_radius_new)
            setElevationRes(R.dimen.tanker_shop_elevation)
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@MenuBottomView.adapter
            // With no item animator, new item lists replace the old rows without change
            // animations.
            itemAnimator = null
            setRecycledViewPool(pool)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // These listeners are set here and cleared in onDetachedFromWindow, so the delegate holds
        // no callback into a detached view.
        delegate.setCameraListener(::onCameraPositionChanged)
        delegate.setReadyListener {
            val mapState = delegate.mapState()
            val point = delegate.point()
            val center = delegate.center
            val zoom = delegate.zoom
            // When the view model already has a menu, it is passed to publishMenu instead of being
            // requested again. Otherwise a fresh menu is built from the delegate's current values.
            viewModel.menu?.let(viewModel::publishMenu) ?: viewModel.updateMenu(
                mapState,
                point,
                center,
                zoom,
            )
        }
        viewModel.menuItems.observe(this) { items ->
            adapter.setItems(items)
            // Each new list starts at its first row rather than at the previous scroll offset.
            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        }
        viewModel.menuLoaded.observe(this) {
            // The load signal only lifts a collapsed sheet to half-expanded. Hidden and expanded
            // sheets are left as they are.
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
        }

        viewModel.menuHeight.observe(this) { height ->
            peekRatio = height * density / context.screenHeight
            bottomSheetBehavior.halfExpandedRatio = peekRatio
            halfExpandedHeightChanged(calculateHalfExpandedHeight(peekRatio).toInt())
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resource-based elevations and radii are reapplied because their values can differ per
        // configuration. notifyDataSetChanged then rebinds every row so the rows pick up new
        // resources.
        locationView.setElevationRes(R.dimen.tanker_card_elevation)
        bottomSheetContent.apply {
            setCornerRadiusRes(R.dimen.tanker_contanier_radius_new)
            setElevationRes(R.dimen.tanker_shop_elevation)
        }
        findViewById<RecyclerView>(R.id.recyclerView)
            .adapter?.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        delegate.setCameraListener(null)
        delegate.setReadyListener(null)
        // Cancelling here stops a delayed restore animation from running after the view is
        // detached.
        cameraJob?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * The default listener does nothing. Assigning halfExpandedHeightChanged replaces it and calls
     * the new one right away.
     */
    private var halfExpandedHeightListener: (height: Int) -> Unit = {}
    var halfExpandedHeightChanged: (height: Int) -> Unit
        get() = halfExpandedHeightListener
        set(value) {
            halfExpandedHeightListener = value
            // A new listener is called at once with the current peekRatio;
            // later values come from menuHeight.
            value(calculateHalfExpandedHeight(peekRatio).toInt())
        }

    /**
     * These factories serve the nested group lists. Click handling captures viewModel,
     * bottomSheetBehavior and actionListener from this view.
     */
    private fun createMenuGroupAdapter(): AddressListAdapter = AddressListAdapter(
        mapOf(
            30 to TileViewHolder.MenuWidgetHolderFactory(
                inflater,
                { _, tile ->
                    viewModel.analytics.reportEvent("${tile.type.name}: ${tile.id}", Constants.EventKey.Open)
                    when (tile.type) {
                        Tile.Type.Offer -> {
                            // The offer URI is forwarded only when present, but the sheet moves to
                            // half-expanded either way.
                            tile.uri?.let { actionListener?.offerSelected(it) }
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                        }
                        Tile.Type.Search -> {
                            actionListener?.requestSelfLocation()
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                        }
                        Tile.Type.Filter -> {
                            actionListener?.filterTapped()
                            // The filter tap leaves a collapsed sheet collapsed and brings any
                            // other state to half-expanded.
                            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                            }
                        }
                        Tile.Type.Landing -> {
                            // A deeplink wins over the landing page when both are present.
                            tile.deeplinkUrl?.let { actionListener?.openScreen(it) }
                                ?: tile.uri?.let { actionListener?.openWebScreen(it, tile.title.orEmpty()) }
                        }
                        // Discount tiles reset the map state and leave the sheet state unchanged.
                        Tile.Type.Discount -> actionListener?.resetMapState()
                        // A null or blank story id does nothing beyond the analytics event.
                        Tile.Type.Story -> tile.storyId
                            ?.takeIf { it.isNotBlank() }
                            ?.let { actionListener?.openScreen("yandexgasstations://story?storyId=$it") }
                        else -> Unit
                    }
                },
                { tile ->
                    viewModel.analytics.reportEvent("${tile.type.name}: ${tile.id}", Constants.EventKey.Advert)
                    // Without legal advertising text, only the analytics event is sent. Otherwise
                    // a dialog opens with the text, indented 20 at the top, and a done button
                    // whose action is Back.
                    tile.legalAdvText?.let { legalAdvText ->
                        val data = ConstructorViewData(
                            listOf(
                                ConstructorViewData.Group(
                                    listOf(
                                        ConstructorViewData.Item(
                                            type = ConstructorViewData.BaseItemData.Type.Text,
                                            style = ConstructorViewStyle.ItemAggregateStyle(
                                                ConstructorViewStyle.Indent(top = 20)
                                            ),
                                            title = legalAdvText,
                                        ),
                                        ConstructorViewData.Item(
                                            type = ConstructorViewData.BaseItemData.Type.Button,
                                            title = viewModel.contextProvider.getString(R.string.tanker_button_done),
                                            action = ConstructorViewData.ClickableViewData.ActionType.Back,
                                        ),
                                    )
                                )
                            )
                        )
                        viewModel.baseRouter.navigateTo(ConstructorDialogScreen(data, null, null))
                    }
                },
            ),
            31 to ButtonItemFactory(inflater),
            53 to ImageItemFactory(inflater),
            35 to HeaderItemFactory(inflater),
        )
    )

    /**
     * Only gesture moves animate, and only while the sheet is not collapsed. Each event cancels
     * the previous job, so a new gesture inside the 350 ms wait drops the pending restore. The
     * menu is refreshed on every finished move, whatever its reason.
     */
    fun onCameraPositionChanged(finished: Boolean, reason: CameraUpdateReason) {
        if (reason == CameraUpdateReason.Gestures && bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            cameraJob?.cancel()
            cameraJob = viewScope.launch {
                if (finished) {
                    delay(350L)
                }
                animateBottomDialog(finished)
            }
        }
        if (finished) {
            val mapState = delegate.mapState()
            val point = delegate.point()
            val center = delegate.center
            val zoom = delegate.zoom
            viewModel.updateMenu(
                mapState,
                point,
                center,
                zoom,
            )
        }
    }

    private fun animateBottomDialog(finished: Boolean) {
        if (finished) {
            showAnimator?.cancel()
            showAnimator = null
            // The restore animation moves the content back to translationY 0 over 200 ms. Its
            // callbacks show the list, hide the logo and unlock the sheet.
            hideAnimator = ObjectAnimator.ofFloat(bottomSheetContent, View.TRANSLATION_Y, 0f).apply {
                duration = 200L
                addListener(
                    AnimatorCallbacks(
                        {
                            recyclerView.show()
                            logoContainer.hide()
                        },
                        {
                            bottomSheetBehavior.locked = false
                        },
                    )
                )
                start()
            }
        } else {
            bottomSheetContent.getGlobalVisibleRect(visibleRect)
            // If no part of the content is on screen, for example when the sheet is hidden,
            // nothing is animated.
            if (visibleRect.height() > 0) {
                // Repeated gesture events start nothing while a slide-down is running or the
                // content is already shifted. For example, with 800 px visible at density 2, the
                // target is 800 - 120 = 680 px.
                if (showAnimator?.isRunning != true &&
                    bottomSheetContent.translationY == 0f
                ) {
                    hideAnimator?.cancel()
                    // The behaviour stays locked while the content is shifted, until the restore
                    // animation's callback unlocks it.
                    bottomSheetBehavior.locked = true
                    // Slide the sheet down, leaving only its top strip visible.
                    showAnimator = ObjectAnimator.ofFloat(
                        bottomSheetContent,
                        View.TRANSLATION_Y,
                        visibleRect.height() - 60 * density,
                    ).apply {
                        duration = 200L
                        addListener(
                            AnimatorCallbacks {
                                recyclerView.hide()
                                logoContainer.show()
                            }
                        )
                        start()
                    }
                }
            }
        }
    }

    /**
     * For example, a 2000 px screen at ratio 0.3 with a 96 px location button gives 600 + 96 = 696
     * px.
     */
    private fun calculateHalfExpandedHeight(ratio: Float): Float {
        val locationButtonSize = context.dimenPx(R.dimen.tanker_menu_location_btn_size)
        return (context.screenHeight * ratio) + locationButtonSize
    }

    fun onHideClick() {
        // Both click handlers go through this view's own router, not the view model's.
        baseRouter.back()
    }

    fun onSearchClick() {
        baseRouter.navigateTo(ActivityCommand(activityContext))
    }
}
