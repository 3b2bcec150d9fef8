package com.yandex.passport.internal.autologin

import android.content.Context
import androidx.activity.result.ActivityResultCaller
import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportApi
import com.yandex.passport.api.PassportAutoLoginProperties
import com.yandex.passport.api.PassportIntentFactory
import com.yandex.passport.api.PassportUiApi
import com.yandex.passport.api.limited.LimitedPassportApi
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.properties.AutoLoginProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Runs auto-login for the UI API through [KNewAutologinPerformer] and hands each outcome to [autoLoginFlow]: the account
 * it finds ready becomes the current one; a refusal (such as a child's account) or failure is handed on as it is.
 */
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
    private val resultFlow = MutableSharedFlow<Result<PassportAccount>>()

    private val performer = KNewAutologinPerformer(context, limitedApi, passportApi, scope, resultFlow,
        { ready ->
            PassportInitialization.getComponent().accountsRepository.setCurrent(ready.account.uid.toUid())
            autoLoginFlow.emit(Result.success(Unit))
        },
        { retry -> autoLoginFlow.emit(Result.failure(retry)) },
    )

    init {
        scope.launch { resultFlow.collect { autoLoginFlow.emit(it.map { }) } }
    }

    fun startAutoLogin(properties: PassportAutoLoginProperties) =
        performer.launch(useSmartlock = false, AutoLoginProperties.from(properties))
}
