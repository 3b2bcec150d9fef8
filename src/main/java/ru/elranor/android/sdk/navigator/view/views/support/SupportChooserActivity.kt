/*
 * Shows a support chooser dialog over an otherwise empty activity and acts on the picked entry.
 * The chat and form entries open screens through the router, and the phone entry opens the dialer.
 * Which entries appear is read from support settings at the moment the dialog is shown. Dismissing
 * the dialog finishes the activity. The router's navigator is set in onResumeFragments and removed
 * in onPause, so it exists only while the activity is resumed.
 */
package ru.elranor.android.sdk.navigator.view.views.support

import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import base.BaseActivity
import ru.elranor.android.sdk.navigator.di.SdkComponent
import navigation.AppNavigator
import navigation.DefaultRouterFactory
import navigation.Router
import routing.RouterFactory
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.services.settings.SupportSettings
import ru.elranor.android.sdk.navigator.view.views.alert.AlertAction
import ru.elranor.android.sdk.navigator.view.views.alert.AlertDialogWrapper
import ru.yandex.mobile.gasstations.R
import screens.SupportFormScreen

internal class SupportChooserActivity : BaseActivity() {

    /**
     * Lazy, so the router is created on its first use in onResumeFragments or in a callback.
     */
    val router: Router by lazy {
        RouterFactory.create(this, DefaultRouterFactory())
    }

    /**
     * A getter, so each access reads the current settings instead of a cached copy.
     */
    private val supportSettings: SupportSettings
        get() = (TankerSdk.sdkComponent as SdkComponent).settingsService.getSupportSettings()

    private val alertDialog: AlertDialogWrapper by lazy { AlertDialogWrapper(this) }
    private val orderId: String? by lazy { intent.getStringExtra("KEY_ORDER_ID") }

    companion object {
        /**
         * NEW_TASK lets a non-activity context start this activity. The order id may be null and
         * is passed on to the form screen.
         */
        fun createIntent(context: Context, orderId: String?) =
            Intent(context, SupportChooserActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("KEY_ORDER_ID", orderId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reported on each onCreate, including recreation after a configuration change.
        Analytics.reportEvent(Constants.OpenedFeaturesEvent.Support)

        setContentView(FrameLayout(this).also {
            it.id = R.id.fragment_container
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        })

        // The dialog is attached to the same container that hosts the screens the router navigates
        // to.
        alertDialog.attach(findViewById(R.id.fragment_container))
        alertDialog.dialogView().setOnDismiss { finish() }

        // The posted block runs only after the decor view is attached, so the dialog is shown
        // after onCreate has finished.
        window.decorView.post {
            with(supportSettings) {
                alertDialog.show(actions = buildList {
                    // Chat button when chat is available, otherwise the feedback form button
                    getChatId()
                        ?.takeIf(String::isNotBlank)
                        ?.takeIf { TankerSdk.locationStore?.isChatEnabled() == true }
                        ?.let {
                            // The chat button does nothing if chatScreen returns null.
                            add(
                                AlertAction(
                                    text = R.string.tanker_support_chat,
                                    callback = { TankerSdk.locationStore?.chatScreen()?.let(router::navigateTo) }
                                )
                            )
                        }
                        ?: getFormUrl()
                            ?.takeIf(String::isNotBlank)
                            ?.let {
                                // Reached only when the chat chain yields null, because add
                                // returns true. That happens when the chat id is missing or blank,
                                // chat is disabled, or locationStore is null.
                                add(
                                    AlertAction(
                                        text = R.string.tanker_support_write,
                                        callback = {
                                            router.navigateTo(SupportFormScreen(orderId))
                                        }
                                    )
                                )
                            }
                    // The phone entry is added independently, so the list holds at most two
                    // actions, and none if every setting is missing or blank. ACTION_DIAL opens
                    // the dialer with the number filled in, without placing the call.
                    getPhone()
                        ?.takeIf(String::isNotBlank)
                        ?.let { phoneNumber ->
                            add(
                                AlertAction(
                                    text = R.string.tanker_support_call,
                                    callback = { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))) }
                                )
                            )
                        }
                }
                )
            }
        }
    }

    override fun onDestroy() {
        alertDialog.release()
        super.onDestroy()
    }

    override fun onPause() {
        router.removeNavigator()
        super.onPause()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        router.setNavigator(AppNavigator(this, R.id.fragment_container))
    }

    override fun onBackPressed() {
        // Back skips the default handling and only dismisses the dialog.
        alertDialog.dismiss()
    }

}
