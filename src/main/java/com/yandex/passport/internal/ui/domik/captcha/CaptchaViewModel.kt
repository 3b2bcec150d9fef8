/*
 * Drives a captcha step of password sign-in: it retries password authorization with the user's
 * captcha answer and loads captcha pictures, publishing results through LiveData. A failure that
 * still demands a captcha publishes a fresh captcha URL, whose picture loadCaptchaImage can then
 * fetch. Loading state and errors go through isLoading, errors and errorMapper, which this class
 * uses but does not declare.
 */
package com.yandex.passport.internal.ui.domik.captcha

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.network.exception.CaptchaRequiredException
import com.yandex.passport.internal.network.exception.OtpRequiredException
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.AuthRouter
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.legacy.lx.CancellableTask
import com.yandex.passport.legacy.lx.TaskBuilder
import kotlinx.coroutines.launch
import logging.Logger

/**
 * A ViewModel for the captcha screen.
 */
internal class CaptchaViewModel(
    private val domikLoginHelper: DomikLoginHelper,
    private val imageLoadingClient: ImageLoadingClient,
    private val eventReporter: EventReporter,
    private val domikRouter: DomikRouter,
    private val authRouter: AuthRouter,
    private val statefullReporter: DomikStatefulReporter
) : BaseDomikViewModel() {

    /**
     * Updated only when an image load succeeds; a failed load leaves the previous picture in
     * place.
     */
    private val mutableCaptchaImage = MutableLiveData<Bitmap>()
    val captchaImage: MutableLiveData<Bitmap> = mutableCaptchaImage

    /**
     * Set from each CaptchaRequiredException, so every rejected answer yields a new captcha to
     * show.
     */
    private val mutableCaptchaUrl = MutableLiveData<String>()
    val captchaUrl: MutableLiveData<String> = mutableCaptchaUrl

    /**
     * When isCaptchaReloading is true, a renewed captcha demand updates the URL without raising
     * the "captcha.required" error.
     */
    fun authorizeByPassword(authTrack: AuthTrack, captchaAnswer: String?, isCaptchaReloading: Boolean) {
        isLoading.value = true
        viewModelScope.launch {
            domikLoginHelper.authorizeByPassword(authTrack, captchaAnswer)
                .onSuccess { domikResult ->
                    statefullReporter.reportScreenSuccess(DomikScreenSuccessMessages.Captcha.authSuccess)
                    domikRouter.finishAuth(authTrack, domikResult)
                }.onFailure { error ->
                    if (Logger.isEnabled()) {
                        Logger.log(LogLevel.DEBUG, "processAuthorizeByPasswordError", error.toString())
                    }
                    // Mapped for every failure, though only the fallback branch reports it.
                    val eventError = errorMapper.map(error)
                    when (error) {
                        is CaptchaRequiredException -> {
                            // A wrong answer with isCaptchaReloading false sets the error and the
                            // new URL; a reload with true sets only the URL.
                            if (!isCaptchaReloading) {
                                errors.value = EventError("captcha.required")
                            }
                            mutableCaptchaUrl.value = error.captchaUrl
                        }
                        is OtpRequiredException -> {
                            // The password was accepted but a one-time code is still needed, so
                            // this counts as success for this screen.
                            statefullReporter.reportScreenSuccess(DomikScreenSuccessMessages.Captcha.totpRequired)
                            // Switches to the TOTP screen
                            authRouter.showTotp(authTrack, true)
                        }
                        else -> {
                            errors.value = eventError
                            eventReporter.reportError(eventError)
                        }
                    }
                }
            // Runs after either outcome, because the helper call completes before the coroutine
            // reaches this line.
            isLoading.value = false
        }
    }

    fun loadCaptchaImage(captchaImageUrl: String) {
        isLoading.value = true
        // Cancelling the earlier load keeps a slow older picture from overwriting the newer one.
        imageTask?.cancel()
        imageTask = TaskBuilder(imageLoadingClient.loadImage(captchaImageUrl))
            .subscribe(
                { isLoading.value = false; mutableCaptchaImage.value = it },
                { isLoading.value = false; errors.value = errorMapper.map(it) }
            )
    }

    /** The picture being loaded; a newer captcha's replaces it. */
    private var imageTask: CancellableTask? = null

    override fun onCleared() {
        // Stops a pending load from updating LiveData after the ViewModel is cleared.
        imageTask?.cancel()
    }
}
