package com.yandex.plus.pay.ui.internal.feature.family

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import bundleext.getParcelableCompat
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.fragmentScope
import com.yandex.plus.home.webview.WebViewController
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import com.yandex.plus.pay.ui.internal.di.sharedScreensComponent
import familytoolbar.FamilyToolbarViewModel
import insets.applyInsets
import kotlinx.coroutines.flow.distinctUntilChanged
import paywebbridge.BuiltinWebBridge
import paywebbridge.WebMessagesHandlerAdapter
import ru.yandex.mobile.gasstations.R
import tarifficator.BaseTarifficatorFragment
import viewdelegate.LifecycleViewDelegate
import viewext.resolveColor
import viewext.setSafeClickListener
import viewmodel.ViewModelFactory
import webbridge.CompositeWebBridge

internal class FamilyInviteFragment : BaseTarifficatorFragment(R.layout.pay_sdk_fragment_family) {

    private val screensComponent by sharedScreensComponent()

    private val toolbar: PlusPayToolbar by LifecycleViewDelegate(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.checkout_toolbar) as PlusPayToolbar
            } catch (e: ClassCastException) {
                // A view of the wrong type fails with the property name attached. requireView
                // makes any access before the view exists throw.
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        },
    )

    private val webView: WebView by LifecycleViewDelegate(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.family_web_view) as WebView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        },
    )

    private val skipButton: Button by LifecycleViewDelegate(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.family_skip_button) as Button
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        },
    )

    private val progressBar: ProgressBar by LifecycleViewDelegate(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.family_progress_bar) as ProgressBar
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        },
    )

    private val webViewController: WebViewController by lazy {
        WebViewController(
            webView = webView,
            webBridge = CompositeWebBridge(
                FamilyInviteWebBridge(this),
                BuiltinWebBridge(screensComponent.webBridgeAnalytics()),
            ),
            methodsHandler = {
                register(WebMessagesHandlerAdapter(FamilyInviteMessagesHandler(inviteViewModel)))
            },
            pageStartedHandler = { _, _ ->
                with(inviteViewModel) {
                    // This is reported on every page start, so each loaded url yields one report.
                    analytics.reportWebViewShown(inviteData.offer, inviteData.payload)
                }
            },
            logger = screensComponent.webConfig().logger(),
        )
    }

    /**
     * Built only from toolbar analytics, independent of the fragment arguments.
     */
    private val toolbarViewModel: FamilyToolbarViewModel by viewModels(
        factoryProducer = {
            ViewModelFactory {
                FamilyToolbarViewModel(
                    screensComponent.toolbarAnalytics(),
                )
            }
        }
    )

    private val inviteViewModel: FamilyInviteViewModel by viewModels(
        factoryProducer = {
            ViewModelFactory {
                FamilyInviteViewModel(
                    screensComponent.dispatchers(),
                    screensComponent.familyAnalytics(),
                    screensComponent.logger(),
                    screensComponent.webMessagesMapper(),
                    screensComponent.inviteAnalytics(),
                    screensComponent.webBridgeAnalytics(),
                    checkNotNull(
                        arguments?.getParcelableCompat(
                            FAMILY_INVITE_ARGS_KEY,
                            TarifficatorSuccessState.FamilyInvite::class.java,
                        ),
                    ) { "Arguments not found" },
                )
            }
        }
    )

    /**
     * The controller pauses before the fragment's own pause and resumes after its resume, so it is
     * only active inside the resumed window.
     */
    override fun onPause() {
        webViewController.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webViewController.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar's close action goes to the invite view model's onClose.
        val toolbarController = PlusPayToolbarController(
            toolbar,
            screensComponent.toolbarConfig(),
            screensComponent.uiConfig().theme,
            inviteViewModel::onClose,
        )
        view.applyInsets {
            top()
            bottom()
        }
        webView.setBackgroundColor(
            view.context.resolveColor(R.attr.pay_sdk_backgroundSecondaryColor)
        )
        skipButton.setSafeClickListener {
            inviteViewModel.onSkip()
        }
        // The page is reloaded only when the url changes.
        inviteViewModel
            .uiState
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .distinctUntilChanged { old, new -> old.url == new.url }
            .collectInScope(fragmentScope()) { state ->
                webViewController.loadUrl(state.url, state.loadOptions)
            }
        // Collects every state, including ones whose url did not change, so button text and
        // loading visibility always follow the latest state.
        inviteViewModel
            .uiState
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .collectInScope(fragmentScope()) { state ->
                skipButton.text = state.buttonText
                // The web view and the progress bar are never visible together: exactly one of
                // them is shown for any state.
                webView.visibility = if (state.isLoaded) View.VISIBLE else View.GONE
                progressBar.visibility = if (state.isLoaded) View.GONE else View.VISIBLE
            }
        toolbarViewModel
            .toolbarState
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .collectInScope(fragmentScope(), toolbarController::applyState)
        // Only the Share effect is handled here; any other effect is ignored by this collector.
        inviteViewModel
            .screenEffects
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .collectInScope(fragmentScope()) { effect ->
                when (effect) {
                    is FamilyInviteScreenEffect.Share -> {
                        val context = requireContext()
                        // Without an app that accepts ACTION_SEND the error is logged and the
                        // screen stays open instead of crashing.
                        try {
                            // The chooser is started with no title and with
                            // FLAG_ACTIVITY_NEW_TASK.
                            context.startActivity(
                                Intent.createChooser(
                                    Intent(Intent.ACTION_SEND).apply {
                                        type = effect.mimeType
                                        putExtra(Intent.EXTRA_TITLE, effect.title)
                                        putExtra(Intent.EXTRA_TEXT, effect.text)
                                    },
                                    null,
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            )
                        } catch (e: ActivityNotFoundException) {
                            screensComponent.logger().error(
                                PayUIScreenLogTag.FAMILY_INVITE_SCREEN,
                                "There is no intent handler for sharing",
                                e,
                            )
                        }
                    }

                    else -> Unit
                }
            }
    }

    companion object {
        /**
         * The FamilyInvite parcelable must be stored in the arguments under this key before the
         * fragment is shown.
         */
        const val FAMILY_INVITE_ARGS_KEY = "FAMILY_INVITE_ARGS_KEY"
    }
}
