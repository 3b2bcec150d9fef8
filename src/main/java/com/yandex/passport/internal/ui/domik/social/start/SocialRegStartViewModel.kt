/*
 * Drives the start of social registration. It runs the registration-start use case and mirrors
 * that use case's error and progress flows into the base view model's LiveData. It then routes by
 * outcome: a track that still needs registration moves on to the next registration screen, while
 * an outcome saying registration is not required reports success and finishes the flow with the
 * track's account.
 */
package com.yandex.passport.internal.ui.domik.social.start

import androidx.activity.r_2
import androidx.lifecycle.viewModelScope
import com.yandex.passport.api.PassportLoginAction
import com.yandex.passport.internal.analytics.AnalyticsTrackerEvent
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.ui.base.ShowFragmentInfo
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.domik.social.SocialRegRouter
import com.yandex.passport.internal.ui.domik.social.SocialRegistrationTrack
import com.yandex.passport.internal.ui.domik.social.phone.SocialRegPhoneFragment
import com.yandex.passport.internal.usecase.SocialRegistrationStartUseCase
import kotlinx.coroutines.launch

class SocialRegStartViewModel(
    private val socialRegRouter: SocialRegRouter,
    private val eventReporter: EventReporter,
    private val statefulReporter: DomikStatefulReporter,
    private val domikRouter: DomikRouter,
    private val socialRegStartInteraction: SocialRegistrationStartUseCase
) : BaseDomikViewModel() {

    /**
     * Both collectors live as long as viewModelScope. postValue lets the flows emit from any
     * thread, because LiveData hands the value to the main thread.
     */
    init {
        viewModelScope.launch {
            socialRegStartInteraction.eventErrors.collect(errors::postValue)
        }
        viewModelScope.launch {
            socialRegStartInteraction.isInProgress.collect(isProgressLiveData::postValue)
        }
    }

    /**
     * Each call launches its own coroutine. Only a successful Result is acted on, with one branch
     * per outcome type.
     */
    fun start(currentTrack: SocialRegistrationTrack) {
        viewModelScope.launch {
            socialRegStartInteraction.execute(SocialRegistrationStartUseCase.Params(currentTrack))
                .onSuccess {
                    when (it) {
                        is SocialRegistrationStartUseCase.Outcome.Success -> {
                            val newTrack = it.socialRegistrationTrack
                            // The non-null assertion makes a track without a state throw
                            // NullPointerException here, so the use case must always fill in the
                            // state on success.
                            val state = newTrack.state!!
                            // A neophonish account being completed skips the phone screen
                            if (state == "complete_neophonish") {
                                socialRegRouter.showNextScreen(newTrack, true)
                            } else {
                                // The lambda creates the phone fragment only when the event is
                                // handled. The fragment is registered under its own tag.
                                val info = ShowFragmentInfo(
                                    { SocialRegPhoneFragment.newInstance(newTrack) },
                                    SocialRegPhoneFragment.FRAGMENT_TAG,
                                    true
                                )
                                // The animation must be set before the event is emitted, or the
                                // screen appears without it.
                                info.setAnimation(ShowFragmentInfo.defaultAnimation())
                                socialRegRouter.commonViewModel.showFragmentEvent.j(info)
                            }
                        }
                        is SocialRegistrationStartUseCase.Outcome.RegNotRequired -> {
                            val newTrack = it.socialRegistrationTrack
                            // The analytics parameters come from the event reporter and go out
                            // with the REG_SUCCESS event.
                            val params = r_2.n(eventReporter)
                            eventReporter.analyticsTracker.report(
                                AnalyticsTrackerEvent.AnalyticsEvents.REG_SUCCESS,
                                params
                            )
                            // This reuses the phone screen's success message even though the phone
                            // screen was never shown.
                            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.SocialRegPhone.regSuccess)
                            // The result carries the track's master account, a null second value
                            // and the empty login action.
                            domikRouter.finishWithResult(
                                DomikResult.create(
                                    newTrack.masterAccount,
                                    null,
                                    PassportLoginAction.EMPTY
                                ),
                                newTrack,
                                true
                            )
                        }
                    }
                }
        }
    }

}
