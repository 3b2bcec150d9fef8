/*
 * Hosts a fuel-ordering flow in one view. The constructor inflates the layout, embeds a
 * FuelNavigationView and wires the close and retry buttons. bindState builds the FuelFlowViewModel
 * once from SDK services and the navigation view's router. On attach, the view collects two flows:
 * screen state switches between the loading, error and content views, and the order builder adds
 * or removes a landing shortcut and a service-fee banner. onMeasure splits the height between the
 * shortcut and the navigation container. bindState must run before attach, reload, retry or any
 * orderBuilder read, because they all use the lateinit viewModel.
 */
package ru.elranor.android.sdk.navigator.view.views.fuel

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import contextutils.getColorCompat
import ru.elranor.android.sdk.navigator.di.SdkComponent
import com.github.terrakok.cicerone.Forward as NavigationCommand
import metrics.Dimens
import viewscope.viewScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.elranor.android.sdk.navigator.analytics.Analytics
import clicks.onClick as setOnClick
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.models.data.ServiceFee
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.view.navigation.ConstructorDialogScreen
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.android.sdk.navigator.view.views.ErrorView
import ru.elranor.android.sdk.navigator.view.views.LoadingView
import ru.elranor.android.sdk.navigator.view.views.SessionState as SessionState2
import ru.elranor.android.sdk.navigator.view.views.landing.LandingShortcutView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.remove
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.show
import ru.elranor.viewmodel.BaseViewModel
import ru.elranor.voicehints.UrlVoiceHintsManagerImpl
import ru.elranor.voicehints.VoiceHintManager
import ru.elranor.voicehints.VoiceHintsHost
import helpers.toErrorMessage
import screens.ViewState
import providers.ContextProvider
import fuelflow.ChildHierarchyListener
import fuelflow.ServiceFeeView
import fuelflow.ViewModelHost
import ru.yandex.mobile.gasstations.R

/**
 * The class has only a custom constructor, not the standard (Context, AttributeSet) one, so it
 * cannot be inflated from XML; the lint warning about this is suppressed.
 */
@SuppressLint("ViewConstructor")
class FuelFlowView(
    context: Context,
    private val items: List<Any>?,
    private val onCloseClick: (() -> Unit)?,
    private val isEmbedded: Boolean,
    private val stationId: String?,
    private val stationInfo: StationInfo?,
) : BaseEditView(context), OrderBuilderProvider, VoiceHintsHost, ViewModelHost {

    /**
     * Returns the view model's current builder. It is null until one is published, and reading it
     * before bindState throws because viewModel is lateinit.
     */
    override val orderBuilder: OrderBuilder?
        get() = viewModel.orderBuilderFlow.value

    /**
     * Assigned once in bindState. Later bindState calls keep this first instance.
     */
    private lateinit var viewModel: FuelFlowViewModel

    private val tankerSdk: TankerSdk = TankerSdk

    companion object {

        /**
         * Builds the landing shortcut at most once: the early return stops each new builder
         * emission from adding another view. It adds nothing when the station has no landing tab
         * title. The background colour follows the service-fee case so the shortcut matches the
         * banner. On tap, it reads the view model's current builder rather than the captured one,
         * and navigates only if the SDK's landing provider returns a screen.
         */
        private fun FuelFlowView.applyShortcut(orderBuilder: OrderBuilder) {
            if (landingShortcut != null) return

            val title = orderBuilder.stationInfo?.tab?.landing ?: return

            landingShortcut = LandingShortcutView(context, title).apply {
                backgroundColorResId = if (orderBuilder.stationInfo?.serviceFee != null) R.color.tanker_bg_cell_select else R.color.tanker_backgroundColorNew
                onNeedShowLanding = {
                    viewModel.getOrderBuilder()?.stationInfo?.let { stationInfo ->
                        (viewModel.tankerSdk.sdkComponent as SdkComponent).landingScreenProvider().getScreen(stationInfo)?.let { screen ->
                            viewModel.router.execute(NavigationCommand(screen))
                        }
                    }
                }

            }

            // Goes into the root frame. onMeasure then decides whether it is shown.
            findViewById<FrameLayout>(R.id.tankerRootView).addView(landingShortcut)
        }

        /**
         * Called on every builder emission. With a fee, it rounds the navigation view's corners by
         * 32dp (96px at density 3), tints the container and shows a tappable banner that opens the
         * station's information dialog. Without a fee, it resets the radius to 0 and clears the
         * banner and the container background. The banner container's visibility follows whether a
         * fee is present.
         */
        private fun FuelFlowView.applyServiceFee(serviceFee: ServiceFee?) {
            if (serviceFee != null) {
                findViewById<FuelFlowNavigationContainer>(R.id.tankerNavigationView).radius = 32 * Dimens.density
                findViewById<ConstraintLayout>(R.id.tankerNavigationContainer).setBackgroundColor(
                    context.getColorCompat(R.color.tanker_bg_cell_select)
                )
                val view = ServiceFeeView(context, serviceFee)
                view.setOnClick {
                    viewModel.getOrderBuilder()?.stationInfo?.informationViewData?.let {
                        viewModel.router.execute(
                            NavigationCommand(
                                ConstructorDialogScreen(
                                    it,
                                    null,
                                    Constants.Event.ServiceFeeInfo
                                )
                            )
                        )
                    }
                }
                // Clears the container first, so repeated emissions replace the banner instead of
                // stacking copies.
                findViewById<FrameLayout>(R.id.tankerServiceFeeContainer).removeAllViews()
                findViewById<FrameLayout>(R.id.tankerServiceFeeContainer).addView(view)
            } else {
                findViewById<FuelFlowNavigationContainer>(R.id.tankerNavigationView).radius = 0f
                findViewById<FrameLayout>(R.id.tankerServiceFeeContainer).removeAllViews()
                findViewById<ConstraintLayout>(R.id.tankerNavigationContainer).background = null
            }
            findViewById<FrameLayout>(R.id.tankerServiceFeeContainer).setVisible(serviceFee != null)

        }
    }

    /**
     * Assigned in init, before any flow or measure pass uses it.
     */
    private val navigationView: FuelNavigationView

    /**
     * Created on first access, which is in bindState when the view model is built.
     */
    private val settingsStorage by lazy {
        SettingsPreferenceStorage(context.applicationContext)
    }

    private val urlVoiceHintsManager: UrlVoiceHintsManagerImpl by lazy {
        UrlVoiceHintsManagerImpl(TankerSdk.applicationContext, Analytics::reportEvent)
    }
    /**
     * Non-null only while a shortcut is in the view tree. Mass-billing orders remove it and set it
     * back to null.
     */
    private var landingShortcut: LandingShortcutView? = null

    /**
     * The minimum height in pixels for showing the shortcut, e.g. 800px at density 2.
     */
    private val heightThreshold = 400 * Dimens.density

    init {
        id = R.id.fragment_container

        setBackgroundColor(context.getColorCompat(R.color.tanker_backgroundColorNew))

        inflate(context, R.layout.tanker_view_fuel_flow, this)

        // The navigation view fills its container. Its onShouldDismiss callback keeps the SDK's
        // dismiss permission and the close button's visibility in step.
        navigationView = FuelNavigationView(context, onCloseClick).apply {
            layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            this@FuelFlowView.findViewById<FuelFlowNavigationContainer>(R.id.tankerNavigationView).addView(this)

            onShouldDismiss = { shouldDismiss ->
                tankerSdk.closeable?.setDismissAllowed(shouldDismiss)
                this@FuelFlowView.findViewById<FrameLayout>(R.id.closeView).setVisible(shouldDismiss && onCloseClick != null)
            }
        }

        // Sets the starting visibility before the navigation view reports anything.
        findViewById<FrameLayout>(R.id.closeView).setVisible(onCloseClick != null)
        findViewById<FrameLayout>(R.id.closeView).setOnClick {
            onCloseClick?.invoke()
        }
        // Retry reloads the station, so it needs the view model that bindState creates.
        findViewById<ErrorView>(R.id.tankerFuelFlowErrorView).onRetryClick = {
            viewModel.reloadStation()
        }

        navigationView.setOnHierarchyChangeListener(ChildHierarchyListener(this))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each emission shows at most one of the loading, error and content views. An error with
        // no throwable keeps the previous message.
        viewModel.screenStateFlow
            .onEach { screenState ->
                findViewById<LoadingView>(R.id.loadView).setVisible(screenState is SessionState2.Loading)
                findViewById<ErrorView>(R.id.tankerFuelFlowErrorView).setVisible(screenState is SessionState2.Error)
                findViewById<ConstraintLayout>(R.id.tankerNavigationContainer).setVisible(screenState is SessionState2.ContentState)
                (screenState as? SessionState2.Error)?.let { error ->
                    error.throwable?.let { throwable ->
                        findViewById<ErrorView>(R.id.tankerFuelFlowErrorView).message =
                            throwable.toErrorMessage(imageLoader)
                    }
                }
            }.launchIn(viewScope())

        // Null builders are skipped, so the shortcut and the fee banner change only once an order
        // builder exists.
        viewModel.orderBuilderFlow
            .filterNotNull()
            .onEach { orderBuilder ->
                val isMassBillingType = orderBuilder.isMasterMassBillingType

                // Mass-billing orders get no landing shortcut. Any existing shortcut is detached
                // and forgotten, so a later non-mass builder can create it again.
                if (!isMassBillingType) {
                    applyShortcut(orderBuilder)
                } else {
                    landingShortcut?.let {
                        it.remove()
                        landingShortcut = null
                    }
                }

                applyServiceFee(orderBuilder.stationInfo?.serviceFee)
            }.launchIn(viewScope())
    }

    /**
     * After the normal pass, the content container is measured again to an exact height. If a
     * shortcut exists and the view is taller than the threshold, the shortcut is shown and gets
     * its own height: at 1000px with a 150px shortcut, the container gets 850px. Otherwise the
     * shortcut is hidden and the container takes the full measured height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        landingShortcut?.let { shortcutView ->
            if ((measuredHeight > heightThreshold) && landingShortcut != null) {
                shortcutView.show()

                val height = measuredHeight - shortcutView.shortcutHeight()
                findViewById<ConstraintLayout>(R.id.tankerNavigationContainer).measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                )

                return
            }
        }

        landingShortcut?.hide()
        val height = measuredHeight

        findViewById<ConstraintLayout>(R.id.tankerNavigationContainer).measure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    /**
     * The isInitialized guard makes later calls no-ops, so the first state wins. The last argument
     * tells the view model whether a close callback exists.
     */
    override fun bindState(state: ViewState) {
        if (::viewModel.isInitialized.not()) {
            viewModel = FuelFlowViewModel(
                state,
                stationId,
                stationInfo,
                tankerSdk,
                (tankerSdk.sdkComponent as SdkComponent).sessionService,
                (tankerSdk.sdkComponent as SdkComponent).stationService,
                navigationView.router,
                (tankerSdk.sdkComponent as SdkComponent).xivaClient,
                imageLoader,
                (tankerSdk.sdkComponent as SdkComponent).stationPointsService(),
                isEmbedded,
                settingsStorage,
                items,
                urlVoiceHintsManager,
                onCloseClick != null
            )
        }
    }

    override val voiceHintManager: VoiceHintManager?
        get() = urlVoiceHintsManager

    /**
     * Passed to the view model and used to turn error throwables into messages.
     */
    private val imageLoader = ContextProvider(context.applicationContext)

    /**
     * Same action as the error view's retry button.
     */
    override fun reload() {
        viewModel.reloadStation()
    }

    /**
     * Exposes the same view model instance to the base class.
     */
    override val baseViewModel: BaseViewModel
        get() = viewModel
}
