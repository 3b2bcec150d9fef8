/*
 * Turns the intent given at construction into an internal deeplink intent, wraps it in a
 * navigation fragment and adds that fragment to a caller-supplied container in the host activity's
 * fragment manager. `show` stores the listener and adds the fragment under
 * `NavigationFragment.TAG`. `removeNavigationFragment` reads that listener and finds the fragment
 * again by the same tag, so it only has work to do after `show`. A performance trace started in
 * `show` is stopped from a fragment lifecycle callback on the first draw of a created fragment
 * view.
 */
package com.yandex.bank.sdk.screens

import bankscreen.Router
import bankscreen.YandexBankSdkScreen

import deeplinks.DeeplinkFactory

import logging.Logger

import performance.FirstDrawListener
import performance.PerformanceTracker

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit

import com.yandex.bank.sdk.api.DepositType
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent.App
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent.Back
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent.Cancel
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent.Dashboard
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent.Deeplink
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent.DepositMoney
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent.Dismiss
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent.Retry
import com.yandex.bank.sdk.common.entities.ProductId
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.sdk.navigation.InternalScreenIntent
import com.yandex.bank.sdk.navigation.NavigationFragment
import com.yandex.bank.sdk.navigation.ScreenNavigationListener
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction

import ru.elranor.bank.ui.YandexBankSdkActivity

internal class YandexBankSdkScreenImpl(
    private val fragmentActivity: FragmentActivity,
    private val dependencies: Router,
    private val intent: YandexBankSdkScreenIntent
) : YandexBankSdkScreen {

    /**
     * Always null here, so the fragment is always created with null extras.
     */
    private val extras: Map<String, Any>? = null
    /**
     * Set by `show` and read by `removeNavigationFragment`, where a non-null value makes it exit
     * the activity's router before removing the fragment.
     */
    private var screenListener: YandexBankSdkScreen.ScreenListener? = null

    override fun show(container: ViewGroup, listener: YandexBankSdkScreen.ScreenListener?) {
        val metricsProvider = YandexBankSdk.daggerSdkComponent.performanceTracker
        val remoteConfig = YandexBankSdk.daggerSdkComponent.remoteConfig
        // Held in a var so the draw callback can clear it after stopping, which turns any later
        // stop call into a no-op.
        var showTimeTrace: PerformanceTracker.TraceSession? =
            metricsProvider.startTrace("BankSdkScreen.ShowTime")
        screenListener = listener
        val screenIntent = intent
        // `App` picks its target by `hasUid`, `Deeplink` passes the caller's deeplink through
        // unchanged, and every other intent builds a fixed action.
        val internalIntent = when (screenIntent) {
            is App -> {
                if (screenIntent.hasUid) {
                    InternalScreenIntent(
                        DeeplinkFactory.create(
                            DeeplinkAction.Products,
                            DeeplinkNavigation.Add
                        )
                    )
                } else {
                    InternalScreenIntent(
                        DeeplinkFactory.create(
                            DeeplinkAction.AuthLanding,
                            DeeplinkNavigation.ReplaceRoot
                        )
                    )
                }
            }
            is Deeplink -> InternalScreenIntent(screenIntent.deeplink)
            // `Cancel`, `Back` and `Dismiss` all lead to the same dashboard, and the variant is
            // chosen from the remote config flag's value at the moment `show` runs.
            Cancel,
            Back,
            Dismiss -> InternalScreenIntent(
                DeeplinkFactory.create(
                    if (remoteConfig.quaternaryFeatureFlag.isEnabled) {
                        DeeplinkAction.DashboardAction.Dashboard(ProductId.WALLET, null)
                    } else {
                        DeeplinkAction.DashboardAction.LegacyDashboard(false)
                    },
                    DeeplinkNavigation.Add
                )
            )
            // Builds the same `Products` deeplink with `Add` as an `App` intent whose `hasUid` is
            // true.
            Dashboard -> InternalScreenIntent(
                DeeplinkFactory.create(
                    DeeplinkAction.Products,
                    DeeplinkNavigation.Add
                )
            )
            is DepositMoney -> {
                // With no amount given, the amount stays null, the deposit type falls back to
                // ExactAmount and the top-up notice is shown.
                val depositSuggestedAmount = screenIntent.amount?.let {
                    DeeplinkAction.Topup.DepositAmount(
                        currency = it.currencyCode,
                        amount = it.amount
                    )
                }
                val depositType = screenIntent.amount?.depositType ?: DepositType.ExactAmount
                val suppressTopupNotice = screenIntent.amount?.suppressTopupNotice ?: false
                InternalScreenIntent(
                    DeeplinkFactory.create(
                        DeeplinkAction.Topup(
                            amount = depositSuggestedAmount,
                            depositType = depositType,
                            suppressTopupNotice = suppressTopupNotice
                        ),
                        DeeplinkNavigation.ReplaceRoot
                    )
                )
            }
            // `Retry` always replaces the root with the credit-limit deeplink, whatever the
            // earlier screen was.
            Retry -> InternalScreenIntent(
                DeeplinkFactory.create(
                    DeeplinkAction.CreditLimit,
                    DeeplinkNavigation.ReplaceRoot
                )
            )
        }
        // The navigation listener is built around this instance, so the fragment holds a reference
        // back to this screen object.
        val fragment = NavigationFragment.newInstance(
            dependencies = dependencies,
            screenIntent = internalIntent,
            extras = extras?.mapValues { it.toString() },
            screenNavigationListener = ScreenNavigationListener(this)
        )
        // Stop the show-time trace once the fragment's view is first drawn
        fragmentActivity.supportFragmentManager.registerFragmentLifecycleCallbacks(object :
            FragmentManager.FragmentLifecycleCallbacks() {
            // Registered recursively, so nested fragments' views also arrive here, and each view
            // created before the first draw attaches its own draw listener.
            override fun onFragmentViewCreated(
                fm: FragmentManager,
                f: Fragment,
                view: View,
                savedInstanceState: Bundle?
            ) {
                // Whichever draw listener fires first stops the trace and unregisters, and nulling
                // `showTimeTrace` makes the safe-call stop in any later listener do nothing.
                FirstDrawListener(view) {
                    showTimeTrace?.stop()
                    showTimeTrace = null
                    fragmentActivity.supportFragmentManager
                        .unregisterFragmentLifecycleCallbacks(this)
                }
            }
        }, true)

        // The lifecycle callbacks are registered before this commit, so the new fragment's view
        // creation cannot happen before they are in place.
        fragmentActivity.supportFragmentManager.commit {
            add(
                container.id,
                fragment,
                NavigationFragment.TAG
            )
        }
    }

    /**
     * When `show` set a listener, the host activity must be a `YandexBankSdkActivity` for the
     * router exit to run.
     */
    override fun removeNavigationFragment(callback: Runnable?) {
        screenListener?.let {
            (fragmentActivity as YandexBankSdkActivity)
                .router
                .exit()
        }
        // If no `NavigationFragment` sits under the tag, the method returns without running the
        // callback.
        val navigationFragment = fragmentActivity.supportFragmentManager
            .findFragmentByTag(NavigationFragment.TAG) as? NavigationFragment
            ?: return
        try {
            // `commitNow` finishes the removal before returning, so the callback runs only after
            // the fragment is gone. It throws if the fragment manager's state was already saved.
            fragmentActivity.supportFragmentManager.beginTransaction()
                .remove(navigationFragment)
                .commitNow()
            callback?.run()
        } catch (e: Throwable) {
            Logger.error("Removing NavigationFragment ends with error", e)
            // Retry on a later main-loop pass
            Handler(Looper.getMainLooper()).post {
                fragmentActivity.supportFragmentManager.beginTransaction()
                    .remove(navigationFragment)
                    .commitAllowingStateLoss()
                callback?.run()
            }
        }
    }
}
