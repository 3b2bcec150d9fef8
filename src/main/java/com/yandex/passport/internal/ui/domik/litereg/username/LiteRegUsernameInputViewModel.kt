/*
 * View model behind the username screen that owns one RegisterLiteInteraction, added through
 * addInteraction so the base view model manages it. A successful registration reports regSuccess
 * and asks the router to finish with the track and result. A failure is mapped through errorMapper
 * and posted to errors, the same stream the fragment uses for its empty-name messages.
 */
package com.yandex.passport.internal.ui.domik.litereg.username

import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.RegisterLiteInteraction
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.domik.litereg.LiteRegRouter

internal class LiteRegUsernameInputViewModel(
    domikLoginHelper: DomikLoginHelper,
    val liteRegRouter: LiteRegRouter,
    val statefulReporter: DomikStatefulReporter
) : BaseDomikViewModel() {
    val registerLiteInteraction = RegisterLiteInteraction(
        domikLoginHelper,
        { track, result ->
            statefulReporter.reportScreenSuccess(
                DomikScreenSuccessMessages.LiteRegUsername.regSuccess
            )
            liteRegRouter.finishRegistration(track, result)
        },
        { _, e ->
            errors.postValue(errorMapper.map(e))
        }
    )

    init {
        addInteraction(registerLiteInteraction)
    }
}
