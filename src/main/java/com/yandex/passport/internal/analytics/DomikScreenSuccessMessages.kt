/*
 * Names, screen by screen, the ways a user can get past each sign-in screen, as strings the
 * reports carry. Each nested enum implements the interface through its constructor's value, so any
 * entry can go to DomikStatefulReporter.reportSuccess. That method sends the entry as the success
 * param of an event named after the screen shown last, not after the enum the entry comes from.
 * The same string recurs across enums (reg_success appears in five of them), so only that event
 * name tells such cases apart.
 */
package com.yandex.passport.internal.analytics

/** How the user got past a sign-in screen, by screen; [value] names it in the reports. */
interface DomikScreenSuccessMessages {
    /**
     * The exact text reported as the success param; changing it changes what the reports receive,
     * while renaming an entry does not.
     */
    val value: String

    /**
     * Entries keep lower camel case names, which the suppression lets stand against the enum
     * naming check; what reaches the reports is each entry's snake case value, never its name.
     */
    @Suppress("EnumEntryName")
    enum class Identifier(override val value: String) : DomikScreenSuccessMessages {
        authSuccess("auth_success"),
        password("password"),
        passwordWithError("password_with_error"),
        captchaRequired("captcha_required"),
        totpRequired("totp_required"),
        magicLinkSent("magic_link_sent"),
        liteRegistration("lite_registration"),
        registrationPhoneConfirmed("registration_phone_confirmed"),
        social("social"),
    }

    /**
     * Both strings here also occur in Identifier (auth_success, totp_required), so a report can
     * tell a captcha pass from an identifier pass only by the screen in its event name.
     */
    @Suppress("EnumEntryName")
    enum class Captcha(override val value: String) : DomikScreenSuccessMessages {
        authSuccess("auth_success"),
        totpRequired("totp_required"),
    }

    @Suppress("EnumEntryName")
    enum class Password(override val value: String) : DomikScreenSuccessMessages { authSuccessByCookie("auth_success_by_cookie"), successRegistration("success_registration") }

    @Suppress("EnumEntryName")
    enum class AuthBySms(override val value: String) : DomikScreenSuccessMessages { smsSendingSuccess("sms_sending_success") }

    @Suppress("EnumEntryName")
    enum class LiteRegUsername(override val value: String) : DomikScreenSuccessMessages {
        usernameInput("username_input"),
        regSuccess("reg_success"),
    }

    @Suppress("EnumEntryName")
    enum class LiteRegPhone(override val value: String) : DomikScreenSuccessMessages {
        smsSent("sms_sent"),
        phoneConfirmed("phone_confirmed"),
        regSuccess("reg_success"),
    }

    @Suppress("EnumEntryName")
    enum class LiteRegSmsCode(override val value: String) : DomikScreenSuccessMessages {
        phoneConfirmed("phone_confirmed"),
        regSuccess("reg_success"),
    }

    @Suppress("EnumEntryName")
    enum class LiteRegPassword(override val value: String) : DomikScreenSuccessMessages { regSuccess("reg_success") }

    @Suppress("EnumEntryName")
    enum class LiteAccountIntro(override val value: String) : DomikScreenSuccessMessages { magicLinkSent("magic_link_sent") }

    /**
     * Holds both a sign-in outcome and registration outcomes; regSuccess here reports the same
     * text as the four lite registration enums' regSuccess.
     */
    @Suppress("EnumEntryName")
    enum class LiteAccountApplinkLanding(override val value: String) : DomikScreenSuccessMessages {
        authSuccess("auth_success"),
        regRequired("reg_required"),
        regSuccess("reg_success"),
    }

    @Suppress("EnumEntryName")
    enum class BindPhoneNumber(override val value: String) : DomikScreenSuccessMessages { smsSent("sms_sent") }

    @Suppress("EnumEntryName")
    enum class BindPhoneSms(override val value: String) : DomikScreenSuccessMessages { successBind("success_bind") }

    @Suppress("EnumEntryName")
    enum class SmsCode(override val value: String) : DomikScreenSuccessMessages {
        successPhonishAuth("success_phonish_auth"),
        username("username"),
    }

    @Suppress("EnumEntryName")
    enum class Username(override val value: String) : DomikScreenSuccessMessages {
        successPhonishAuth("success_phonish_auth"),
        successNeoPhonishAuth("success_neophonish_auth"),
        smsSent("sms_sent"),
        suggestionRequested("suggestion_requested"),
    }

    /**
     * successNeoPhonishAuth and smsSent repeat strings from Username, so the two screens' outcomes
     * differ in the reports only by event name.
     */
    @Suppress("EnumEntryName")
    enum class AccountSuggest(override val value: String) : DomikScreenSuccessMessages {
        notMyAccount("not_my_account"),
        successNeoPhonishAuth("success_neophonish_auth"),
        smsSent("sms_sent"),
    }

    @Suppress("EnumEntryName")
    enum class NeoPhonishRegLegal(override val value: String) : DomikScreenSuccessMessages { successNeoPhonishReg("success_neophonish_reg") }
}
