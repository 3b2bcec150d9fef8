/*
 * View model for a screen that offers to continue in the browser after a native login held in
 * domikResult. openInBrowser builds authorization URL properties from the account's uid, a return
 * URI from BrowserUtil and a TLD resolved for the current locale. It then runs an AuthUrlTask on
 * the interaction, whose callback posts the resulting URI to uriEvent. handleError reports the
 * error code and delivers domikResult to the common view model as the screen's outcome.
 */
package com.yandex.passport.internal.ui.domik.native_to_browser

import android.content.Context
import android.net.Uri
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.analytics.AnalyticsEvents
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.helper.PersonProfileHelper
import com.yandex.passport.internal.interaction.NativeToBrowserInteraction
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.AuthorizationUrlProperties
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.browser.BrowserUtil
import com.yandex.passport.internal.ui.domik.CommonViewModel
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.util.ResendSmsCallback
import com.yandex.passport.legacy.lx.Task
import tasks.AuthUrlTask

internal class NativeToBrowserViewModel(
    clientChooser: ClientChooser,
    personProfileHelper: PersonProfileHelper,
    private val contextUtils: ContextUtils,
    private val commonViewModel: CommonViewModel,
    private val reporter: EventReporter
) : BaseDomikViewModel() {

    /**
     * Must be assigned before openInBrowser or handleError is called; both read it, and reading an
     * unset lateinit property throws.
     */
    lateinit var domikResult: DomikResult

    val uriEvent = ResendSmsCallback<Uri>()

    /**
     * The interaction is given the shared errors stream and a callback that forwards each produced
     * URI to uriEvent.
     */
    val nativeToBrowserInteraction = NativeToBrowserInteraction(clientChooser, personProfileHelper, errors) { uri ->
        uriEvent.postValue(uri)
    }

    init {
        // Registered with the base view model together with the tasks the interaction runs.
        registerTask(nativeToBrowserInteraction)
    }

    fun openInBrowser(context: Context) {
        reporter.analyticsTrackerWrapper.report(AnalyticsEvents.NativeToBrowser.OPEN_IN_BROWSER, emptyMap())
        val interaction = nativeToBrowserInteraction
        val uid = domikResult.masterAccount.uid
        val locale = contextUtils.getLocale()
        val returnUri = BrowserUtil.createAuthUri(context)
        val builder = AuthorizationUrlProperties.Builder()
        builder.setUid(uid)
        builder.returnUrl = returnUri.toString()
        // Uses the frontend client for the account's own environment, so the TLD is resolved
        // against that environment and the user's locale.
        builder.tld = interaction.clientChooser.getFrontendClient(uid.environment).tldResolver.resolve(locale)
        val properties = builder.build()
        // Progress is switched on before the async task is queued, so it shows for the whole
        // request.
        interaction.progressEvent.postValue(true)
        interaction.addTask(Task.executeAsync(AuthUrlTask(interaction, properties, 7)))
    }

    fun handleError(error: EventError) {
        reporter.reportNativeToBrowserError(error.errorCode)
        // The error does not cancel the flow: the login result obtained earlier is still posted as
        // the outcome.
        commonViewModel.resultEvent.postValue(domikResult)
    }
}
