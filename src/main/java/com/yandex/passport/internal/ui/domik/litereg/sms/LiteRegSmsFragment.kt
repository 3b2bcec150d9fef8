package com.yandex.passport.internal.ui.domik.litereg.sms

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.LiteDataNecessityState
import com.yandex.passport.internal.ui.base.BaseViewModel2
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment
import com.yandex.passport.internal.ui.domik.litereg.SkipButtonDelegate

internal class LiteRegSmsFragment : BaseSmsFragment() {

    /**
     * The skip button registers without SMS confirmation. It is offered only while the phone is
     * not REQUIRED. liteDataNecessity must be set, or the !! throws.
     */
    private val skipButtonDelegate = SkipButtonDelegate(
        { (viewModel as LiteRegSmsViewModel).registerLiteInteraction.start(currentTrack as LiteTrack) },
        { (currentTrack as LiteTrack).dataNecessity!!.phone != LiteDataNecessityState.REQUIRED },
        { statefulReporter.reportSkip(DomikStatefulReporter.Screen.LITE_REG_SMSCODE) }
    )

    /**
     * The skip action's cast to LiteRegSmsViewModel relies on this factory.
     */
    override fun createViewModel(component: PassportProcessGlobalComponent): BaseViewModel2 =
        domikComponent.newLiteRegSmsViewModel()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        skipButtonDelegate.createOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        skipButtonDelegate.onViewCreated(view)
    }

    override fun getScreenId(): DomikStatefulReporter.Screen {
        return DomikStatefulReporter.Screen.LITE_REG_SMSCODE
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // When the delegate handles the item, the base class never sees it.
        return skipButtonDelegate.onOptionsItemSelected(menuItem) || super.onOptionsItemSelected(menuItem)
    }

    companion object {
        /**
         * The phone step uses this tag when it shows this screen.
         */
        val TAG = LiteRegSmsFragment::class.java.canonicalName!!
    }
}
