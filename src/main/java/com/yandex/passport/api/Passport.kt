/*
 * Builds the SDK's APIs: a plain API from a context, a limited API wrapping a new plain one, and a
 * UI API. The UI API joins activity-result contracts, an intent factory and a lifecycle-bound
 * coroutine scope. Both UI builders go through createUiApi, which takes the caller, owner and
 * context separately, so an activity and a fragment can each feed it.
 */
package com.yandex.passport.api

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCaller
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.api.limited.KPassportLimitedApi
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.impl.KPassportApiImpl
import com.yandex.passport.internal.impl.KPassportLimitedApiImpl
import com.yandex.passport.internal.impl.KPassportUiApiImpl
import com.yandex.passport.internal.impl.PassportUiContracts

/** Where applications get the SDK's APIs. */
object Passport {

    /**
     * Each call builds a new instance.
     */
    fun createPassportApi(context: Context): KPassportApi = KPassportApiImpl(context)

    /**
     * Wraps a freshly built KPassportApiImpl rather than a shared one.
     */
    fun createLimitedPassportApi(context: Context): KPassportLimitedApi = KPassportLimitedApiImpl(KPassportApiImpl(context))

    /** Must be called before the activity is started: it registers the activity-result launchers. */
    fun createPassportUiApi(activity: ComponentActivity): PassportUiApi = createUiApi(activity, activity, activity)

    /** Must be called before the fragment is started. */
    fun createPassportUiApi(fragment: Fragment): PassportUiApi =
        createUiApi(fragment, fragment, fragment.requireContext())

    /**
     * The one limited instance is passed for two of KPassportUiApiImpl's parameters.
     */
    private fun createUiApi(caller: ActivityResultCaller, owner: LifecycleOwner, context: Context): PassportUiApi {
        val limited = createLimitedPassportApi(context)
        // The intent factory gets the application context, so it does not hold on to the activity
        // or fragment.
        val intentFactory = IntentFactory(context.applicationContext)
        return KPassportUiApiImpl(
            PassportUiContracts(intentFactory), intentFactory, caller, owner.lifecycleScope, limited, limited, context.applicationContext,
        )
    }
}
