package com.yandex.passport.internal.autologin

import android.content.Context
import androidx.activity.result.ActivityResultCaller
import com.yandex.passport.api.PassportApi
import com.yandex.passport.api.PassportAutoLoginProperties
import com.yandex.passport.api.PassportIntentFactory
import com.yandex.passport.api.PassportUiApi
import com.yandex.passport.api.limited.LimitedPassportApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** Runs auto-login for the UI API and hands each outcome to [autoLoginFlow]. */
internal class AutoLoginController(
    private val context: Context,
    private val api: PassportUiApi,
    private val limitedApi: LimitedPassportApi,
    private val passportApi: PassportApi,
    private val intentFactory: PassportIntentFactory,
    private val resultCaller: ActivityResultCaller,
    private val scope: CoroutineScope,
    private val autoLoginFlow: MutableSharedFlow<Result<Unit>>,
) {
    fun startAutoLogin(properties: PassportAutoLoginProperties) {
        scope.launch {
            autoLoginFlow.emit(limitedApi.tryAutoLogin(context, properties).map { })
        }
    }
}
