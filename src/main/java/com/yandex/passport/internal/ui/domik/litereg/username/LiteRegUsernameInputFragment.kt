/*
 * Screen in the lite-registration flow that collects a first and last name and hands an updated
 * track to the router. When the track carries turbo-auth parameters, the names are prefilled from
 * them and validated at once. A skip menu item, managed by SkipButtonDelegate, starts lite
 * registration directly from the current track without new names. The view model supplies the
 * registration interaction, router and reporter. Validation failures are posted as error events on
 * the view model rather than thrown.
 */
package com.yandex.passport.internal.ui.domik.litereg.username

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.LiteDataNecessityState
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.base.BaseViewModel2
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.common.CommonDomikFragment
import com.yandex.passport.internal.ui.domik.litereg.SkipButtonDelegate

internal class LiteRegUsernameInputFragment : CommonDomikFragment() {
    override fun getScreenId() = DomikStatefulReporter.Screen.LITE_REG_USERNAME

    /**
     * The delegate gets three lambdas. The first is the skip action, which starts registration
     * with the unmodified track. The second is a visibility check, true unless the track's data
     * necessity is REQUIRED. The third reports the skip to analytics.
     */
    private val skipButtonDelegate = SkipButtonDelegate(
        {
            val registerLiteInteraction =
                (viewModel as LiteRegUsernameInputViewModel).registerLiteInteraction
            registerLiteInteraction.start(currentTrack as LiteTrack)
        },
        { (currentTrack as LiteTrack).dataNecessity!!.name != LiteDataNecessityState.REQUIRED },
        { statefulReporter.reportSkip(DomikStatefulReporter.Screen.LITE_REG_USERNAME) }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment would not receive onCreateOptionsMenu, so the skip item could
        // not be added.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        skipButtonDelegate.createOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The delegate gets the first chance at the item; default handling runs only when it does
        // not consume it.
        return skipButtonDelegate.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Если есть параметры турбо-авторизации, подставляем имя из них
        val turboAuthParams = (currentTrack as LiteTrack).properties.turboAuthParams
        // With turbo-auth data, title and subtitle become first and last name. Otherwise,
        // accessibility focus is moved to the error view.
        if (turboAuthParams != null) {
            firstNameView().text = turboAuthParams.title
            lastNameView().text = turboAuthParams.subtitle
            validateInput()
        } else {
            errorView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
        // Runs after the prefill, so the delegate sees the view in its final initial state.
        skipButtonDelegate.onViewCreated(view)
    }

    override fun createViewModel(component: PassportProcessGlobalComponent): BaseViewModel2 {
        return domikComponent.newLiteRegUsernameInputViewModel()
    }

    override fun onNamesEntered(firstName: String, lastName: String) {
        val liteRegViewModel = viewModel as LiteRegUsernameInputViewModel

        val track = currentTrack as LiteTrack
        // Checks run in order, so with both names empty only the first-name error is posted. On
        // success the router gets a copy of the track with the names set, and the current track
        // stays unchanged.
        if (firstName.isEmpty()) {
            liteRegViewModel.errors.postValue(EventError("first_name.empty"))
        } else if (lastName.isEmpty()) {
            liteRegViewModel.errors.postValue(EventError("last_name.empty"))
        } else {
            liteRegViewModel.statefulReporter.reportScreenSuccess(
                DomikScreenSuccessMessages.LiteRegUsername.usernameInput
            )
            liteRegViewModel.liteRegRouter.proceed(
                track.copy(firstName = firstName, lastName = lastName),
                liteRegViewModel.registerLiteInteraction
            )
        }
    }

    companion object {
        @JvmField
        val className: String = LiteRegUsernameInputFragment::class.java.canonicalName!!
    }
}
