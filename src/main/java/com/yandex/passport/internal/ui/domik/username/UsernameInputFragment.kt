/*
 * Collects first and last names during a registration. Once names are entered, they are copied
 * into the current registration track and sent to the view model's suggestion interaction. The
 * skip button is hidden, and the screen reports itself as the username screen.
 */
package com.yandex.passport.internal.ui.domik.username

import android.os.Bundle
import android.view.View
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.common.CommonDomikFragment

/** The names of a registration by phone: the backend finds the account they and the phone belong to, or lets a new one register. */
internal class UsernameInputFragment : CommonDomikFragment() {

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newUsernameInputViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.button_skip).visibility = View.GONE
    }

    /**
     * The casts expect this screen's view model to be a UsernameInputViewModel and its track a
     * RegTrack. copy leaves the stored track as it is, and only the new track with the names goes
     * to the suggestion request.
     */
    override fun onNamesEntered(firstName: String, lastName: String) =
        (viewModel as UsernameInputViewModel).suggestionInteraction.requestSuggestions((currentTrack as RegTrack).copy(firstName = firstName, lastName = lastName))

    override fun getScreenId() = DomikStatefulReporter.Screen.USERNAME

    companion object {
        val TAG: String = UsernameInputFragment::class.java.canonicalName!!
    }
}
