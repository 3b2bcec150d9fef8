/*
 * Shows a web page screen with a header and an optional action button, configured by a
 * LandingScreenParams read from the view's arguments. The web view wrapper's state callback
 * reports Loading and Ready through the overridable handleAction hook and reveals the action
 * button once the page has loaded. A URL interceptor and a JavaScript bridge let the page close
 * the screen or finish the order. close() exits the router, sends a result and reports Close, and
 * is also triggered whenever the screen is in landscape orientation. bindState loads the URL and
 * fills the header.
 */
package ru.elranor.android.sdk.navigator.view.views.landing

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import clicks.onClick as setOnClick
import intents.intentFor
import jsbridge.LandingJsInterface
import kotlinx.android.synthetic.main.tanker_landing_view.view.*
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R
import screens.ViewState
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewState

@SuppressLint("ViewConstructor")
open class LandingView(context: Context) : BaseView(context) {

    /**
     * Read lazily on first use, such as in bindState or the Loaded callback. It throws if the
     * arguments are null or if the key is missing or holds another type.
     */
    val landingParams: LandingScreenParams by lazy {
        val arguments = arguments!!
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getSerializable(KEY_LANDING_PARAMS, LandingScreenParams::class.java)
        } else {
            arguments.getSerializable(KEY_LANDING_PARAMS) as? LandingScreenParams
        })!!
    }

    init {
        id = R.id.tanker_landing_screen

        inflate(context, R.layout.tanker_landing_view, this)

        tankerWebViewWrapper.onStateChanged = {
            when (it) {
                is WebViewState.Loaded -> {
                    handleAction(ViewAction.Ready)

                    // The button is set up only when both the URL and the title are non-blank.
                    // Otherwise the container's visibility is left unchanged.
                    landingParams.actionBtnUrl
                        ?.takeIf { url -> url.isNotBlank() }
                        ?.also { url ->
                            landingParams.actionBtnTitle
                                ?.takeIf { title -> title.isNotBlank() }
                                ?.also { title ->
                                    tankerActionBtn.setText(title, TextView.BufferType.EDITABLE)
                                    tankerActionBtn.setOnClick {
                                        // Failures while parsing the URI or starting the activity,
                                        // such as no app handling the URI, are swallowed, so a tap
                                        // does nothing.
                                        runCatching {
                                            val uri = Uri.parse(url)
                                            context.startActivity(intentFor(uri))
                                        }
                                    }
                                    tankerBtnContainer.show()
                                }
                        }
                }
                is WebViewState.Loading -> {
                    handleAction(ViewAction.Loading)
                }
                is WebViewState.Error -> {
                    // A load error hides the button container even if an earlier load had shown
                    // it.
                    tankerBtnContainer.hide()
                }
                else -> Unit
            }
        }
        // The match is case-sensitive. The boolean result is returned to the wrapper, and a match
        // also closes the screen.
        tankerWebViewWrapper.loadUrlInterceptor = { url ->
            val isEnableLanding = url.contains("/landing/enter", false)
            if (isEnableLanding) {
                close()
            }
            isEnableLanding
        }

        // Page script reaches this bridge under the name given below. The first callback closes
        // the screen and the second finishes the order. Both run in lifecycleScope, and any
        // failure is swallowed.
        tankerWebViewWrapper.webView.addJavascriptInterface(
            LandingJsInterface(
                {
                    lifecycleScope.launch {
                        runCatching {
                            close()
                        }
                    }
                }, {
                    lifecycleScope.launch {
                        runCatching {
                            TankerSdk.finishOrder()
                        }
                    }
                }
            ),
            "zapravkiApp"
        )
    }

    /**
     * Each call repeats all three steps in this order: exit the router, send the closed result,
     * then notify the hook. A landscape attach followed by a configuration change can therefore
     * run it twice.
     */
    fun close() {
        router?.exit()
        router?.sendResult("RESULT_LANDING_CLOSED", Unit)
        handleAction(ViewAction.Close)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        //закрываем задачу по открытию лендинга если поворот на ландскейп
        val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isLandscape) {
            close()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //закрываем задачу по открытию лендинга если поворот на ландскейп
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            close()
        }
    }

    /**
     * The state argument is not used. Each call reloads the URL and resets the header text.
     */
    override fun bindState(state: ViewState) {
        tankerWebViewWrapper.loadUrl(landingParams.url)
        tankerHeaderView.setTitle(landingParams.title)
        tankerHeaderView.setSubtitle(landingParams.subtitle)

        // When canGoBack is false, onBackClick is left as the header already had it.
        if (landingParams.canGoBack) {
            tankerHeaderView.onBackClick = {
                router?.exit()
            }
        }
    }

    /**
     * This is an empty hook. Subclasses override it to react to Close, Loading and Ready.
     */
    open fun handleAction(action: ViewAction) {

    }

    sealed class ViewAction {
        object Close : ViewAction()
        object Loading : ViewAction()
        object Ready : ViewAction()
    }

    companion object {
        const val KEY_LANDING_PARAMS = "KEY_LANDING_PARAMS"
    }
}
