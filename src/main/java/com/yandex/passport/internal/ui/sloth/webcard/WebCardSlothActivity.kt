/*
 * Hosts a web card in a bottom-sheet-like view and turns what the page reports into a
 * WebCardSlothResult for the caller. onCreate builds a WebCardSlothComponent from the launch
 * extras, sets the night mode, shows the view model's bound UI state, and then collects three
 * view-model streams (command requests, results and web card events) for as long as the activity's
 * lifecycle scope lives. Each terminal event ends in finishWithResult, finish or a fatal error
 * dialog whose button finishes. ResultContract is the caller's side: it packs SlothParams into the
 * launch intent and maps the returned result code and extras back to a WebCardSlothResult.
 */
package com.yandex.passport.internal.ui.sloth.webcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.R
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.api.exception.PassportHostProcessedException
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.di.ComponentProvider.getPassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.sloth.SlothConverters
import com.yandex.passport.internal.sloth.performers.webcard.WebCardEvent
import com.yandex.passport.internal.ui.webview.WebViewActivity
import com.yandex.passport.internal.ui.webview.webcases.WebCaseFactory
import com.yandex.passport.internal.ui.webview.webcases.WebCaseType
import com.yandex.passport.sloth.CloseEvent
import com.yandex.passport.sloth.FinishUrlEvent
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothFailure
import com.yandex.passport.sloth.SlothHostProcessed
import com.yandex.passport.sloth.SlothLoginSuccess
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.ui.SlothUiData
import com.yandex.passport.sloth.ui.SlothUiState
import dialogs.AlertDialogWrapper
import intents.IntentFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import metrics.Dimens
import time.TimeSpan

/**
 * Result-producing activity; its launch extras must carry the SlothParams bundle that
 * ResultContract.createIntent writes.
 */
internal class WebCardSlothActivity : AppCompatActivity() {

    /**
     * Set only by the recreate override just before the platform recreates; onCreate reads it to
     * skip normal setup on an instance that is about to be replaced.
     */
    private var goingToRecreate = false

    private val viewModel: WebCardSlothViewModel by viewModels()

    /**
     * Assigned in onCreate before super.onCreate, so anything the component supplies (ui, params)
     * is usable from then on.
     */
    private lateinit var component: WebCardSlothComponent

    /**
     * The component and night mode are set up before super.onCreate so that the delegate creates
     * the activity with the follow-system mode already in place; missing extras throw at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val baseComponent = getPassportProcessGlobalComponent()
        val extras = intent?.extras ?: error("no extras data")
        component = baseComponent.createWebCardSlothComponent(WebCardSlothModule(this, extras))
        // The night mode is written only when it differs, so an activity already following the
        // system leaves the delegate untouched.
        if (delegate.localNightMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "Setting theme to $theme with nightMode=${AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM}, was ${delegate.localNightMode}")
            delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        super.onCreate(savedInstanceState)

        // If the activity is already finishing, changing configuration or flagged for recreation,
        // no content is set and no streams are collected; only the delayed recreate below runs.
        if (isFinishing || isChangingConfigurations || goingToRecreate) {
            if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "Should recreate activity: isFinishing=$isFinishing isChangingConfigurations=$isChangingConfigurations isGoingToRecreate=$goingToRecreate")
            // Пересоздаём активити после короткой паузы, если корутина ещё активна
            lifecycleScope.launch {
                // The lifecycleScope coroutine is cancelled when the activity is destroyed, so if
                // destruction comes first within the delay, recreate is not called.
                delay(TimeSpan(0, 0, 0, 50).millis)
                if (isActive) {
                    if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "Manually recreating activity")
                    recreate()
                }
            }
            return
        }

        // Reached only on the normal path; the card's root view must be in place before the slab
        // is shown below.
        setContentView(component.ui.root)

        // coroutineScope waits for every child. CoroutineScope(coroutineContext) carries the
        // current Job, so each collector launched with it is a child too and is cancelled together
        // with lifecycleScope.
        lifecycleScope.launch {
            coroutineScope {
                launch {
                    // bind suspends until the view model produces the UI state for the params;
                    // only then is that state handed to the current slab.
                    val bindings: SlothUiState = viewModel.bind(component.params)
                    component.ui.slabProvider.slab.value.show(SlothUiData(bindings))
                }
                // Only Close maps to a result; Refresh, Relogin and Error go to fail, and any
                // other request is ignored.
                val commandRequests = viewModel.commandRequests
                CoroutineScope(coroutineContext).launch {
                    commandRequests.collect {
                        when (it) {
                            SlothCommandRequest.Close -> {
                                finishWithResult(WebCardSlothResult.Cancelled)
                            }
                            is SlothCommandRequest.Refresh,
                            is SlothCommandRequest.Relogin,
                            is SlothCommandRequest.Error,
                            -> fail("$it is not supported at web card sloth")
                            // The other requests are not the card's.
                            else -> {}
                        }
                    }
                }
                // Each page result maps to one outcome: cancel, a uid, a host-processed error, a
                // URL with or without purpose, or the error dialog.
                val results = viewModel.results
                CoroutineScope(coroutineContext).launch {
                    results.collect { result ->
                        when (result) {
                            // The page's close command.
                            CloseEvent -> {
                                finishWithResult(WebCardSlothResult.Cancelled)
                            }
                            is SlothLoginSuccess -> {
                                finishWithResult(
                                    WebCardSlothResult.UidResult(
                                        uid = SlothConverters.toUid(result.uid)
                                    )
                                )
                            }
                            // A failure does not finish right away; the activity stays open until
                            // the user presses the dialog's button.
                            SlothFailure -> {
                                showFatalErrorDialog()
                            }
                            is SlothHostProcessed -> {
                                finishWithResult(
                                    WebCardSlothResult.Error(PassportHostProcessedException.from(result.hostData))
                                )
                            }
                            // A finish with a purpose tells the host what the address is for;
                            // one without is an address alone.
                            is FinishUrlEvent -> {
                                finishWithResult(
                                    result.extra?.let { WebCardSlothResult.UrlPurpose(result.url, it) }
                                        ?: WebCardSlothResult.Url(result.url)
                                )
                            }
                            else -> fail("$result is not supported at web card sloth")
                        }
                    }
                }
                val webCardEvents = viewModel.webCardEvents
                CoroutineScope(coroutineContext).launch {
                    webCardEvents.collect { event: WebCardEvent ->
                        when (event) {
                            is WebCardEvent.Resize -> {
                                // Maps the page's position string to a card position. An unknown
                                // string gives null, which is passed on as the position.
                                val position = when (event.position) {
                                    "fullscreen" -> {
                                        // Fullscreen animates with zero values and Mid, then
                                        // return@collect ends handling of this event only;
                                        // collection continues with the next event.
                                        component.ui.animateViewState(0F, 0, 0, 0, WebCardSlothUi.WebCardPosition.Mid)
                                        return@collect
                                    }
                                    "top" -> WebCardSlothUi.WebCardPosition.Top
                                    "center" -> WebCardSlothUi.WebCardPosition.Mid
                                    "bottom" -> WebCardSlothUi.WebCardPosition.Bottom
                                    else -> null
                                }
                                if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "position $position")
                                // Height is scaled by Dimens.density and margins go through
                                // dpToPx, so for example a height of 200 at density 2.0 becomes
                                // 400 pixels. Absent fields stay null.
                                component.ui.animateViewState(
                                    height = event.height?.let { (it.toFloat() * Dimens.density).toInt() },
                                    vMargins = event.top?.let { Dimens.dpToPx(it.toFloat()).toInt() },
                                    hMargins = event.left?.let { Dimens.dpToPx(it.toFloat()).toInt() },
                                    position = position
                                )
                            }

                            is WebCardEvent.Outcome -> {
                                // On success the card hands over to WebViewActivity in the
                                // change-password case and finishes without a result code. The
                                // caller then receives RESULT_CANCELED, which
                                // ResultContract.parseResult maps to Finished.
                                event.result.onSuccess { result ->
                                    startActivity(
                                        WebViewActivity.createIntent(
                                            environment = result.environment,
                                            context = this@WebCardSlothActivity,
                                            theme = PassportTheme.LIGHT,
                                            webCase = WebCaseType.CHANGE_PASSWORD,
                                            webCaseParams = WebCaseFactory.create(result.uid, result.track)
                                        )
                                    )
                                    finish()
                                }.onFailure {
                                    showFatalErrorDialog()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the dialog through AlertDialogWrapper. The positive button is attached to the builder
     * after prepare() and before show(), and pressing it finishes the activity.
     */
    private fun showFatalErrorDialog() {
        val dialogBuilder = AlertDialogWrapper(this)
        dialogBuilder.setTitle(R.string.passport_fatal_error_dialog_text)
        dialogBuilder.setMessage(R.string.passport_error_unknown)
        dialogBuilder.prepare()
        dialogBuilder.builder.setPositiveButton(R.string.passport_fatal_error_dialog_button) { dialog, _ ->
            dialog as AlertDialog
            finish()
        }
        dialogBuilder.show()
    }

    /**
     * Raises the flag before delegating, so a recreate started anywhere, including the delayed one
     * in onCreate, is visible to this instance's checks.
     */
    override fun recreate() {
        if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "isGoingToRecreate = true")
        goingToRecreate = true
        super.recreate()
    }

    /**
     * Launch contract for the caller: input is SlothParams, output is always a WebCardSlothResult,
     * never null.
     */
    internal class ResultContract : ActivityResultContract<SlothParams, WebCardSlothResult>() {

        /**
         * Every bundle in the array is merged into one extras bundle, which is what onCreate later
         * reads back through intent.extras.
         */
        override fun createIntent(context: Context, input: SlothParams): Intent {
            val bundles = arrayOf(input.toBundle())
            val extras = Bundle()
            for (bundle in bundles) {
                extras.putAll(bundle)
            }
            return IntentFactory.createIntent(context, WebCardSlothActivity::class.java, extras)
        }

        /**
         * Maps a result code to a result. Both standard codes mean Finished, and an unknown code
         * becomes an Error carrying that code.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): WebCardSlothResult {
            return when (resultCode) {
                Activity.RESULT_OK,
                Activity.RESULT_CANCELED,
                -> {
                    WebCardSlothResult.Finished
                }

                // 666 maps straight to Cancelled, with no extras read.
                666 -> WebCardSlothResult.Cancelled

                // A missing bundle returns an Error right away; otherwise both keys are needed.
                // Environment is checked first, so a bundle holding only the uid reports
                // "Environment".
                392 -> {
                    val bundle = intent?.extras
                        ?: return WebCardSlothResult.Error(e = IllegalStateException("Bundle is empty"))
                    val missing = when {
                        !bundle.containsKey("passport-result-environment") -> "Environment"
                        !bundle.containsKey("passport-result-uid") -> "Uid"
                        else -> null
                    }
                    if (missing != null) {
                        WebCardSlothResult.Error(e = IllegalStateException("Internal error: Required response data is missing: $missing"))
                    } else {
                        val environmentInteger = bundle.getInt("passport-result-environment")
                        val uid = bundle.getLong("passport-result-uid")
                        WebCardSlothResult.UidResult(
                            uid = Uid(Environment.from(environmentInteger), uid)
                        )
                    }
                }

                // A null bundle is reported as an Error rather than thrown. The keys are checked
                // in the order url, then purpose, and only the first one missing is named.
                42 -> {
                    val bundle = intent?.extras
                    val missing = when {
                        bundle == null -> "Bundle is empty"
                        !bundle.containsKey("passport-result-url") -> "Url"
                        !bundle.containsKey("passport-result-purpose") -> "Purpose"
                        else -> null
                    }
                    if (missing != null) {
                        WebCardSlothResult.Error(e = IllegalStateException("Internal error: Required response data is missing: $missing"))
                    } else {
                        // Present keys with null string values still throw here instead of
                        // returning an Error.
                        if (bundle == null) error("Internal error")
                        val url = bundle.getString("passport-result-url")
                            ?: error("can't get required string passport-result-url")
                        val purpose = bundle.getString("passport-result-purpose")
                            ?: error("can't get required string passport-result-purpose")
                        WebCardSlothResult.UrlPurpose(url, purpose)
                    }
                }

                // Unlike the codes above, a missing bundle here throws from parseResult; a bundle
                // without the URL key returns an Error.
                43 -> {
                    val bundle = intent?.extras
                        ?: error("Internal error: Bundle is empty")
                    if (!bundle.containsKey("passport-result-url")) {
                        return WebCardSlothResult.Error(
                            IllegalStateException("Internal error: Required response data is missing: URL")
                        )
                    }
                    WebCardSlothResult.Url(
                        bundle.getString("passport-result-url")
                            ?: error("can't get required string passport-result-url")
                    )
                }

                // Whatever is stored under "exception" is used only if it is a Throwable. An
                // absent or non-Throwable value yields an IllegalArgumentException.
                13 -> {
                    WebCardSlothResult.Error(
                        // if no exception in data, IllegalArgumentException() will be returned
                        intent?.extras?.getSerializable("exception") as? Throwable
                            ?: IllegalArgumentException("Throwable is missing in data")
                    )
                }

                else -> WebCardSlothResult.Error(IllegalStateException("Unknown resultCode=$resultCode"))
            }
        }
    }
}
