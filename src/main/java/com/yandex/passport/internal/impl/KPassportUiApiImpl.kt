/*
 * Wraps the authentication screens in activity-result launchers and turns what they return into
 * shared flows. Registration happens while the object is being built: each registered contract
 * gets a callback that logs the raw result and then starts coroutines in the given scope to emit
 * it. Some flows get the raw value and others get it mapped to a Result. The login, UI-event,
 * social-login and account callbacks all write to the same raw outcome flow, so observeResult
 * replays whichever of them finished last. login and logout fill in property builders and start
 * the two launchers the class keeps, while autoLogin checks its filter and hands off to
 * AutoLoginController, which reports through autoLoginFlow.
 */
package com.yandex.passport.internal.impl

import android.content.Context
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.api.AccountResult
import com.yandex.passport.api.AuthorizedComponent
import com.yandex.passport.api.CameraListener2
import com.yandex.passport.api.LoginOutcome
import com.yandex.passport.api.PassportApi
import com.yandex.passport.api.PassportIntentFactory
import com.yandex.passport.api.PassportLoginProperties
import com.yandex.passport.api.PassportLogoutProperties
import com.yandex.passport.api.PassportUid
import com.yandex.passport.api.PassportUiApi
import com.yandex.passport.api.SocialBindResult
import com.yandex.passport.api.exception.PassportActionForbiddenException
import com.yandex.passport.api.exception.PassportDeprecatedApiUsageException
import com.yandex.passport.api.exception.PassportLoginException
import com.yandex.passport.api.limited.LimitedPassportApi
import com.yandex.passport.internal.autologin.AutoLoginController
import com.yandex.passport.internal.entities.Account
import com.yandex.passport.internal.properties.AutoLoginProperties
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.properties.LogoutProperties
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import com.yandex.passport.internal.entities.toUid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import logging.Log2

class KPassportUiApiImpl(
    contracts: AuthorizedComponent,
    intentFactory: PassportIntentFactory,
    resultCaller: ActivityResultCaller,
    private val scope: CoroutineScope,
    limitedApi: LimitedPassportApi,
    passportApi: PassportApi,
    context: Context,
) : PassportUiApi {
    /**
     * Every flow has replay = 1, so a collector that subscribes late still gets the last result,
     * and a newer result replaces the replayed one.
     */
    private val loginResultFlow = MutableSharedFlow<Result<Account>>(replay = 1)
    private val authResultFlow = MutableSharedFlow<Result<Boolean>>(replay = 1)
    private val accountResultFlow = MutableSharedFlow<Result<AccountResult>>(replay = 1)
    private val socialResultFlow = MutableSharedFlow<Result<Account>>(replay = 1)
    private val uiEventFlow = MutableSharedFlow<Result<String>>(replay = 1)

    // Receives the raw result of every launcher that produces a LoginOutcome
    private val resultFlow = MutableSharedFlow<LoginOutcome>(replay = 1)
    private val bindResultFlow = MutableSharedFlow<SocialBindResult>(replay = 1)
    private val autoLoginFlow = MutableSharedFlow<Result<Unit>>(replay = 1)
    private val tokenFlow = MutableSharedFlow<Result<String?>>(replay = 1)
    private val showUserMenuFlow = MutableSharedFlow<Result<Boolean>>(replay = 1)
    private val deleteAccountFlow = MutableSharedFlow<Result<Unit>>(replay = 1)
    private val socialBindFlow = MutableSharedFlow<Result<Boolean>>(replay = 1)
    private val applicationBindFlow = MutableSharedFlow<Boolean>(replay = 1)
    private val mailingFlow = MutableSharedFlow<CameraListener2>(replay = 1)
    private val webAmFlow = MutableSharedFlow<Result<String>>(replay = 1)
    private val extraFlow = MutableSharedFlow<Result<Account>>(replay = 1)
    /**
     * Registration happens during construction, so AndroidX requires this object to exist before
     * the caller's lifecycle reaches STARTED. Each LoginOutcome goes to two flows from two
     * separate coroutines, and this code does not set which of the two emits first.
     */
    private val loginLauncher: ActivityResultLauncher<PassportLoginProperties> = resultCaller.registerForActivityResult(contracts.loginContract()) { result ->
        if (Log2.isEnabled()) {
            // Only the call is guarded by isEnabled; the string concatenation is skipped when
            // logging is off.
            Log2.log(LogLevel.DEBUG, null, "Activity result " + result)
        }
        scope.launch {
            resultFlow.emit(result)
        }
        scope.launch {
            loginResultFlow.emit(
                when (result) {
                    is LoginOutcome.Success -> Result.success(
                        Account(
                            uid = result.uid.toUid(),
                            displayName = result.name,
                            primaryDisplayName = result.email
                        )
                    )
                    // Forbidden and Unauthorized carry no data, so they map to fresh exception
                    // instances; Deprecated always reports "OpenUrl" whatever it held.
                    LoginOutcome.Forbidden -> Result.failure(PassportActionForbiddenException())
                    LoginOutcome.Unauthorized -> Result.failure(PassportLoginException())
                    is LoginOutcome.Deprecated -> Result.failure(PassportDeprecatedApiUsageException("OpenUrl"))
                    is LoginOutcome.Error -> Result.failure(result.exception)
                }
            )
        }
    }
    /**
     * Receives this instance as its api and writes its own outcomes into autoLoginFlow, which
     * observeAutoLogin exposes. It is initialized after loginLauncher and before logoutLauncher,
     * following declaration order.
     */
    private val autoLoginController = AutoLoginController(
        context = context,
        api = this,
        limitedApi = limitedApi,
        passportApi = passportApi,
        intentFactory = intentFactory,
        resultCaller = resultCaller,
        scope = scope,
        autoLoginFlow = autoLoginFlow
    )
    /**
     * The logout contract returns a SocialBindResult. The raw value goes to bindResultFlow for
     * observeBindResult, and a Boolean Result goes to authResultFlow.
     */
    private val logoutLauncher: ActivityResultLauncher<PassportLogoutProperties> = resultCaller.registerForActivityResult(contracts.logoutContract()) { result ->
        if (Log2.isEnabled()) {
            Log2.log(LogLevel.DEBUG, null, "Activity result " + result)
        }
        scope.launch {
            bindResultFlow.emit(result)
        }
        scope.launch {
            authResultFlow.emit(
                when (result) {
                    SocialBindResult.Success -> Result.success(true)
                    SocialBindResult.Forbidden -> Result.failure(PassportActionForbiddenException())
                    // A cancelled logout counts as success(false), not a failure, so collectors
                    // can tell a user's cancel from an error.
                    SocialBindResult.Cancelled -> Result.success(false)
                    is SocialBindResult.Error -> Result.failure(result.exception)
                }
            )
        }
    }

    /**
     * The launchers returned here are not stored, so this class cannot start these screens. Only
     * the result callbacks are wired up, and they forward into the matching flows.
     */
    init {
        // The token, user-menu, delete-account, social-bind, WebAm and extra contracts already
        // return Result values, so they are emitted unchanged.
        resultCaller.registerForActivityResult(contracts.tokenContract()) { scope.launch { tokenFlow.emit(it) } }
        resultCaller.registerForActivityResult(contracts.showUserMenuContract()) { scope.launch { showUserMenuFlow.emit(it) } }
        resultCaller.registerForActivityResult(contracts.deleteAccountContract()) { scope.launch { deleteAccountFlow.emit(it) } }
        // UI events reuse the LoginOutcome mapping but deliver the token string instead of an
        // Account.
        resultCaller.registerForActivityResult(contracts.uiEventContract()) { result ->
            if (Log2.isEnabled()) {
                Log2.log(LogLevel.DEBUG, null, "Activity result " + result)
            }
            scope.launch {
                resultFlow.emit(result)
            }
            scope.launch {
                uiEventFlow.emit(
                    when (result) {
                        is LoginOutcome.Success -> result.token?.let { Result.success(it) } ?: Result.failure(
                            PassportActionForbiddenException()
                        )
                        LoginOutcome.Forbidden -> Result.failure(PassportActionForbiddenException())
                        LoginOutcome.Unauthorized -> Result.failure(PassportLoginException())
                        is LoginOutcome.Deprecated -> Result.failure(PassportDeprecatedApiUsageException("OpenUrl"))
                        is LoginOutcome.Error -> Result.failure(result.exception)
                    }
                )
            }
        }
        // Social login uses the same Success-to-Account mapping as the login launcher, but it
        // publishes to socialResultFlow, so the two results can be observed separately.
        resultCaller.registerForActivityResult(contracts.socialLoginContract()) { result ->
            if (Log2.isEnabled()) {
                Log2.log(LogLevel.DEBUG, null, "Activity result " + result)
            }
            scope.launch {
                resultFlow.emit(result)
            }
            scope.launch {
                socialResultFlow.emit(
                    when (result) {
                        is LoginOutcome.Success -> Result.success(
                            Account(
                                uid = result.uid.toUid(),
                                displayName = result.name,
                                primaryDisplayName = result.email
                            )
                        )
                        LoginOutcome.Forbidden -> Result.failure(PassportActionForbiddenException())
                        LoginOutcome.Unauthorized -> Result.failure(PassportLoginException())
                        is LoginOutcome.Deprecated -> Result.failure(PassportDeprecatedApiUsageException("OpenUrl"))
                        is LoginOutcome.Error -> Result.failure(result.exception)
                    }
                )
            }
        }
        resultCaller.registerForActivityResult(contracts.socialBindContract()) { scope.launch { socialBindFlow.emit(it) } }
        // Same mapping as login, except Success also carries result.extra inside an AccountResult.
        resultCaller.registerForActivityResult(contracts.accountContract()) { result ->
            if (Log2.isEnabled()) {
                Log2.log(LogLevel.DEBUG, null, "Activity result " + result)
            }
            scope.launch {
                resultFlow.emit(result)
            }
            scope.launch {
                accountResultFlow.emit(
                    when (result) {
                        is LoginOutcome.Success -> Result.success(
                            AccountResult(
                                account = Account(
                                    uid = result.uid.toUid(),
                                    displayName = result.name,
                                    primaryDisplayName = result.email
                                ),
                                extra = result.extra
                            )
                        )
                        LoginOutcome.Forbidden -> Result.failure(PassportActionForbiddenException())
                        LoginOutcome.Unauthorized -> Result.failure(PassportLoginException())
                        is LoginOutcome.Deprecated -> Result.failure(PassportDeprecatedApiUsageException("OpenUrl"))
                        is LoginOutcome.Error -> Result.failure(result.exception)
                    }
                )
            }
        }
        // Application binding returns a CameraListener2. The raw value goes to mailingFlow, and
        // applicationBindFlow gets true only for CameraListener2.Success; every other variant
        // becomes false.
        resultCaller.registerForActivityResult(contracts.applicationBindContract()) { result ->
            if (Log2.isEnabled()) {
                Log2.log(LogLevel.DEBUG, null, "Activity result " + result)
            }
            scope.launch {
                mailingFlow.emit(result)
            }
            scope.launch {
                applicationBindFlow.emit(result is CameraListener2.Success)
            }
        }
        resultCaller.registerForActivityResult(contracts.webAmContract()) { scope.launch { webAmFlow.emit(it) } }
        resultCaller.registerForActivityResult(contracts.extraContract()) { scope.launch { extraFlow.emit(it) } }
    }

    /**
     * With a null uid the builder's uid is left unset, and the logout properties use whatever
     * default the builder has.
     */
    override fun logout(
        uid: PassportUid?
    ) {
        val builder = LogoutProperties.Builder()
        uid?.let { builder.uid = it }
        val properties = LogoutProperties.fromProperties(builder)
        // The result arrives asynchronously in the logoutLauncher callback above, not as a return
        // value.
        logoutLauncher.launch(properties)
    }

    override fun login(
        block: (PassportLoginProperties.Builder) -> Unit
    ) {
        val builder = LoginProperties.Builder()
        // The uid is cleared before the caller's block runs, so the block can still set one, and a
        // caller that sets nothing gets a null uid.
        builder.setUid(null)
        block(builder)
        // The outcome comes back through loginResultFlow and resultFlow, not from this call.
        loginLauncher.launch(LoginProperties.from(builder))
    }

    override fun autoLogin(block: (AutoLoginProperties.Builder) -> Unit) {
        val builder = AutoLoginProperties.Builder()
        block(builder)
        // The check runs after the caller's block, so the filter must be set inside the block.
        // Otherwise error() throws IllegalStateException and auto-login never starts.
        if (builder.filter == null) {
            error("You must set filter")
        }
        val properties = AutoLoginProperties.from(builder)
        // Progress and the final outcome are reported by the controller through autoLoginFlow.
        autoLoginController.startAutoLogin(properties)
    }

    /**
     * Shared by four launchers (login, UI event, social login, account), so a collector cannot
     * tell from the value alone which flow produced an outcome.
     */
    override fun observeResult(): Flow<LoginOutcome> {
        return resultFlow
    }

    /**
     * Only the logout launcher writes here, despite the SocialBindResult type.
     */
    override fun observeBindResult(): Flow<SocialBindResult> {
        return bindResultFlow
    }

    /**
     * Fed solely by AutoLoginController; replay means a collector that subscribes after auto-login
     * finishes still gets the result.
     */
    override fun observeAutoLogin(): Flow<Result<Unit>> {
        return autoLoginFlow
    }
}
