/*
 * Backs the screen opened from a suspicious-enter push. On creation it starts loading the push's
 * map image in the background and runs the card-state interactor for the push's uid. A
 * change-password interaction sends its states to authState and its errors to errorCodeEvent. A
 * cookie can also be exchanged for an account: success goes to a private account channel, and
 * failure hides progress and posts and reports an error code.
 */
package com.yandex.passport.internal.ui.suspicious

import android.graphics.Bitmap
import android.text.TextUtils
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.helper.PersonProfileHelper
import com.yandex.passport.internal.interaction.ChangePasswordInteraction
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.push.SuspiciousEnterPush
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.base.BaseViewModel2
import com.yandex.passport.internal.ui.util.MutableValue
import com.yandex.passport.internal.ui.util.ResendSmsCallback
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import com.yandex.passport.legacy.lx.Task
import com.yandex.passport.legacy.lx.TaskBuilder

class SuspiciousEnterViewModel(
    imageLoadingClient: ImageLoadingClient,
    private val accountsRetriever: AccountsRetriever,
    personProfileHelper: PersonProfileHelper,
    clientChooser: ClientChooser,
    contextUtils: ContextUtils,
    private val suspiciousEnterPush: SuspiciousEnterPush,
    private val authByCookieUseCase: AuthByCookieUseCase,
    private val eventReporter: EventReporter
) : BaseViewModel2() {

    /**
     * Stays empty when the push has no map URL or the load fails, since the error callback does
     * nothing.
     */
    val profileImage: MutableValue<Bitmap> = MutableValue()
    val masterAccount: MutableValue<MasterAccount> = MutableValue()
    /**
     * Receives each state the change-password interaction reports.
     */
    val authState: ResendSmsCallback<AuthState> = ResendSmsCallback()
    val errors = ErrorMapper()
    /**
     * Set only when a cookie sign-in succeeds.
     */
    private val masterAccountResult: ResendSmsCallback<MasterAccount> = ResendSmsCallback()

    /**
     * Registered with the base view model right after it is built.
     */
    val changePasswordInteraction: ChangePasswordInteraction = ChangePasswordInteraction(
        accountsRetriever,
        clientChooser,
        contextUtils,
        personProfileHelper,
        { authState.postValue(it) },
        { errorCodeEvent.postValue(it) }
    ).also { registerInteraction(it) }

    init {
        // The image is loaded without showing progress
        if (!TextUtils.isEmpty(suspiciousEnterPush.mapUrl)) {
            // The !! holds because TextUtils.isEmpty is true for null as well as for an empty
            // string; the load's canceller is handed to addCanceller.
            addCanceller(
                TaskBuilder(imageLoadingClient[suspiciousEnterPush.mapUrl!!])
                    .subscribe({ profileImage.postValue(it) }, { })
            )
        }

        // Its canceller is also handed to addCanceller.
        addCanceller(Task.executeAsync(CardStateInteractorImpl(this, suspiciousEnterPush.uid, 0)))
    }

    private suspend fun authorizeByCookie(cookie: Cookie) {
        val result = authByCookieUseCase.execute(
            AuthByCookieUseCase.AuthByCookieParams(
                cookie,
                AnalyticsFromValue.SUSPICIOUS_ENTER,
                null
            )
        )
        if (result.isSuccess) {
            masterAccountResult.postValue(result.getOrThrow())
        }
        // Failure hides progress, maps the throwable to an error code, then both posts that code
        // for the screen and reports it.
        result.exceptionOrNull()?.let { throwable ->
            showProgressData.postValue(false)
            val errorCode = errors.exceptionToErrorCode(throwable)
            errorCodeEvent.postValue(errorCode)
            eventReporter.reportError(errorCode)
        }
    }
}
