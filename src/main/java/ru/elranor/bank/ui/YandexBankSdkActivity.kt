/*
 * Hosts the bank SDK inside one full-window container. On create it injects its dependencies, sets
 * the SDK theme from the current light or dark theme, maps the requested internal screen to an SDK
 * screen intent and shows it, and finishes when nothing can be shown. Each forwarded lifecycle
 * callback reaches the SDK component after the platform call, and the router holds a navigator
 * only between fragment resume and pause. Authorization requests from the SDK are answered through
 * the auth provider on the activity's lifecycle scope, and callers start the activity through
 * createIntent.
 */
package ru.elranor.bank.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent
import com.yandex.bank.sdk.api.entities.YandexBankSdkTheme
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.bank.api.YandexBankArguments
import ru.elranor.bank.api.YandexBankInternalScreen
import ru.elranor.bank.di.buildYandexBankComponent
import ru.yandex.mobile.gasstations.R
import base.BaseActivity
import banksdk.ResultListener
import deeplinks.DeeplinkParser
import banksdk.SdkActivityCallbacks
import banksdk.YandexBankSdkComponent
import resources.ColorResolver
import component.YandexBankComponent
import navigation.DefaultRouterFactory
import navigation.Router
import navigation.RouterResumeCallback
import routing.RouterFactory
import theming.ThemeProvider

internal class YandexBankSdkActivity : BaseActivity(), SdkActivityCallbacks {

    @Inject
    lateinit var yandexBankSdkComponent: YandexBankSdkComponent

    /**
     * Created on first access, which in this class is onResumeFragments.
     */
    val router: Router by lazy {
        RouterFactory.create(this, DefaultRouterFactory())
    }

    /**
     * Throws NullPointerException if the extra is missing or is not a YandexBankArguments, so the
     * activity must be started with the intent from createIntent. API 33 and above use the typed
     * lookup, and older versions use a cast.
     */
    private val arguments: YandexBankArguments by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(YANKEE_ARGS, YandexBankArguments::class.java)
        } else {
            intent.getSerializableExtra(YANKEE_ARGS) as? YandexBankArguments
        }!!
    }

    /**
     * Built at most once, on the first read of value, which onCreate does before anything else.
     */
    private val screenComponent: Lazy<YandexBankComponent> = buildYandexBankComponent()

    /**
     * The fragment_container id lets fragments attach to this view, which fills the window.
     */
    private val contentView by lazy {
        FrameLayout(this)
            .apply {
                id = R.id.fragment_container
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
    }

    override val isTablet: Boolean
        get() = resources.getBoolean(R.bool.tanker_is_tablet)

    @Inject
    lateinit var themeProvider: ThemeProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that themeProvider and yandexBankSdkComponent
        // are set before any use; reading a lateinit field earlier would throw
        // UninitializedPropertyAccessException.
        screenComponent.value.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(contentView)

        // Set before the screen is opened, so the SDK gets the theme that matches this activity's
        // resources.
        themeProvider.themeState.value = if (ColorResolver.isLightTheme(this))
            YandexBankSdkTheme.LIGHT else YandexBankSdkTheme.DARK

        val sdkComponent = yandexBankSdkComponent

        // A Deeplink whose URL fails to parse yields null, as does a CreateCard link that the
        // parser returns null for; null leads to finish below.
        val intent = when (val intent = arguments.internalScreenIntent) {
            is YandexBankInternalScreen.Deeplink -> runCatching {
                Uri.parse(intent.url)
            }.getOrNull()?.let { YandexBankSdk.resolveUri(it) }

            is YandexBankInternalScreen.Dashboard -> YandexBankSdkScreenIntent.Dashboard

            is YandexBankInternalScreen.CreateCard ->
                DeeplinkParser().parse(Uri.parse(CARD_ISSUE_LINK), withBuiltin = true)?.let { YandexBankSdkScreenIntent.Deeplink(it) }
        }
        // Null when no intent was built or when the router returns no handle. Otherwise the handle
        // is shown in contentView with a callback that finishes the activity.
        val screenHandle = intent?.let {
            sdkComponent.screenRouter.open(this@YandexBankSdkActivity, it)
        }

        // Nothing to show for the requested screen: close the activity
        screenHandle
            ?.show(contentView) { finish() }
            ?: finish()

        // Dispatched even if finish was just called, so the SDK still receives ON_CREATE ahead of
        // ON_DESTROY.
        yandexBankSdkComponent.dispatchLifecycleEvent(this, Lifecycle.Event.ON_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        yandexBankSdkComponent.dispatchLifecycleEvent(this, Lifecycle.Event.ON_DESTROY)
    }

    override fun onPause() {
        // Removed before the platform pause and set again in onResumeFragments, so the router has
        // a navigator only between those two callbacks.
        router.removeNavigator()
        super.onPause()
        yandexBankSdkComponent.dispatchLifecycleEvent(this, Lifecycle.Event.ON_PAUSE)
    }

    override fun onResume() {
        super.onResume()
        // As in the other forwarded callbacks, the event goes to the SDK after the platform call
        // has run.
        yandexBankSdkComponent.dispatchLifecycleEvent(this, Lifecycle.Event.ON_RESUME)
    }

    override fun onResumeFragments() {
        router.setNavigator(RouterResumeCallback(this))
        super.onResumeFragments()
    }

    override fun onStart() {
        super.onStart()
        yandexBankSdkComponent.dispatchLifecycleEvent(this, Lifecycle.Event.ON_START)
    }

    override fun onStop() {
        super.onStop()
        yandexBankSdkComponent.dispatchLifecycleEvent(this, Lifecycle.Event.ON_STOP)
    }

    override fun onNeedAuthorize(resultListener: ResultListener) {
        // Runs on lifecycleScope, so the request is cancelled when the activity is destroyed, and
        // the listener may then get neither result.
        lifecycleScope.launch {
            AuthProviderImpl.requestAuth()
                .onSuccess {
                    resultListener.onSuccess()
                }
                .onFailure { exception ->
                    resultListener.onFailure(exception)
                }
        }
    }

    /**
     * A cancelled authorization needs no action here, and the listener is not called.
     */
    override fun onAuthorizeCancelled(resultListener: ResultListener) = Unit

    companion object {
        private const val YANKEE_ARGS = "YandexBankArguments"
        private const val CARD_ISSUE_LINK = "banksdk://screen.open/card_issue"

        /**
         * Stores the arguments under YANKEE_ARGS, the key that the arguments property reads.
         */
        fun createIntent(context: Context, args: YandexBankArguments): Intent =
            Intent(context, YandexBankSdkActivity::class.java).putExtra(YANKEE_ARGS, args)
    }
}
