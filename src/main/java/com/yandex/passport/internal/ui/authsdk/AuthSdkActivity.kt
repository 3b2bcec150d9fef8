/*
 * Wires the activity's Router first: a posted result reaches the calling app and ends the
 * activity, and a request for an account opens the login screen from the consent fragment. Only on
 * first creation are the intent's values read and the fragment placed; after recreation the
 * fragment manager restores it.
 */
package com.yandex.passport.internal.ui.authsdk

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.properties.LoginProperties

/**
 * Opened by another app (action [ACTION]) to sign in with this app's accounts: shows [AuthSdkFragment] for the client,
 * scopes and package the intent names, and answers the app with the granted token, or cancelled.
 */
internal class AuthSdkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so it survives recreation along with its LiveData values.
        val router = ViewModelProvider(this)[Router::class.java]
        router.resultEvent.observe(this) { it.deliver(this) }
        router.accountChooserEvent.observe(this) { show ->
            if (!show) return@observe
            // Reset before the login opens: LiveData hands its last value to each new observer, so
            // a true left in place would open the login again after recreation.
            router.accountChooserEvent.value = false
            val filter = Filter.Builder().setPrimaryEnvironment(KPassportEnvironment.PRODUCTION).build()
            val login = IntentFactory(this).createLoginIntent(this, LoginProperties.from(LoginProperties.Builder().setFilter(filter)))
            // Started from the fragment in the content container, so the answer with
            // REQUEST_ACCOUNT comes back to that fragment; with no fragment there, nothing is
            // started.
            @Suppress("DEPRECATION")
            supportFragmentManager.findFragmentById(android.R.id.content)?.startActivityForResult(login, REQUEST_ACCOUNT)
        }
        if (savedInstanceState == null) {
            // A missing client id becomes an empty string and missing scopes an empty list;
            // without EXTRA_PACKAGE the caller's package is used, which is empty unless the
            // activity was started for a result.
            val properties = AuthSdkProperties(
                intent.getStringExtra(EXTRA_CLIENT_ID).orEmpty(),
                intent.getStringArrayListExtra(EXTRA_SCOPES).orEmpty(),
                intent.getStringExtra(EXTRA_PACKAGE) ?: callingPackage.orEmpty(),
            )
            val fragment = AuthSdkFragment().apply {
                arguments = bundleOf(
                    "auth_sdk_properties" to properties,
                    EXTRA_DISALLOW_ACCOUNT_CHANGE to intent.getBooleanExtra(EXTRA_DISALLOW_ACCOUNT_CHANGE, false),
                )
            }
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        }
    }

    companion object {
        const val ACTION = "com.yandex.passport.action.AUTH_SDK"
        const val EXTRA_CLIENT_ID = "com.yandex.auth.CLIENT_ID"
        const val EXTRA_SCOPES = "com.yandex.auth.SCOPES"
        const val EXTRA_PACKAGE = "com.yandex.auth.PACKAGE_NAME"
        const val EXTRA_DISALLOW_ACCOUNT_CHANGE = "com.yandex.auth.DISALLOW_ACCOUNT_CHANGE"
        private const val REQUEST_ACCOUNT = 1
    }
}
