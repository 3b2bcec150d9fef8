/*
 * Shows the account upgrade flow. It reads UpgraderExtras from the launch intent and then runs the
 * launch use case. If that succeeds, it opens the standalone web screen for the returned account
 * URL. When that screen's result arrives, or when the launch use case fails, it converts the
 * outcome into an AuthorizationResult. It then runs the success or refuse use case and finishes
 * with that result. upgraderExtras must be set in onCreate before either path reaches onResult,
 * because the refuse path reads its uid.
 */
package com.yandex.passport.internal.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.api.AuthorizationResult
import com.yandex.passport.common.properties.CommonWebProperties
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.ui.sloth.StandaloneSlothActivity
import com.yandex.passport.internal.upgrader.AccountUpgradeLaunchUseCase
import com.yandex.passport.internal.sloth.SlothMapper
import com.yandex.passport.internal.util.ClassLoaderUtil
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import activityresult.ResultData
import helpers.ContextHelper
import logging.Log2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URL

/**
 * Экран обновления аккаунта.
 */
internal class AccountUpgraderActivity : AppCompatActivity() {

    /**
     * Registered as a field initializer, because an activity must register result launchers before
     * it is started. The screen's result goes to processResult.
     */
    private val launcher = registerForActivityResult(StandaloneSlothActivity.SlothParamsContract()) {
        processResult(it)
    }
    private lateinit var upgraderExtras: UpgraderExtras

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AccountUpgraderUi(this).createView())
        // Missing extras throw IllegalStateException. The class loader is swapped in so that the
        // UpgraderExtras parcelable can be unmarshalled.
        val extras = checkNotNull(intent.extras) {
            "no extras in $intent"
        }.apply {
            classLoader = ClassLoaderUtil.getClassLoader()
        }

        upgraderExtras = checkNotNull(
            extras.getParcelable<UpgraderExtras>(KEY_UPGRADER_EXTRAS)
        ) {
            "Bundle has no UpgraderExtras"
        }

        // This coroutine is bound to the activity lifecycle and is cancelled if the activity is
        // destroyed before the use case returns.
        lifecycleScope.launch {
            val params = AccountUpgradeLaunchUseCase.Params(this@AccountUpgraderActivity, upgraderExtras)
            ComponentProvider.get().accountUpgradeLaunchUseCase.execute(params).onSuccess { result ->
                if (Log2.isEnabled()) {
                    Log2.log(LogLevel.DEBUG, null, "result url ${URL(result.url.urlString)}")
                }
                // A result with no account, or with an account that has no uid, throws
                // IllegalStateException here.
                val uid = checkNotNull(result.account?.uid) { "no uid in the result" }
                val slothVariant = SlothVariant.Account(
                    url = result.url.urlString,
                    uid = uid,
                    theme = SlothMapper.theme(upgraderExtras.theme)
                )
                // The web environment comes from the returned account's uid, not from the extras.
                val environment = SlothMapper.environment(uid.environment)
                launcher.launch(
                    SlothParams(
                        slothVariant,
                        environment,
                        CommonWebProperties(
                            useSilently = true
                        )
                    )
                )
            }.onFailure {
                Toast.makeText(this@AccountUpgraderActivity, "Error $it", Toast.LENGTH_SHORT).show()
                if (Log2.isEnabled()) {
                    Log2.log(LogLevel.ERROR, null, "Failed to create webcard intent", it)
                }
                // A launch failure is wrapped as a non-success result, so it goes down the refuse
                // path and the activity finishes.
                onResult(AuthorizationResult.SdkConfigurationParam(it))
            }
        }
    }

    private fun processResult(slothResult: ResultData) {
        // The screen's status code and data are mapped into an AuthorizationResult before being
        // handled.
        val authorizationResult = AuthorizationResult.Factory.create(slothResult.status.code, slothResult.data)
        // onResult runs on an IO-dispatcher scope that is separate from the activity lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            onResult(authorizationResult)
        }
    }

    private suspend fun onResult(result: AuthorizationResult) {
        // Only Success runs the success use case. Any other result, including a launch failure,
        // records a refusal for the uid from the extras.
        if (result is AuthorizationResult.Success) {
            ComponentProvider.get().accountUpgradeSuccessUseCase.execute(result)
        } else {
            ComponentProvider.get().accountUpgradeRefuseUseCase.execute(upgraderExtras.uid)
        }

        // Finishes only after the use case returns, passing the converted result back to the
        // caller.
        ContextHelper.finishWithResult(this, ContextHelper.toActivityResult(result))
    }

    companion object {
        /**
         * Bundle key that onCreate expects the UpgraderExtras under.
         */
        private const val KEY_UPGRADER_EXTRAS = "key-upgrader-extras"
    }
}
