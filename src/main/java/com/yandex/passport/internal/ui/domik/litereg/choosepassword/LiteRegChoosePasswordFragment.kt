/*
 * Runs the password step of lite registration: the user either submits a password or skips the
 * step. Both paths start the same registration interaction on the view model. A skip passes the
 * current LiteTrack unchanged, while a submit passes a copy that carries the typed password.
 * SkipButtonDelegate receives three callbacks from this fragment: one starts registration, one
 * decides whether the skip button is shown, and one reports the skip. What happens after
 * registration succeeds or fails is handled by LiteRegChoosePasswordViewModel, not here.
 */
package com.yandex.passport.internal.ui.domik.litereg.choosepassword

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.LiteDataNecessityState
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.base.BaseViewModel2
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.choosepassword.BaseChoosePasswordFragment
import com.yandex.passport.internal.ui.domik.litereg.SkipButtonDelegate

internal class LiteRegChoosePasswordFragment : BaseChoosePasswordFragment<BaseViewModel2, BaseTrack>() {

    /**
     * The lambdas cast viewModel and currentTrack when they run, so they throw ClassCastException
     * if the track is not a LiteTrack. The visibility check also throws if dataNecessity is null,
     * because of the !! operator.
     */
    private val skipButtonHelper = SkipButtonDelegate(
        startLiteReg = { (viewModel as LiteRegChoosePasswordViewModel).liteRegInteraction.start(currentTrack as LiteTrack) },
        // Skipping is offered unless the password is required
        needToShowSkipButton = {
            val lite = currentTrack as LiteTrack
            val phone = lite.dataNecessity!!
            phone.password != LiteDataNecessityState.REQUIRED
        },
        reportSkip = { statefulReporter.reportSkip(DomikStatefulReporter.Screen.LITE_REG_PASSWORD) }
    )

    override fun createViewModel(component: PassportProcessGlobalComponent): BaseViewModel2 =
        domikComponent.newLiteRegChoosePasswordViewModel()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The base menu is built first, then the delegate adds its own items to the same menu.
        skipButtonHelper.createOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Delegate view setup runs only after the base fragment has finished its view setup.
        skipButtonHelper.onViewCreated(view)
    }

    override fun onPasswordSubmitted(password: String) {
        // Only an empty string is rejected, with the "password.empty" error and no request sent.
        // Any other string, including one made only of spaces, is sent on.
        if (password.isEmpty()) {
            showError(EventError("password.empty"))
            return
        }
        (viewModel as LiteRegChoosePasswordViewModel).liteRegInteraction
            .start((currentTrack as LiteTrack).copy(password = password))
    }

    override fun getScreenId(): DomikStatefulReporter.Screen =
        DomikStatefulReporter.Screen.LITE_REG_PASSWORD

    /**
     * The delegate gets the first chance to handle the item. The base class is asked only when the
     * delegate returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        skipButtonHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    companion object {
        // TAG is the class's canonical name, exposed to Java as a static field.
        @JvmField
        val TAG = LiteRegChoosePasswordFragment::class.java.canonicalName!!
    }
}
