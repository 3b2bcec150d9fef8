package ru.elranor.android.sdk.navigator

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.services.bannerInfo.BannerInfoListener
import ru.elranor.android.sdk.navigator.api.SdkAuthBridge as MapController
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.data.local.AnalyticsHub
import ru.elranor.android.sdk.navigator.api.CloseHandler
import ru.elranor.android.sdk.navigator.api.RouterHolder
import kotlinx.coroutines.launch
import java.util.LinkedHashMap
import ru.elranor.android.sdk.navigator.api.LocationStore
import ru.elranor.android.sdk.navigator.di.SdkScope as Router
import ru.elranor.android.sdk.navigator.api.SessionStore
import ru.elranor.android.sdk.navigator.api.ViewState
import ru.elranor.android.sdk.navigator.services.result.PaymentOptions
import ru.elranor.android.sdk.navigator.services.result.PaymentSessionFactory
import com.github.terrakok.cicerone.ResultListenerHandler
import ru.elranor.android.sdk.navigator.api.TankerLocale
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.models.data.ViewType
import ru.elranor.android.sdk.navigator.services.bannerInfo.BannerInfoService
import ru.elranor.android.sdk.navigator.services.settings.SettingsService
import ru.elranor.android.sdk.navigator.view.views.support.SupportChooserActivity
import ru.yandex.mobile.gasstations.R
import ru.elranor.android.sdk.navigator.models.data.MapState
import ru.elranor.android.sdk.navigator.services.station.StationsStore
import ru.elranor.android.sdk.navigator.api.AnalyticsTracker
import bankdelegate.TankerYandexBankDelegate
import theme.ThemeConfig

/**
 * Основной сервис SDK
 */
public object TankerSdk {

    /**
     * Reading this before it is assigned throws. startActivity checks isInitialized, but
     * openSupport does not, so the context must be set before support is opened.
     */
    internal lateinit var applicationContext: Context

    /**
     * Every getSdkComponent() caller throws until this is assigned.
     */
    @Volatile
    internal lateinit var sdkComponent: SdkComponent

    public var router: RouterHolder? = null

    public var mapController: MapController? = null

    public var closeable: CloseHandler? = null

    public var authCheck: (() -> Boolean)? = null

    public var analyticsTracker: AnalyticsTracker? = null

    internal var viewState: ViewState? = null
    internal var cacheStore = AnalyticsHub()

    internal var sessionStore: SessionStore? = null

    /**
     * Хранилище текущей локации.
     */
    public var locationStore: LocationStore? = null

    /**
     * Страна, в которой работает SDK.
     */
    public var country: TankerSdkCountry = TankerSdkCountry.Russia

    /**
     * Значения экспериментов по их ключам.
     */
    internal val experiments: LinkedHashMap<String, String> = linkedMapOf()

    /**
     * Локаль SDK.
     */
    public var locale: TankerLocale? = null

    /**
     * Флаг debug режима [TankerSdk].
     */
    internal var isDebugMode: Boolean = false

    public var deviceId: String? = null

    public var isLoggingEnabled: Boolean = false

    internal var paymentListener: ((payment: Payment) -> Unit)? = null

    internal val paymentSessionFactory = PaymentSessionFactory()

    /**
     * Провайдер текущего местоположения.
     */
    internal var locationProvider: () -> Location? = { null }

    /**
     *  Идентификатор клиентского приложения
     */
    @Volatile
    public var clientId: String? = null

    /**
     *  Внешний идентификатор.
     */
    @Volatile
    public var externalId: String? = null

    public var isDarkTheme: Boolean = false

    /** The host's bridge to the bank SDK, set at start. */
    public var yandexBankDelegate: TankerYandexBankDelegate? = null

    public var mapState: MapState = MapState()

    /**
     * Окружение, используемое для обращения к серверу.
     * По умолчанию [TankerSdkEnvironment.Production].
     */
    public var environment: TankerSdkEnvironment = TankerSdkEnvironment.Production

    /**
     * Rebuilt on every read, so it always reflects the current ids, debug flag and environment.
     * isRunningInYaAuto is always false here.
     */
    internal val externalEnvironmentData: ExternalEnvironmentData
        get() = ExternalEnvironmentData(
            deviceId = externalId,
            uuid = clientId,
            isRunningInYaAuto = false,
            debugTaximeterMode = isDebugMode,
            versionApp = deviceId,
            environment = environment,
        )

    // Без провайдера или без локации берётся пустая локация с нулевыми координатами
    internal val currentPoint: Point
        get() {
            val location = locationProvider.invoke() ?: Location("passive")
            return Point(lat = location.latitude, lon = location.longitude)
        }

    public fun getViewHeight(context: Context, viewType: ViewType): Int {
        // ORDER and PRE share one height. Any ViewType not listed falls back to the mini view
        // height.
        val heightResId = when (viewType) {
            ViewType.ORDER, ViewType.PRE -> {
                R.dimen.tanker_order_v2_view_height
            }
            ViewType.FILTER -> {
                R.dimen.tanker_filter_view_height
            }
            ViewType.ALIEN_MINI -> {
                R.dimen.tanker_alien_mini_view_height
            }
            ViewType.ALIEN -> {
                R.dimen.tanker_alien_view_height
            }
            ViewType.STATION -> {
                R.dimen.tanker_station_view_height_new
            }
            else -> R.dimen.tanker_mini_view_height
        }
        // The dimension is converted to whole pixels by truncation.
        return context.resources.getDimensionPixelOffset(heightResId)
    }

    public fun getNavigator(): Router {
        return getSdkComponent().navigator.get()
    }

    public fun getSdkComponent(): SdkComponent = sdkComponent

    /** The SDK's object graph under the name the host reads. */
    public val component: SdkComponent
        get() = getSdkComponent()

    /** The host's theme for the SDK's views; the host sets it at start. */
    public var themeConfig: ThemeConfig = ThemeConfig(R.style.AppTheme, "app", 0)

    /** Run by the SDK when an order ends (finishOrder), so that the host checks its orders again. */
    private var externalCallback: (() -> Unit)? = null

    public fun setExternalCallback(callback: (() -> Unit)?) {
        externalCallback = callback
    }

    /** Listens to the results that the SDK's screens send under key (see PaymentSessionFactory). */
    public fun addResultListener(key: String, listener: (Any?) -> Unit): ResultListenerHandler =
        paymentSessionFactory.setResultListener(key, listener)

    /** The SDK's scope under the name its screens read. */
    internal val navigator: Router
        @JvmName("navigatorScope") get() = getNavigator()

    internal val settings: SettingsService
        get() = getSdkComponent().settingsService

    internal val stations: StationsStore<StationPoint>
        get() = getSdkComponent().stations

    public val isAuthorized: Boolean
        get() = AuthProviderImpl.isAuthorized()

    /**
     * Проверить, включён ли эксперимент.
     */
    public fun isExperimentEnabled(experiment: Constants.Experiment): Boolean = experiments[experiment.rawValue] == "enabled"

    internal fun openSupport(orderId: String?) {
        applicationContext.startActivity(
            SupportChooserActivity.createIntent(applicationContext, orderId)
        )
    }

    /**
     * Refreshes analytics first, then re-requests all service data.
     */
    internal fun refresh() {
        getSdkComponent().analytics.refresh()

        updateServices()
    }

    /**
     * Обновить данные сервисов SDK.
     */
    private fun updateServices() {
        getSdkComponent().bannerInfoService.update()
        getSdkComponent().settingsService.refreshSettings()

        // googlePay.get() may return null, in which case the readiness check is skipped.
        getSdkComponent().googleAuth.update(false)
        getSdkComponent().googlePay.get()?.checkIsReadyToPay()
    }

    /**
     * Переключить темную/светлую тему.
     *
     * @param isDark [Boolean] true=Тёмная тема, false=Светлая тема
     */
    public fun setDarkTheme(isDark: Boolean): TankerSdk {
        // Assigned before reporting so the event carries the new theme, "dark" or "light".
        isDarkTheme = isDark
        Analytics.reportEvent(
            Constants.Event.Theme,
            mapOf(Constants.EventKey.Change.rawValue to if (isDarkTheme) "dark" else "light")
        )
        return this
    }

    /**
     * Переключить debug режим.
     *
     * @param isDebug [Boolean] Нужно ли включить debug режим
     */
    public fun setDebugMode(isDebug: Boolean): TankerSdk = apply {
        // Only a real change notifies analytics and refreshes. Setting the same value again does
        // nothing.
        if (isDebugMode != isDebug) {
            isDebugMode = isDebug
            getSdkComponent().analytics.onDebugModeChanged()
            refresh()
        }
    }

    /**
     * Установить аккаунт пользователя.
     *
     * @param account [TankerSdkAccount]?
     */
    public fun setAccount(account: TankerSdkAccount?): TankerSdk {
        // Settings and banners are dropped on logout (null) or when switching to a different
        // account. A first sign-in (no previous account) or the same account keeps them.
        val prevAccount = AuthProviderImpl.account
        if (account == null || prevAccount != null && prevAccount != account) {
            getSdkComponent().settingsService.reset()
            getSdkComponent().bannerInfoService.clearCache()
        }
        // Set after the reset, so the services reload their data for the new account.
        AuthProviderImpl.accountState.value = account
        updateServices()
        return this
    }

    /**
     * Открыть активити [cls], при необходимости сначала запросив авторизацию.
     */
    public fun requestAuthAndStart(cls: Class<*>, bundle: Bundle? = null) {
        if (isAuthorized) {
            startActivity(cls, bundle)
        } else {
            // Runs in the navigator scope. The activity starts only if requestAuth succeeds; a
            // failure starts nothing.
            getNavigator().scopes.launch {
                AuthProviderImpl.requestAuth()
                    .onSuccess {
                        startActivity(cls, bundle)
                    }
            }
        }
    }

    /** Opens an SDK screen from the host's menu, asking for sign-in first when needed (requestAuthAndStart). */
    public fun openActivity(cls: Class<*>, bundle: Bundle?) = requestAuthAndStart(cls, bundle)

    private fun startActivity(cls: Class<*>, bundle: Bundle?) {
        // Does nothing at all if the context has not been set yet.
        if (::applicationContext.isInitialized) {
            val context = applicationContext
            val intent = Intent(applicationContext, cls)
            // Required by Android when starting an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }

    public fun finishOrder() {
        // Google auth is stopped only if it is running. Payment data is cleared and OrderClose
        // reported before the close handler runs. A null closeable skips closing.
        if (getSdkComponent().googleAuth.isRunning()) {
            getSdkComponent().googleAuth.stop()
        }
        getSdkComponent().paymentService.clear()
        Analytics.reportEvent(Constants.Event.OrderClose)

        closeable?.close()
        externalCallback?.invoke()
    }

    /**
     * Задать слушатель для баннеров [BannerInfoService]
     */
    public fun setBannerInfoListener(listener: BannerInfoListener?): TankerSdk = this.apply {
        getSdkComponent().bannerInfoService.let {
            it.listener = listener
            // A non-null listener triggers an immediate update. A null listener cancels any
            // pending update job.
            if (listener != null) it.update()
            else it.updateJob?.cancel()
        }
    }

    public fun createPaymentSession(orderId: String, options: PaymentOptions): ResultListenerHandler {
        return paymentSessionFactory.create(orderId, options)
    }
}
