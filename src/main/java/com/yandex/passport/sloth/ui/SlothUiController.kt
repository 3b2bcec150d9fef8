/*
 * Drives a screen that shows either a web view or a "zero page" holding a progress spinner, an
 * error image, an error text and one button. Callers request a ViewState through setState, or
 * through the WebViewHost entry points showProgress and showWebView. setState skips repeated
 * states, toggles views, reports the old-to-new transition to analyticsReporter and then records
 * currentState. Error states fill in their image, text and Back button through the show* helpers,
 * while switchButton rebinds the single button for each mode.
 */
package com.yandex.passport.sloth.ui

import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.yandex.passport.R
import com.yandex.passport.sloth.SlothMetricaEvent
import com.yandex.passport.sloth.ui.string.SlothString
import com.yandex.passport.sloth.ui.string.StringRepository
import com.yandex.passport.sloth.ui.webview.WebViewHost
import clicks.onClick

/**
 * Controls appearance of [SlothUi]. Implements [WebViewHost].
 */
internal class SlothUiController(
    val ui: SlothUi,
    val stringRepository: StringRepository,
    val analyticsReporter: AnalyticsReporter
) : WebViewHost {
    override val webView: WebView
        get() = ui.webView

    /**
     * Read only when the Cancel button is clicked, not when it is bound, so it can be assigned
     * after progress is shown; a null value makes the click do nothing.
     */
    var pendingCallback: (() -> Unit)? = null

    /**
     * Starts as WebView, so an initial showWebView call is ignored and reports no transition.
     */
    var currentState: ViewState = ViewState.WebView

    fun stateName(state: ViewState): String =
        when (state) {
            is ViewState.ConnectionError -> "ConnectionError"
            is ViewState.NotFoundError -> "NotFoundError"
            is ViewState.Progress -> "Progress"
            is ViewState.UnexpectedError -> "UnexpectedError"
            is ViewState.WebView -> "WebView"
        }

    /**
     * Equal states are skipped. For the data-class errors this means the same callback instance
     * and the same flag, so the zero page is not redrawn and no analytics event is sent.
     */
    fun setState(newState: ViewState) {
        if (newState == currentState) return

        when (newState) {
            is ViewState.Progress -> {
                // Progress shows the spinner without an error image or text and binds Cancel,
                // which forwards to pendingCallback.
                ui.webView.visibility = View.GONE
                ui.zeroPage.root.visibility = View.VISIBLE
                ui.zeroPage.progress.visibility = View.VISIBLE
                ui.zeroPage.errorImage.visibility = View.GONE
                ui.zeroPage.errorText.visibility = View.GONE
                switchButton(ButtonMode.Cancel)
            }
            is ViewState.WebView -> {
                ui.webView.visibility = View.VISIBLE
                ui.zeroPage.root.visibility = View.GONE
                // Drops the zero-page button's listener so a hidden page keeps no reference to a
                // stale callback.
                ui.zeroPage.button.setOnClickListener(null)
            }
            is ViewState.ConnectionError -> {
                // Don't change ui, change it in showConnectionError
            }
            is ViewState.NotFoundError -> {
                showNotFound(newState.isNoReturnHost, newState.buttonCallback)
            }
            is ViewState.UnexpectedError -> {
                showUnexpectedError(newState.isNoReturnHost, newState.buttonCallback)
            }
        }
        // Runs before currentState is updated, so the first name is the previous state. For
        // example, going from WebView to Progress reports "WebView" then "Progress".
        analyticsReporter.report(
            SlothMetricaEvent.StateChanged(
                stateName(currentState),
                stateName(newState)
            )
        )
        currentState = newState
    }

    fun showConnectionError(hideButton: Boolean, listener: () -> Unit) {
        // After setState, the views below are applied on every call, even when the state was
        // already ConnectionError. This lets a new listener or hideButton value take effect.
        setState(ViewState.ConnectionError)
        ui.webView.visibility = View.GONE
        ui.zeroPage.root.visibility = View.VISIBLE

        // The spinner stays visible next to the connection-lost text, and no error image is shown.
        ui.zeroPage.progress.visibility = View.VISIBLE
        ui.zeroPage.errorImage.visibility = View.GONE
        ui.zeroPage.errorText.visibility = View.VISIBLE
        ui.zeroPage.errorText.text =
            stringRepository.getString(SlothString.ERROR_CONNECTION_LOST)
        switchButton(ButtonMode.Back(listener, hideButton))
    }

    fun showNotFound(hideButton: Boolean, buttonCallback: () -> Unit) {
        ui.webView.visibility = View.GONE
        ui.zeroPage.root.visibility = View.VISIBLE

        ui.zeroPage.progress.visibility = View.GONE
        ui.zeroPage.errorImage.visibility = View.VISIBLE
        // This view uses the same drawable as showUnexpectedError. The two differ only in their
        // text.
        ui.zeroPage.errorImage.setImageResource(R.drawable.passport_sloth_notfound_error)
        ui.zeroPage.errorText.visibility = View.VISIBLE
        ui.zeroPage.errorText.text = stringRepository.getString(SlothString.ERROR_404)
        switchButton(ButtonMode.Back(buttonCallback, hideButton))
    }

    fun showUnexpectedError(hideButton: Boolean, buttonCallback: () -> Unit) {
        ui.webView.visibility = View.GONE
        ui.zeroPage.root.visibility = View.VISIBLE

        ui.zeroPage.progress.visibility = View.GONE
        ui.zeroPage.errorImage.visibility = View.VISIBLE
        ui.zeroPage.errorText.visibility = View.VISIBLE
        ui.zeroPage.errorImage.setImageResource(R.drawable.passport_sloth_notfound_error)
        ui.zeroPage.errorText.text =
            stringRepository.getString(SlothString.ERROR_UNEXPECTED)
        switchButton(ButtonMode.Back(buttonCallback, hideButton))
    }

    fun switchButton(mode: ButtonMode) {
        val button: Button = ui.zeroPage.button
        // Identity checks work for the singleton objects. Back is a class, so it needs an `is`
        // check.
        if (mode === ButtonMode.Hidden) {
            button.visibility = View.GONE
            button.text = ""
            button.setOnClickListener(null)
        } else if (mode === ButtonMode.Cancel) {
            button.visibility = View.VISIBLE
            button.setText(android.R.string.cancel)
            button.onClick {
                pendingCallback?.invoke()
            }
        } else if (mode is ButtonMode.Back) {
            // When hideButton is true, the text and click handler are still set, but the button
            // stays GONE.
            button.visibility = if (mode.hideButton) View.GONE else View.VISIBLE
            button.text = stringRepository.getString(SlothString.BACK_BUTTON)
            button.onClick { mode.callback() }
        }
    }

    /**
     * The passed listener is not used here. Cancel clicks are routed through pendingCallback
     * instead.
     */
    override fun showProgress(cancelButtonListener: View.OnClickListener) {
        setState(ViewState.Progress)
    }

    override fun showWebView() {
        setState(ViewState.WebView)
    }

    sealed class ViewState {
        object Progress : ViewState()
        object WebView : ViewState()
        object ConnectionError : ViewState()
        /**
         * Data class equality includes the lambda, so two separately created callbacks make two
         * states distinct.
         */
        data class NotFoundError(val buttonCallback: () -> Unit, val isNoReturnHost: Boolean) : ViewState()
        data class UnexpectedError(val buttonCallback: () -> Unit, val isNoReturnHost: Boolean) : ViewState()
    }

    sealed class ButtonMode {
        object Cancel : ButtonMode()
        object Hidden : ButtonMode()
        class Back(val callback: () -> Unit, val hideButton: Boolean) : ButtonMode()
    }
}
