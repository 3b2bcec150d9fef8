/*
 * Lists the SDK screens an application can launch for a result, one ActivityResultContract per
 * screen. Each contract pairs an input (login properties or an account uid) with the type that
 * screen hands back.
 */
package com.yandex.passport.api

import androidx.activity.result.contract.ActivityResultContract
import com.yandex.passport.internal.entities.Account

/** One activity-result contract a screen of the SDK. */
interface AuthorizedComponent {
    fun loginContract(): ActivityResultContract<PassportLoginProperties, LoginOutcome>
    fun logoutContract(): ActivityResultContract<PassportLogoutProperties, SocialBindResult>
    /**
     * The token comes back as a Result whose string may be null.
     */
    fun tokenContract(): ActivityResultContract<PassportUid, Result<String?>>
    fun showUserMenuContract(): ActivityResultContract<PassportUid, Result<Boolean>>
    fun deleteAccountContract(): ActivityResultContract<PassportUid, Result<Unit>>
    /**
     * UI events and social login take the same input and give the same outcome type as login.
     */
    fun uiEventContract(): ActivityResultContract<PassportLoginProperties, LoginOutcome>
    fun socialLoginContract(): ActivityResultContract<PassportLoginProperties, LoginOutcome>
    fun socialBindContract(): ActivityResultContract<PassportUid, Result<Boolean>>
    fun accountContract(): ActivityResultContract<PassportUid, LoginOutcome>
    fun applicationBindContract(): ActivityResultContract<PassportUid, CameraListener2>
    fun webAmContract(): ActivityResultContract<PassportUid, Result<String>>
    fun extraContract(): ActivityResultContract<PassportUid, Result<Account>>
}
