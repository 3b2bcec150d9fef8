package com.yandex.passport.internal.autologin

import android.content.Context
import com.yandex.passport.api.PassportAutoLoginProperties
import com.yandex.passport.api.PassportAutoLoginResult
import com.yandex.passport.api.limited.KPassportLimitedApi

/** Auto-login for a client: the account the SDK picks, which needs no confirmation once picked. */
internal class KAutoLoginClientHelper(private val api: KPassportLimitedApi, private val context: Context) {

    suspend fun tryAutoLogin(context: Context, properties: PassportAutoLoginProperties): Result<PassportAutoLoginResult> =
        api.tryAutoLogin(properties).map { PassportAutoLoginResult(it, isConfirmationRequired = false) }
}
