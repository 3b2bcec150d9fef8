/*
 * Drives the screen shown while a lite account's magic link is pending: polls the link's status,
 * then either completes sign-in or hands off to lite registration, and also loads the email
 * clients the user can open. All three interactions are created as property initializers, so they
 * run in declaration order and each is registered with addInteraction as soon as it is built. The
 * pull interaction and this class share one routeState object. Errors from the pull step are
 * posted as they arrive, while registration errors first pass through errorMapper.
 */
package com.yandex.passport.internal.ui.domik.lite

import android.content.Context
import com.yandex.passport.common.Clock
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.LoadEmailClientsInteraction
import com.yandex.passport.internal.interaction.PullLiteAccountInteraction
import com.yandex.passport.internal.interaction.RegisterLiteInteraction
import com.yandex.passport.internal.network.backend.requests.MagicLinkStatusRequest
import com.yandex.passport.internal.ui.domik.DomikRouteState
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.domik.litereg.LiteRegRouter
import com.yandex.passport.internal.ui.domik.openwith.OpenWithItem
import com.yandex.passport.internal.ui.util.MutableValue

internal class LiteAccountPullingViewModel(
    domikLoginHelper: DomikLoginHelper,
    clock: Clock,
    magicLinkStatusRequest: MagicLinkStatusRequest,
    private val liteRegRouter: LiteRegRouter,
    private val domikRouter: DomikRouter,
    applicationContext: Context,
    private val statefulReporter: DomikStatefulReporter,
) : BaseDomikViewModel() {

    /**
     * A fresh route state owned by this ViewModel. It must be declared before the pull
     * interaction, because Kotlin runs property initializers top to bottom and it would still be
     * null when passed below.
     */
    override val routeState = DomikRouteState()

    /**
     * Only the pull interaction's callbacks decide where the flow goes. A confirmed email that
     * already has an account reports authSuccess and finishes auth with the track converted to an
     * auth track. A confirmed email with no account reports regRequired and passes the track and
     * the registration interaction to liteRegRouter.
     */
    private val pullLiteAccountInteraction = PullLiteAccountInteraction(
        magicLinkStatusRequest = magicLinkStatusRequest,
        domikLoginHelper = domikLoginHelper,
        clock = clock,
        routeState = routeState,
        onEmailConfirmedAndAuthDone = { liteTrack, result ->
            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.LiteAccountApplinkLanding.authSuccess)
            domikRouter.finishAuth(liteTrack.toAuthTrack(), result)
        },
        permanentErrorHandler = { _, error ->
            errors.postValue(error)
        },
        onEmailConfirmedAndRegRequired = { liteTrack ->
            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.LiteAccountApplinkLanding.regRequired)
            // registerLiteInteraction is declared below; it is only read once this callback runs
            liteRegRouter.proceed(liteTrack, registerLiteInteraction)
        },
    ).also {
        addInteraction(it)
    }

    /**
     * Only runs once liteRegRouter starts it. On success it reports regSuccess before
     * liteRegRouter finishes registration with the returned result.
     */
    private val registerLiteInteraction = RegisterLiteInteraction(
        domikLoginHelper = domikLoginHelper,
        onSuccess = { liteTrack, domikResult ->
            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.LiteAccountApplinkLanding.regSuccess)
            liteRegRouter.finishRegistration(liteTrack, domikResult)
        },
        permanentErrorHandler = { _, error ->
            errors.postValue(errorMapper.map(error))
        }
    ).also {
        addInteraction(it)
    }

    /**
     * Starts as an empty list, so observers get a value before any email clients have loaded. It
     * is filled only by the output callback below.
     */
    val emailClients: MutableValue<List<OpenWithItem>> = MutableValue.create(emptyList())
    /**
     * Built from the application context rather than an activity, so this long-lived ViewModel
     * holds no reference to a screen.
     */
    private val loadEmailClientsInteraction = LoadEmailClientsInteraction(
        context = applicationContext,
        output = {
            emailClients.postValue(it)
        }
    ).also {
        addInteraction(it)
    }
}
