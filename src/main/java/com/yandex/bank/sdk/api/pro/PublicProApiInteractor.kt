/*
 * Turns the SDK's internal state stream into public result actions for the Pro API. Each state
 * from the dispatcher is mapped to a result action, wrapped in a result, and published through a
 * hot StateFlow. The flow starts collecting in the given scope as soon as the object is built.
 * States that have no mapping are dropped, so the flow keeps showing the last mapped result.
 */
package com.yandex.bank.sdk.api.pro

import android.content.Context
import android.net.Uri
import deeplink.DeeplinkParser
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.feature.banners.api.interactors.MarkNotificationsRepository
import com.yandex.bank.sdk.api.pro.entities.RegistrationType
import com.yandex.bank.sdk.api.pro.entities.YandexBankProSdkTrackId
import com.yandex.bank.sdk.common.InternalSdkState
import com.yandex.bank.sdk.common.SdkStateDispatcher
import com.yandex.bank.sdk.common.entities.ApplicationTypeEntity
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import com.yandex.bank.sdk.common.repositiories.user.UserInfoRepository
import com.yandex.bank.sdk.rconfig.RemoteConfig
import extensions.urlWithoutQuery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

class PublicProApiInteractor(
    context: Context,
    stateDispatcher: SdkStateDispatcher,
    private val scope: CoroutineScope,
    config: RemoteConfig,
    analyticsReporter: AppAnalyticsReporter,
    private val productRepository: DeeplinkParser,
    private val appStateStorage: appstate.AppStateStorage,
    agreementsRepository: AgreementsRepository,
    private val trackerProvider: tracker.TrackerProvider,
    userInfoRepo: UserInfoRepository,
    private val tokenStorage: session.TokenStorage,
    private val sessionCache: session.SessionCache,
    private val sessionStorage: session.SessionStorage,
    dependencyProvider: provider.DependencyProvider,
    markNotificationsRepository: MarkNotificationsRepository,
    cardsDependency: cards.CardsDependency,
    cardStateInteractor: cards.CardStateInteractorImpl,
    hostDependency: host.HostDependency,
    private val userInfoRepository: userinfo.UserInfoProvider
) : PublicProApi {
    private val userInfo = userInfoRepository.provide()
    /**
     * The flow starts as null and, because sharing is Eager, it begins collecting the dispatcher
     * when the object is created rather than on the first subscriber. It then holds the latest
     * wrapped action.
     */
    val resultFlow: StateFlow<proresult.Result?> =
        stateDispatcher.observeState().mapNotNull { state ->
            when (state) {
                is InternalSdkState.Ok -> proresult.ResultAction.Idle

                is InternalSdkState.ApplicationStatusCheck -> {
                    // Picks the first ongoing application of the registration, product or
                    // change-phone type, so list order decides. For example, [PRODUCT ongoing,
                    // CHANGE_PHONE ongoing] picks PRODUCT and leads to Registration with
                    // PRODUCT_OPENING.
                    val inProgress = state.applications
                        .firstOrNull {
                            ((it.type == ApplicationTypeEntity.REGISTRATION) ||
                                (it.type == ApplicationTypeEntity.PRODUCT) ||
                                (it.type == ApplicationTypeEntity.CHANGE_PHONE)) && (it.isOngoing)
                        }
                    val regApplicationId = inProgress?.id

                    // CHANGE_PHONE has no ongoing-operation mapping and yields null here. It is
                    // handled by its own branch below instead.
                    val registrationOngoingType = when (inProgress?.type) {
                        ApplicationTypeEntity.REGISTRATION -> RegistrationType.OngoingOperation.REGISTRATION
                        ApplicationTypeEntity.PRODUCT -> RegistrationType.OngoingOperation.PRODUCT_OPENING
                        else -> null
                    }

                    // This branch is checked first because a change-phone application would
                    // otherwise fall through to Idle, since its registrationOngoingType is null.
                    if ((inProgress?.type == ApplicationTypeEntity.CHANGE_PHONE) && (regApplicationId != null)) {
                        proresult.ResultAction.ChangePhone(regApplicationId)
                    } else if ((regApplicationId != null) && (registrationOngoingType != null)) {
                        // Only reached for an ongoing REGISTRATION or PRODUCT application that has
                        // a non-null id. The product is always reported as Pro, whatever the
                        // application was.
                        proresult.ResultAction.Registration(
                            RegistrationType.Ongoing(
                                Product.PRO,
                                regApplicationId,
                                registrationOngoingType
                            )
                        )
                    } else {
                        // Reached when nothing is ongoing or the chosen application has a null id.
                        proresult.ResultAction.Idle
                    }
                }
                is InternalSdkState.OpenProduct -> proresult.ResultAction.Registration(
                    RegistrationType.OpenProduct(state.product, state.id)
                )
                is InternalSdkState.BankRegistration -> proresult.ResultAction.Registration(
                    RegistrationType.Bank(state.product)
                )
                is InternalSdkState.RequestNewAmToken -> proresult.ResultAction.RequestAmToken
                is InternalSdkState.SmsAuthorization -> proresult.ResultAction.Sms(
                    YandexBankProSdkTrackId(state.trackId)
                )
                is InternalSdkState.StartSessionDeeplink -> {
                    // A null url leaves errorType null, which later leads to Support.
                    val errorType = state.url?.let {
                        val uri = Uri.parse(it)
                        val url = uri.urlWithoutQuery()
                        val errorType = uri.getQueryParameter("error_type")

                        // The url without its query must match the error-screen address exactly,
                        // and its error_type query parameter must equal the PDD value. Any other
                        // url, such as the right screen with a different error_type, gives
                        // UNKNOWN.
                        if (url == "yandexbank://screen.open/error_screen" && errorType == ErrorType.PDD.value) ErrorType.PDD else ErrorType.UNKNOWN
                    }
                    // Only a PDD match opens the error screen. UNKNOWN and null both fall back to
                    // a new Support action.
                    if (errorType == ErrorType.PDD) {
                        proresult.ResultAction.ErrorScreen(ErrorType.PDD.value)
                    } else proresult.ResultAction.Support()
                }
                is InternalSdkState.Support -> {
                    // Each Support state produces a fresh Support instance.
                    proresult.ResultAction.Support()
                }

                is InternalSdkState.UpdateRequired -> proresult.ResultAction.UpdateRequired
                else -> null
            }?.let { proresult.Result(it) }
        }.stateIn(scope, SharingStarted.Eagerly, null)
}
