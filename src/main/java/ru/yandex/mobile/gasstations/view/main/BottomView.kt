/*
 * Builds the main screen's top overlay from the view_bottom layout: a settings button, a Plus
 * badge, a fuel prices badge, an order badge and a story banner. Its injected fields are filled
 * from mainScreenComponent in init and must be set before any observer runs. When attached to a
 * window, it subscribes to auth state, banner data, filter events and restore state in viewScope,
 * and each emission adds, updates, shows or hides one child. After every layout pass it recomputes
 * the banner's position from bottomOffset. Badge and banner clicks are logged through
 * mainViewModel.logger and routed through mainViewModel.router.
 */
package ru.yandex.mobile.gasstations.view.main

import auth.AuthState
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import badgeview.BadgeDataListener as BadgeEventListener
import badgeview.BadgeDisplayData.Text as CardStateInteractorImpl
import badgeview.BadgeViewDependencies
import clicks.onClick as setClickAction
import com.bumptech.glide.Glide
import com.yandex.plus.home.PlusSdkComponentInternal
import com.yandex.plus.home.api.view.PlusBadgeView
import com.yandex.plus.home.badge.api.BadgeDisplayMode
import imageloader.ImageLoader
import ru.yandex.mobile.gasstations.di.component.main.MainComponent as CommunicationFullScreenInfoBinding
import metrics.Dimens
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import livedata.observe
import plusbadge.BadgeDependencies
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.services.session.RestoreState
import ru.elranor.ui.uimode.TankerImageButton
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.remove
import ru.elranor.utils.extensions.setElevationRes
import ru.elranor.utils.extensions.showIf
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.view.GasStationsScreens
import ru.yandex.mobile.gasstations.view.main.banner.BannerImageObjectView
import ru.yandex.mobile.gasstations.view.main.banner.BannerTextBubbleView
import ru.yandex.mobile.gasstations.view.main.prices.ui.PricesBadgeView
import screens.PlusBadgeScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.Story as StoryScreen
import com.yandex.plus.home.badge.widget.PlusBadgeRenderer
import utils.statusBarHeight
import utils.viewScope

/**
 * The constructor takes an activity and a component instead of the standard view constructors, so
 * the lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
class BottomView(
    activity: FragmentActivity,
    mainScreenComponent: CommunicationFullScreenInfoBinding
) : BaseEditView(activity), BadgeEventListener {

    /**
     * Set by mainScreenComponent.inject in init and read only when the Plus badge is built after a
     * successful sign-in.
     */
    @Inject
    internal lateinit var plusSdkComponent: PlusSdkComponentInternal

    @Inject
    lateinit var authManager: AuthManager

    @Inject
    lateinit var mainViewModel: MainViewModel

    /**
     * Exists only while the account state is AuthSuccess, and is removed and nulled on any other
     * state, so the next success builds a fresh badge.
     */
    private var plusBadgeView: PlusBadgeView? = null
    /**
     * Created once in init and stays in badgesContainer for the view's lifetime; only its
     * visibility and contents change.
     */
    private val pricesView: PricesBadgeView

    /**
     * Holds the pending fade-in from show(), so hide() and onDetachedFromWindow can cancel it.
     */
    private var animator: ViewPropertyAnimator? = null

    /**
     * Height in pixels at the bottom that the banner must not cover; read on every onLayout, so a
     * new value takes effect on the next layout pass.
     */
    var bottomOffset: Int = 0
    /**
     * Defaults to a no-op until the owner assigns a handler.
     */
    var settingsTapped: () -> Unit = {}

    /**
     * Badge user data is ignored here; only amount selection is handled.
     */
    override fun showUserData(mode: BadgeDisplayMode, data: CardStateInteractorImpl) = Unit

    /**
     * Called by the Plus badge because this view is passed as its listener in
     * BadgeViewDependencies.
     */
    override fun onAmountSelected(mode: BadgeDisplayMode, deeplink: String) {
        mainViewModel.router.navigate(PlusBadgeScreen(deeplink))
    }

    init {
        id = R.id.bottom_view

        fitsSystemWindows = true
        clipChildren = false
        setWillNotDraw(false)

        inflate(context, R.layout.view_bottom, this)
        setPadding(0, statusBarHeight(resources), 0, 0)

        // Must come before any use of authManager or mainViewModel; the click lambdas below read
        // mainViewModel only when tapped.
        mainScreenComponent.inject(this)

        // The height is 36dp converted to pixels, e.g. 72 px at density 2.0.
        pricesView = PricesBadgeView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (36 * Dimens.density).toInt()
            ).apply {
                topMargin = (2 * Dimens.density).toInt()
            }

            setOnPricesBadgeClick {
                // A click with no filter or an empty fuel list does nothing: nothing is logged and
                // the router is not called.
                val filter = mainViewModel.filterEvents.value
                val fuels = filter?.items?.takeIf { it.isNotEmpty() } ?: return@setOnPricesBadgeClick
                mainViewModel.logger.reportEvent(
                    Constants.Event.MapPrices.rawValue,
                    mapOf(Constants.MapPricesEvents.BadgeClick.name to "")
                )
                mainViewModel.router.navigate(GasStationsScreens.PricesFilterScreen(fuels))
            }
            // The badge starts hidden; showIf in the filterEvents observer later decides whether
            // it is visible.
            hide()
        }

        findViewById<LinearLayout>(R.id.badgesContainer).addView(pricesView)

        findViewById<TankerImageButton>(R.id.settingsButton)?.setClickAction {
            settingsTapped()
        }

        findViewById<BannerImageObjectView>(R.id.bannerImageContainer).onBannerClick = onBannerClick@{ banner ->
            val storyId = banner.storyId?.takeIf { it.isNotBlank() } ?: return@onBannerClick
            mainViewModel.logger.reportEvent(
                Constants.Event.MapObject.rawValue,
                mapOf(Constants.EventKey.OpenStory.rawValue to storyId)
            )
            mainViewModel.router.navigate(StoryScreen(storyId))
        }
    }

    /**
     * Centres the banner in the space between the bottom of badgesContainer and bottomOffset when
     * it fits, and otherwise pins it 16dp below the badges.
     */
    fun updateBannerPosition(bottomOffset: Int) {
        val bannerView = findViewById<BannerImageObjectView>(R.id.bannerImageContainer)
        val badgesView = findViewById<LinearLayout>(R.id.badgesContainer)
        val params = bannerView.layoutParams as? ViewGroup.MarginLayoutParams
        // Example: measuredHeight 1000, bottomOffset 200, badges at y 100 with height 100 gives
        // 600 px of space.
        val availableHeight = measuredHeight - bottomOffset - (badgesView.y + badgesView.measuredHeight)
        if (availableHeight > bannerView.measuredHeight) {
            params?.topMargin = 0
            // With 600 px of space and a 400 px banner, the shift is (600 - 400) / 2 = 100 px.
            bannerView.translationY = ((availableHeight - bannerView.measuredHeight) / 2).toFloat()
        } else {
            bannerView.translationY = 0f
            params?.topMargin = (16 * Dimens.density).toInt()
        }
        // Requests a fresh layout on the next pass so the changed topMargin is applied.
        forceLayout()
    }

    /**
     * Takes effect immediately without animation, and cancels any fade-in so it cannot make the
     * view visible again later.
     */
    fun hide() {
        if (alpha > 0f || animator != null) {
            animator?.cancel()
            animator = null
            alpha = 0f
        }
    }

    /**
     * Does nothing at full opacity. Otherwise it replaces any running fade with one that waits 250
     * ms and runs for 250 ms, adding 1 to the current alpha.
     */
    fun show() {
        if (alpha < 1f) {
            animator?.cancel()
            animator = animate()
                .setStartDelay(250L)
                .setDuration(250L)
                .alphaBy(1f)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Repeated AuthSuccess emissions reuse the existing badge instead of rebuilding it.
        authManager.observeAccountState().onEach { state ->
            if (state is AuthState.AuthSuccess) {
                if (plusBadgeView == null) {
                    val sdkComponent: PlusSdkComponentInternal = plusSdkComponent
                    val dependencies = BadgeDependencies(
                        sdkComponent.badgeDataInteractor,
                        sdkComponent.badgeAmountStorage,
                        sdkComponent.dependencies.serviceName,
                        sdkComponent.dependencies.localeProvider,
                        sdkComponent.badgeLinkRouter,
                        sdkComponent.dataComponent.stringsResolver,
                        sdkComponent.homeWebViewsThemeContextConverter,
                        sdkComponent.dataComponent.homeTheme,
                        ImageLoader { url -> ImageLoader.ImageRequest { Glide.with(it).load(url).into(it) } },
                        sdkComponent.brandTypeProvider,
                        PlusBadgeRenderer(),
                        sdkComponent.dispatchersProvider.mainDispatcher
                    )
                    // The badge is inflated with a context themed from the SDK's current theme
                    // value.
                    val themedContext = dependencies.themeContextConverter.convert(context, dependencies.theme.value)
                    val brandType = dependencies.brandTypeProvider.getBrandType()
                    val viewDependencies = BadgeViewDependencies(
                        themedContext,
                        dependencies.actions,
                        dependencies.imageLoader,
                        dependencies.stringsResolver,
                        dependencies.badgePlace,
                        this@BottomView,
                        dependencies.badgeDataInteractor,
                        dependencies.badgeRenderer,
                        dependencies.amountPreferences,
                        dependencies.mainDispatcher
                    )
                    plusBadgeView = PlusBadgeView(
                        themedContext,
                        viewDependencies,
                        dependencies.theme,
                        dependencies.themeContextConverter,
                        dependencies.localeProvider,
                        dependencies.stringsResolver,
                        brandType,
                        dependencies.mainDispatcher
                    ).apply {
                        setMode(BadgeDisplayMode.AUTO)
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            marginStart = (16 * Dimens.density).toInt()
                        }
                    }
                }
                plusBadgeView?.let { badgeView ->
                    val badgesView = findViewById<LinearLayout>(R.id.badgesContainer)
                    // Adds the badge only if it is not already a child, so a second success
                    // emission does not add it twice.
                    if (badgesView.indexOfChild(badgeView) < 0) {
                        badgesView.addView(badgeView)
                    }
                }
            } else {
                plusBadgeView?.remove()
                plusBadgeView = null
            }
        }.launchIn(viewScope)

        // A null banner object hides the banner view; a non-null one replaces its contents and
        // shows it.
        mainViewModel.restoreStateFlow.onEach { bannerObject ->
            val bannerView = findViewById<BannerImageObjectView>(R.id.bannerImageContainer)
            if (bannerObject != null) {
                bannerView.banner = bannerObject
                // Clears the previous banner's children before new content is added.
                bannerView.removeAllViews()

                // Any exception while sizing or loading is swallowed. The banner is still shown by
                // showIf below, possibly empty.
                runCatching {
                    // Sizes come from image dimensions times density, e.g. imageWidth 160 at
                    // density 2.0 gives 320 px. A missing or non-positive size stops before the
                    // title and image are added.
                    val bannerWidth = bannerObject.imageWidth?.times(Dimens.density)?.toInt()
                    if (bannerWidth == null || bannerWidth <= 0) return@runCatching
                    val bannerHeight = bannerObject.imageHeight?.times(Dimens.density)?.toInt()
                    if (bannerHeight == null || bannerHeight <= 0) return@runCatching

                    bannerObject.title
                        ?.takeIf { it.isNotBlank() }
                        ?.let {
                            bannerView.bannerImageContainer.addView(
                                BannerTextBubbleView(context).apply {
                                    // The title bubble is as wide as the banner image and wraps
                                    // its text vertically.
                                    layoutParams = ViewGroup.LayoutParams(bannerWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    text = it
                                }
                            )
                        }
                    bannerView.loadBannerImage(bannerObject, bannerWidth, bannerHeight)
                }
            }

            bannerView.showIf(bannerObject != null)
        }.launchIn(viewScope)

        // A null filter hides the prices badge; otherwise the badge shows the selected fuel and
        // currency symbol.
        mainViewModel.filterEvents.observe(this) { filter ->
            filter?.let {
                pricesView.setFuelId(it.selected)
                pricesView.setCurrencySymbol(it.currencySymbol)
            }
            pricesView.showIf(filter != null)
        }

        mainViewModel.restoreState.onEach { state ->
            // While the state is loading the badge keeps its current visibility
            findViewById<ImageView>(R.id.badgeIv)
                ?.takeIf { state !is RestoreState.Loading }
                ?.showIf(state is RestoreState.ActiveOrdersList && state.orders.isNotEmpty())
        }.launchIn(viewScope)

        // Applied on attach and again on every configuration change, so the elevation follows the
        // dimension resource for the current configuration.
        findViewById<TankerImageButton>(R.id.settingsButton).setElevationRes(R.dimen.tanker_card_elevation)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        findViewById<TankerImageButton>(R.id.settingsButton).setElevationRes(R.dimen.tanker_card_elevation)
    }

    override fun onDetachedFromWindow() {
        // Stops a pending fade-in so it does not run on a detached view.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Repositions the banner after every layout, using the children's latest measured sizes
        // and the current bottomOffset.
        updateBannerPosition(bottomOffset)
    }
}
