/*
 * Turns sign-in screen activity into report events named domik.<screen>.<what>, built from the
 * Screen and Event values. reportScreenShown records the screen in currentScreen, and
 * reportSuccess, its two aliases and reportPasswordSubmit name their event after that recorded
 * screen. A screen must therefore be reported shown before its success or password submit is
 * reported. Map params become name and value pairs for the wrapped EventReporter.
 */
package com.yandex.passport.internal.analytics

import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.report.ReportParam
import com.yandex.passport.internal.report.reporters.EventReporter
import com.yandex.passport.internal.ui.domik.RegTrack

/** Reports what happens on the sign-in screens, each event with the screen it happened on. */
class DomikStatefulReporter(private val eventReporter: EventReporter = EventReporter()) {

    /**
     * Each value is the middle part of an event name: PASSWORD_ENTRY reported shown gives
     * domik.password_entry.shown.
     */
    enum class Screen(val value: String) {
        NONE("none"), SMS_CODE_ENTRY("sms_code_entry"), PASSWORD_ENTRY("password_entry"),
        LITE_REG_USERNAME("lite_reg_username"), LITE_REG_PHONE("lite_reg_phone"), LITE_REG_SMSCODE("lite_reg_smscode"),
        LITE_REG_PASSWORD("lite_reg_password"), CAPTCHA_ENTRY("captcha_entry"),
        PHONE_CONFIRMATION("phone_confirmation"), USERNAME("username"), NEOPHONISH_LEGAL("neophonish_legal"),
        SUGGEST_ACCOUNT("suggest_account"), IDENTIFIER("identifier"), PASSWORD_CREATION("password_creation"),
    }

    /**
     * Each value is the last part of an event sent by reportScreenEvent, after the screen's value.
     */
    enum class Event(val value: String) {
        SMS_RETRIEVER_TRIGGERED("sms_retriever_triggered"),
        WEBAM_SMS_RECEIVED("webam_sms_received"),
        PASSWORD_SUBMIT("password_submit"),
        AUTH_BY_SMS_CODE_BUTTON_PRESSED("auth_by_sms_code_button_pressed"),
        AUTH_MAGIC_LINK_PRESSED("auth_magic_link_pressed"),
        SUCCESS_CHANGE_PASSWORD("success_change_password"),
        CANCEL_CHANGE_PASSWORD("cancel_change_password"),
        SKIP("skip"),
        REGISTRATION("registration"),
        EXISTING_SUGGESTION_SELECTED("existing_suggestion_selected"),
        SOCIAL_AUTH_START("social_auth_start"),
    }

    /** Where the registration under way turned to registering. */
    var regOrigin: RegTrack.RegOrigin? = null

    /** The screen shown last. */
    var currentScreen = Screen.NONE
        /**
         * Set only by reportScreenShown; until that first call it is NONE, so a success reported
         * first goes out as domik.none.success.
         */
        private set

    fun reportScreenShown(screen: Screen, params: Map<String, String>) {
        currentScreen = screen
        // currentScreen changes before the event is sent, so any success reported afterwards names
        // this screen.
        eventReporter.report(ReportEvent("domik.${screen.value}.shown"), params.map { (name, value) -> Param(name, value) })
    }

    /**
     * Leaves currentScreen alone: SKIP on LITE_REG_PHONE gives domik.lite_reg_phone.skip whatever
     * screen is current.
     */
    fun reportScreenEvent(screen: Screen, event: Event, params: Map<String, String> = emptyMap()) =
        eventReporter.report(ReportEvent("domik.${screen.value}.${event.value}"), params.map { (name, value) -> Param(name, value) })

    /** The user got past the screen shown last, as [message] tells. */
    fun reportSuccess(message: DomikScreenSuccessMessages) =
        eventReporter.report(ReportEvent("domik.${currentScreen.value}.success"), listOf(Param("success", message.value)))

    /**
     * Sends exactly the event reportSuccess sends, as does report below.
     */
    fun reportScreenSuccess(message: DomikScreenSuccessMessages) = reportSuccess(message)

    fun report(message: DomikScreenSuccessMessages) = reportSuccess(message)

    /** The user skipped the data [screen] asks for. */
    fun reportSkip(screen: Screen) = reportScreenEvent(screen, Event.SKIP)

    /**
     * Uses the recorded screen, so after reportScreenShown(PASSWORD_ENTRY) it sends
     * domik.password_entry.password_submit.
     */
    fun reportPasswordSubmit() = reportScreenEvent(currentScreen, Event.PASSWORD_SUBMIT)

    /**
     * Carries each param pair in the ReportParam form the reporter takes.
     */
    private class Param(override val name: String, override val value: String) : ReportParam
}
