/*
 * Runs the phone-number step of lite registration on top of BaseLiteRegFragment, filling in the
 * hooks the base class calls. The header shows the track's registration message, with a default
 * string as the fallback. Requesting an SMS sends a LiteTrack copy holding the typed number to
 * LiteRegPhoneNumberViewModel. SkipButtonDelegate offers a skip unless the phone number is marked
 * REQUIRED. A skip starts registerLiteInteraction with the unchanged track.
 */
package com.yandex.passport.internal.ui.domik.litereg.phone

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.LiteDataNecessityState
import com.yandex.passport.internal.ui.base.BaseViewModel2
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.common.BaseLiteRegFragment
import com.yandex.passport.internal.ui.domik.litereg.SkipButtonDelegate
import com.yandex.passport.legacy.UiUtil

internal class LiteRegPhoneNumberFragment : BaseLiteRegFragment() {

    /**
     * The lambdas cast viewModel and currentTrack when they run. The visibility check throws if
     * dataNecessity is null, because of the !! operator.
     */
    private val skipButtonHelper = SkipButtonDelegate(
        startLiteReg = {
            (viewModel as LiteRegPhoneNumberViewModel).registerLiteInteraction
                .start(currentTrack as LiteTrack)
        },
        // Skipping is offered unless the phone number is required
        needToShowSkipButton = {
            val lite = currentTrack as LiteTrack
            val phone = lite.dataNecessity!!
            phone.phone != LiteDataNecessityState.REQUIRED
        },
        reportSkip = {
            statefulReporter.reportSkip(DomikStatefulReporter.Screen.LITE_REG_PHONE)
        }
    )

    /**
     * Skipping is always reported as enabled to the base class. Whether the skip button actually
     * appears is decided separately by the delegate's needToShowSkipButton check.
     */
    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun createViewModel(component: PassportProcessGlobalComponent): BaseViewModel2 {
        return domikComponent.newLiteRegPhoneNumberViewModel()
    }

    /**
     * Every error code is treated as one that can be shown as a field error.
     */
    override fun isFieldErrorSupported(errorCode: String): Boolean {
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        skipButtonHelper.createOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val track = currentTrack as LiteTrack
        // The header uses the track's regMessage, with passport_social_reg_default_message passed
        // as the fallback string resource.
        UiUtil.setTextOrDefault(
            headerView,
            track.properties.visualProperties.regMessage,
            R.string.passport_social_reg_default_message
        )

        // The delegate is set up only after the header text has been set.
        skipButtonHelper.onViewCreated(view)
    }

    override fun requestSms() {
        // The raw input text is used as typed, with no check made here.
        val phoneNumber = phoneNumberInput.text.toString()
        val viewModel = viewModel as LiteRegPhoneNumberViewModel
        // A copy is made so currentTrack keeps its old phone number. Only the view model receives
        // the new track.
        val track = (currentTrack as LiteTrack).copy(phoneNumber = phoneNumber)
        viewModel.requestSms(track)
    }

    override fun getScreenId(): DomikStatefulReporter.Screen {
        return DomikStatefulReporter.Screen.LITE_REG_PHONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The delegate handles the item first. The base class is asked only when the delegate
        // returns false.
        return skipButtonHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * TAG is the class's canonical name, exposed to Java as a static field.
         */
        @JvmField
        val TAG: String = LiteRegPhoneNumberFragment::class.java.canonicalName!!
    }
}
