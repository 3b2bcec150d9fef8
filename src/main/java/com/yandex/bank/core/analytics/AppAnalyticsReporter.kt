/*
 * Sends app analytics events: each report method pairs a fixed dotted event name with a parameter
 * map and passes both to one of two injected reporters. Almost every method goes through
 * eventReporter; only the two card reissue methods go through metricaReporter. Most nullable
 * arguments are added with let inside buildMap, so a null drops its key from the map. A few
 * methods put nullable values directly or use mapOf, and those keep the key with a null value.
 * Enum arguments never go into the map as enums: each nested enum's originalValue string is what
 * is sent.
 */
package com.yandex.bank.core.analytics

import io.appmetrica.analytics.IReporterYandex
import reporting.IdempotencyTokenManager

/**
 * Both reporters are public vals fixed at construction, so callers can reach them directly as well
 * as through the report methods. The class keeps no mutable state of its own beyond them.
 */
class AppAnalyticsReporter(
    val metricaReporter: IReporterYandex,
    val eventReporter: IdempotencyTokenManager
) {

    /**
     * Built once per instance from the same eventReporter the report methods use, so both share
     * that single reporter object.
     */
    val deeplinkParamsFilterer = DeeplinkParamsFilterer(eventReporter)

    /** A screen's own event [name], sent as it is. */
    fun reportEvent(name: String, params: Map<String, Any>?) = eventReporter.reportEvent(name, params)

    /**
     * A null host does not suppress the event. It yields an empty map, so tech.cannot_find_host is
     * still sent, just with no parameters.
     */
    fun reportTechCannotFindHost(host: String?) {
        eventReporter.reportEvent(
            "tech.cannot_find_host",
            buildMap {
                host?.let { put("host", it) }
            }
        )
    }

    /**
     * All three arguments are non-null and go in as given. The cookie and header lists are placed
     * in the map as list objects, not joined into strings.
     */
    fun reportTechWebviewCookieStorage(url: String, cookies: List<Any>, headers: List<Any>) {
        eventReporter.reportEvent(
            "tech.webview.cookie_storage",
            mapOf(
                "url" to url,
                "cookies" to cookies,
                "headers" to headers
            )
        )
    }

    /**
     * Only the enum's originalValue is sent. For example, UID_IS_NULL goes out as reason =
     * uid_is_null.
     */
    fun reportTechWebviewPassportCookieWarmUpSkipped(reason: TechWebviewPassportCookieWarmUpSkippedReason) {
        eventReporter.reportEvent(
            "tech.webview.passport_cookie_warm_up_skipped",
            mapOf("reason" to reason.originalValue)
        )
    }

    /**
     * The attempt number is passed through as given, so counting attempts is the caller's job.
     * Example: NOT_CORRECT, error null, attempt 2 gives {result=not_correct, attempt=2}; the error
     * key is left out.
     */
    fun reportRegistrationPhoneConfirmationCodeCheck(
        result: RegistrationPhoneConfirmationCodeCheckResult,
        error: String?,
        attempt: Int
    ) {
        eventReporter.reportEvent(
            "registration.phone.confirmation_code.check",
            buildMap {
                // result is put first and attempt last. buildMap keeps insertion order, so the
                // optional error, when present, sits between them.
                put("result", result.originalValue)
                error?.let { put("error", it) }
                put("attempt", attempt)
            }
        )
    }

    /**
     * Single required result, sent as its originalValue. With no optional keys, mapOf is enough
     * here.
     */
    fun reportKycOnlineSubmitRequestResult(result: KycOnlineSubmitRequestResultResult) {
        eventReporter.reportEvent("kyc_online.submit.request.result", mapOf("result" to result.originalValue))
    }

    /**
     * Same single-key shape as the submit result, but under its own event name and enum type.
     */
    fun reportKycOnlineLocationRequestResult(result: KycOnlineLocationRequestResultResult) {
        eventReporter.reportEvent("kyc_online.location.request.result", mapOf("result" to result.originalValue))
    }

    /**
     * The request enum marks which step led to the error screen: UPLOAD_TIMEOUT is sent as
     * upload_timeout and SUBMIT as submit.
     */
    fun reportKycOnlineErrorPhotoDownloadOpen(request: KycOnlineErrorPhotoDownloadOpenRequest) {
        eventReporter.reportEvent("kyc_online.error.photo.download.open", mapOf("request" to request.originalValue))
    }

    /**
     * error defaults to null, so a call with only a result sends just {result=...}. Passing ERROR
     * with a message adds the error key after it.
     */
    fun reportKycOnlinePhotoUploadResult(result: KycOnlinePhotoUploadResultResult, error: String? = null) {
        eventReporter.reportEvent(
            "kyc_online.photo.upload.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Only url, attempt and result are required; the other four keys appear only when non-null.
     * Example: url "u", attempt 3, TIMEOUT and nothing else gives {url=u, attempt=3,
     * result=timeout}.
     */
    fun reportTechApiCallAttemptResult(
        retryId: String? = null,
        url: String,
        attempt: Int,
        result: TechApiCallAttemptResultResult,
        retryable: Boolean? = null,
        error: String? = null,
        traceId: String? = null
    ) {
        eventReporter.reportEvent(
            "tech.api_call.attempt.result",
            buildMap {
                // retry_id is the only optional key placed before the required ones. When it is
                // present it comes first in the map's iteration order.
                retryId?.let { put("retry_id", it) }
                put("url", url)
                put("attempt", attempt)
                put("result", result.originalValue)
                // retryable is a nullable Boolean: false is still sent, and only null leaves the
                // key out.
                retryable?.let { put("retryable", it) }
                error?.let { put("error", it) }
                // The trace id is stored under the snake_case key trace_id, in line with retry_id
                // above.
                traceId?.let { put("trace_id", it) }
            }
        )
    }

    /**
     * Both parameters are required, so the map always holds exactly two keys: device_id and
     * result, with the result as ok or failed.
     */
    fun reportTechSaveDeviceIdStashResult(
        deviceId: String,
        result: TechSaveDeviceIdStashResultResult
    ) {
        eventReporter.reportEvent(
            "tech.save_device_id_stash_result",
            mapOf(
                "device_id" to deviceId,
                "result" to result.originalValue
            )
        )
    }

    /**
     * Unlike the save event, the device id here is optional, and so is app. A failed read can
     * therefore report just its result, e.g. {result=read_error}.
     */
    fun reportTechReadDeviceIdStashResult(
        deviceId: String? = null,
        app: String? = null,
        result: TechReadDeviceIdStashResultResult
    ) {
        eventReporter.reportEvent(
            "tech.read_device_id_stash_result",
            buildMap {
                deviceId?.let { put("device_id", it) }
                app?.let { put("app", it) }
                // result is put last, after whichever optional keys were present.
                put("result", result.originalValue)
            }
        )
    }

    /**
     * mapOf keeps name and parameters even when they are null. isHandled is always true in what
     * this method sends, and its key is camelCase, unlike the snake_case keys elsewhere.
     */
    fun reportTechJsApiMessage(name: String?, parameters: Map<*, *>?) {
        eventReporter.reportEvent("tech.js_api.message", mapOf("name" to name, "parameters" to parameters, "isHandled" to true))
    }

    /**
     * error defaults to null. Example: OK alone gives {result=ok}, and ERROR with "x" gives
     * {result=error, error=x}.
     */
    fun reportChangePhoneResult(result: ChangePhoneResultResult, error: String? = null) {
        eventReporter.reportEvent(
            "change_phone.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Same shape and key order as the registration code check, but under change_phone.* and with
     * its own three-valued enum.
     */
    fun reportChangePhoneConfirmationCodeCheck(
        result: ChangePhoneConfirmationCodeCheckResult,
        error: String?,
        attempt: Int
    ) {
        eventReporter.reportEvent(
            "change_phone.confirmation_code.check",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
                put("attempt", attempt)
            }
        )
    }

    /**
     * error has no default, so every caller must pass it explicitly. A null still leaves the key
     * out.
     */
    fun reportBalanceRequestResult(result: BalanceRequestResultResult, error: String?) {
        eventReporter.reportEvent(
            "balance_request.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Every argument after result must be passed, but each may be null, and only non-null ones are
     * added. paymentMethod goes in as a nested map, and autotopupType stays an Int.
     */
    fun reportAutoTopupSettingsLoaded(
        result: AutoTopupSettingsLoadedResult,
        error: String?,
        amount: String?,
        threshold: String?,
        paymentMethod: Map<String, Any?>?,
        autotopupType: Int?,
        momentOfPayment: String?
    ) {
        eventReporter.reportEvent(
            "auto_topup.settings.loaded",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
                amount?.let { put("amount", it) }
                threshold?.let { put("threshold", it) }
                // The nested payment method map is placed as one value. Its own entries may hold
                // nulls, since its type is Map<String, Any?>.
                paymentMethod?.let { put("payment_method", it) }
                autotopupType?.let { put("autotopup_type", it) }
                momentOfPayment?.let { put("moment_of_payment", it) }
            }
        )
    }

    /**
     * Same seven keys as the loaded event, but every optional argument defaults to null. A caller
     * can therefore report a save with only a result.
     */
    fun reportAutoTopupSettingsSaveResult(
        result: AutoTopupSettingsSaveResultResult,
        error: String? = null,
        amount: String? = null,
        threshold: String? = null,
        paymentMethod: Map<String, Any?>? = null,
        autotopupType: Int? = null,
        momentOfPayment: String? = null
    ) {
        eventReporter.reportEvent(
            "auto_topup.settings.save.result",
            buildMap {
                // result comes first, and the optional keys follow in a fixed order, so the map's
                // iteration order matches the loaded event's.
                put("result", result.originalValue)
                error?.let { put("error", it) }
                amount?.let { put("amount", it) }
                threshold?.let { put("threshold", it) }
                paymentMethod?.let { put("payment_method", it) }
                autotopupType?.let { put("autotopup_type", it) }
                momentOfPayment?.let { put("moment_of_payment", it) }
            }
        )
    }

    /**
     * With both arguments null the map is empty, yet settings.loaded is still sent.
     */
    fun reportSettingsLoaded(error: String? = null, settings: String? = null) {
        eventReporter.reportEvent(
            "settings.loaded",
            buildMap {
                error?.let { put("error", it) }
                settings?.let { put("settings", it) }
            }
        )
    }

    /**
     * All four fields are optional, including error, so an empty map is possible here too.
     */
    fun reportSmallScreenTopupLoaded(
        title: String? = null,
        description: String? = null,
        action: String? = null,
        error: String? = null
    ) {
        eventReporter.reportEvent(
            "small_screen_topup.loaded",
            buildMap {
                title?.let { put("title", it) }
                description?.let { put("description", it) }
                action?.let { put("action", it) }
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * A null action gives an empty parameter map, but the click event is still reported.
     */
    fun reportSmallScreenTopupButtonClick(action: String?) {
        eventReporter.reportEvent(
            "small_screen_topup.button_click",
            buildMap {
                action?.let { put("action", it) }
            }
        )
    }

    /**
     * The result enum adds OUTDATED beside OK and ERROR, sent as outdated.
     */
    fun reportCashbackCategoriesSubmitted(result: CashbackCategoriesSubmittedResult) {
        eventReporter.reportEvent("cashback.categories_submitted", mapOf("result" to result.originalValue))
    }

    /**
     * Single result key, sent as ok or error.
     */
    fun reportCashbackGetPromoResult(result: CashbackGetPromoResultResult) {
        eventReporter.reportEvent("cashback.get_promo_result", mapOf("result" to result.originalValue))
    }

    /**
     * hasData is a nullable Boolean, so false is sent as has_data=false and only null drops the
     * key.
     */
    fun reportEsiaBrowserResult(hasData: Boolean? = null, action: String? = null) {
        eventReporter.reportEvent(
            "esia.browser_result",
            buildMap {
                hasData?.let { put("has_data", it) }
                action?.let { put("action", it) }
            }
        )
    }

    /**
     * The url key is added only for a non-null url. Otherwise the event goes out with no
     * parameters.
     */
    fun reportEsiaOpenBrowser(url: String?) {
        eventReporter.reportEvent(
            "esia.open_browser",
            buildMap {
                url?.let { put("url", it) }
            }
        )
    }

    /**
     * result here is a free-form String, not an enum, and is sent as given when non-null.
     */
    fun reportFirstRunLandingClose(result: String?) {
        eventReporter.reportEvent(
            "first_run_landing.close",
            buildMap {
                result?.let { put("result", it) }
            }
        )
    }

    /**
     * url is required, so this map always has exactly one entry.
     */
    fun reportFirstRunLandingOpen(url: String) {
        eventReporter.reportEvent("first_run_landing.open", mapOf("url" to url))
    }

    /**
     * is_closable is always false in this event; only layout_id varies between calls.
     */
    fun reportHomeScreenBannerShown(layoutId: String) {
        eventReporter.reportEvent(
            "home_screen.banner.shown",
            mapOf(
                "is_closable" to false,
                "layout_id" to layoutId
            )
        )
    }

    /**
     * load_type is put directly, so its key is present even when loadType is null. error and data
     * are added only when non-null, and data goes in as a nested map.
     */
    fun reportHomeScreenLoaded(
        loadType: String?,
        result: HomeScreenLoadedResult,
        error: String?,
        data: Map<String, Any?>?
    ) {
        eventReporter.reportEvent(
            "home_screen.loaded",
            buildMap {
                put("load_type", loadType)
                put("result", result.originalValue)
                error?.let { put("error", it) }
                data?.let { put("data", it) }
            }
        )
    }

    /**
     * Keys are sent exactly as spelled: banner idx contains a space, and isClosable is camelCase,
     * unlike is_closable in the banner shown event. mapOf keeps action even when null.
     */
    fun reportHomeScreenNotificationAction(bannerIdx: Int, isClosable: Boolean, action: String?) {
        eventReporter.reportEvent(
            "home_screen.notification.action",
            mapOf(
                "banner idx" to bannerIdx,
                "isClosable" to isClosable,
                "action" to action
            )
        )
    }

    /**
     * load type uses a space, and banners list is always put, null or not. Only error is skipped
     * when null. The load type enum's values also contain a space, e.g. show only.
     */
    fun reportHomeScreenNotificationLoaded(
        loadType: HomeScreenNotificationLoadedLoadType,
        result: HomeScreenNotificationLoadedResult,
        error: String?,
        bannersList: String?
    ) {
        eventReporter.reportEvent(
            "home_screen.notification.loaded",
            buildMap {
                put("load type", loadType.originalValue)
                put("result", result.originalValue)
                error?.let { put("error", it) }
                put("banners list", bannersList)
            }
        )
    }

    /**
     * mapOf keeps the context key even when context is null.
     */
    fun reportTopupInitiated(context: String?) {
        eventReporter.reportEvent("topup.initiated", mapOf("context" to context))
    }

    /**
     * The result enum here has a third value, pending, beside ok and error.
     */
    fun reportCardActivationClaimingStatusResult(result: CardActivationClaimingStatusResultResult, error: String?) {
        eventReporter.reportEvent(
            "card.activation.claiming_status.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Two-valued result plus an optional error, using the same shape as the other card activation
     * results.
     */
    fun reportCardActivationInitialLoadingResult(result: CardActivationInitialLoadingResultResult, error: String?) {
        eventReporter.reportEvent(
            "card.activation.initial_loading.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * The map key is validation_result, not result, and it takes one of five card or cvv outcomes.
     */
    fun reportCardActivationInputValidationResult(validationResult: CardActivationInputValidationResultValidationResult) {
        eventReporter.reportEvent("card.activation.input_validation_result", mapOf("validation_result" to validationResult.originalValue))
    }

    /**
     * Same ok/error shape as the claiming status event, but without pending.
     */
    fun reportCardActivationClaimingResult(result: CardActivationClaimingResultResult, error: String?) {
        eventReporter.reportEvent(
            "card.activation.claiming.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * error is a required argument, but null still omits it from the map.
     */
    fun reportCardCreateResult(result: CardCreateResultResult, error: String?) {
        eventReporter.reportEvent(
            "card.create.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Goes through metricaReporter, not eventReporter, as does the reissue start method below. The
     * reissue pair therefore lands on a different reporter from every other card event.
     */
    fun reportCardReissuePollingResult(result: CardReissuePollingResultResult, error: String?) {
        metricaReporter.reportEvent(
            "card.reissue.polling_result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Also routed to metricaReporter. Its result enum adds authentication_required beside ok and
     * error.
     */
    fun reportCardReissueStartResult(result: CardReissueStartResultResult, error: String?) {
        metricaReporter.reportEvent(
            "card.reissue.start_result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Same ok/error plus optional error shape, sent through eventReporter.
     */
    fun reportCardUserBlockResult(result: CardUserBlockResultResult, error: String?) {
        eventReporter.reportEvent(
            "card.user_block.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * The event name ends in .save.result, though the method name drops the last word. The result
     * key sits after the two optional limit fields.
     */
    fun reportCardLimitSettingScreenSave(
        selectedLimit: String? = null,
        amount: String? = null,
        result: CardLimitSettingScreenSaveResultResult,
        error: String? = null
    ) {
        eventReporter.reportEvent(
            "card.limit_setting_screen.save.result",
            buildMap {
                selectedLimit?.let { put("selected_limit", it) }
                amount?.let { put("amount", it) }
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Mirrors the save method's keys and order under the .load.result event, with its own result
     * enum.
     */
    fun reportCardLimitSettingScreenLoad(
        selectedLimit: String? = null,
        amount: String? = null,
        result: CardLimitSettingScreenLoadResultResult,
        error: String? = null
    ) {
        eventReporter.reportEvent(
            "card.limit_setting_screen.load.result",
            buildMap {
                selectedLimit?.let { put("selected_limit", it) }
                amount?.let { put("amount", it) }
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * state is sent as its originalValue when present. The two Boolean flags are sent when
     * non-null, including when false.
     */
    fun reportCardMainScreenLoaded(
        result: CardMainScreenLoadedResult,
        error: String? = null,
        state: CardMainScreenLoadedState? = null,
        shownBannerXPay: Boolean? = null,
        cardAddedToXPay: Boolean? = null
    ) {
        eventReporter.reportEvent(
            "card.main_screen.loaded",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
                state?.let { put("state", it.originalValue) }
                // These two keys mix upper- and lower-case letters and are sent exactly as
                // written.
                shownBannerXPay?.let { put("shown_banner_X_pay", it) }
                cardAddedToXPay?.let { put("card_added_to_X_Pay", it) }
            }
        )
    }

    /**
     * field tells which card detail was copied: number, date or cvv.
     */
    fun reportCardMainScreenDetailsCopy(field: CardMainScreenDetailsCopyField) {
        eventReporter.reportEvent("card.main_screen.details.copy", mapOf("field" to field.originalValue))
    }

    /**
     * Freeze and unfreeze use separate events and enum types, but the same two-key shape.
     */
    fun reportCardMainScreenFreezeResult(result: CardMainScreenFreezeResultResult, error: String?) {
        eventReporter.reportEvent(
            "card.main_screen.freeze.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Same shape as freeze, under the unfreeze event name.
     */
    fun reportCardMainScreenUnfreezeResult(result: CardMainScreenUnfreezeResultResult, error: String?) {
        eventReporter.reportEvent(
            "card.main_screen.unfreeze.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Single required result key, ok or error.
     */
    fun reportSetupPinSavePinResult(result: SetupPinSavePinResultResult) {
        eventReporter.reportEvent(
            "setup_pin.save_pin_result",
            mapOf("result" to result.originalValue)
        )
    }

    /**
     * error and applicationId both have no default; nulls drop their keys. The result enum adds
     * cancel.
     */
    fun reportRegistrationResult(
        result: RegistrationResultResult,
        error: String?,
        applicationId: String?
    ) {
        eventReporter.reportEvent(
            "registration.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
                applicationId?.let { put("application_id", it) }
            }
        )
    }

    /**
     * Phone check outcome with an optional error, sent in the usual result-then-error order.
     */
    fun reportRegistrationPhoneCheckLoaded(result: RegistrationPhoneCheckLoadedResult, error: String?) {
        eventReporter.reportEvent(
            "registration.phone.check.loaded",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Unlike most methods, result is put last, after the optional error and result_deeplink keys.
     */
    fun reportExternalNavigationTargetDeeplinkFetchingResult(
        error: String? = null,
        resultDeeplink: String? = null,
        result: ExternalNavigationTargetDeeplinkFetchingResultResult
    ) {
        eventReporter.reportEvent(
            "external_navigation_target.deeplink_fetching.result",
            buildMap {
                error?.let { put("error", it) }
                resultDeeplink?.let { put("result_deeplink", it) }
                put("result", result.originalValue)
            }
        )
    }

    /**
     * error here is an enum, not a string, so only the four defined reasons can be sent. name is
     * always included. Example: ERROR, TOO_LONG, "abc" gives {result=error, error=too_long,
     * name=abc}.
     */
    fun reportSavingsAccountEditNameSaveResult(
        result: SavingsAccountEditNameSaveResultResult,
        error: SavingsAccountEditNameSaveResultError?,
        name: String
    ) {
        eventReporter.reportEvent(
            "savings.account.edit_name.save.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it.originalValue) }
                put("name", name)
            }
        )
    }

    /**
     * error comes before result in the parameter list and in the map. A null error sends
     * {result=...} only.
     */
    fun reportSavingsAccountCloseAccountResult(
        error: String?,
        result: SavingsAccountCloseAccountResultResult
    ) {
        eventReporter.reportEvent(
            "savings.account.close_account.result",
            buildMap {
                error?.let { put("error", it) }
                put("result", result.originalValue)
            }
        )
    }

    /**
     * Single required result key.
     */
    fun reportSavingsAccountLockMoneyResult(result: SavingsAccountLockMoneyResultResult) {
        eventReporter.reportEvent("savings.account.lock_money.result", mapOf("result" to result.originalValue))
    }

    /**
     * agreementId is required and always sent. type is optional and, when given, is sent as saver
     * or deposit.
     */
    fun reportSavingsAccountLoaded(
        result: SavingsAccountLoadedResult,
        agreementId: String,
        type: SavingsAccountLoadedType?
    ) {
        eventReporter.reportEvent(
            "savings.account.loaded",
            buildMap {
                put("result", result.originalValue)
                put("agreement_id", agreementId)
                type?.let { put("type", it.originalValue) }
            }
        )
    }

    /**
     * All three values are required, so mapOf always produces three entries.
     */
    fun reportDeeplinkNetworkRequestMarkEventRead(
        result: DeeplinkNetworkRequestMarkEventReadResult,
        actionId: String,
        eventId: String
    ) {
        eventReporter.reportEvent(
            "deeplink.network.request.mark_event_read",
            mapOf("result" to result.originalValue, "action_id" to actionId, "event_id" to eventId)
        )
    }

    /**
     * context is a six-valued enum, sent as its originalValue, e.g. TRANSFER_SHUTTER becomes
     * transfer_shutter.
     */
    fun reportLimitsPageOpen(context: LimitsPageOpenContext) {
        eventReporter.reportEvent("limits_page.open", mapOf("context" to context.originalValue))
    }

    /**
     * error defaults to null, so a successful load can pass just the result.
     */
    fun reportProductsScreenLoaded(result: ProductsScreenLoadedResult, error: String? = null) {
        eventReporter.reportEvent(
            "products_screen.loaded",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * The first payment methods update event, with only a result key.
     */
    fun reportPublicApiPaymentsMethodsUpdateResult(result: PublicApiPaymentsMethodsUpdateResultResult) {
        eventReporter.reportEvent(
            "public_api.payments_methods_update.result",
            mapOf("result" to result.originalValue)
        )
    }

    /**
     * The keys paymentMethodsCount and promosCount are camelCase. A count of 0 is sent, and only
     * null is skipped.
     */
    fun reportPublicApiPaymentsMethodsUpdate2Result(
        result: PublicApiPaymentsMethodsUpdate2ResultResult,
        paymentMethodsCount: Int? = null,
        promosCount: Int? = null
    ) {
        eventReporter.reportEvent(
            "public_api.payments_methods_update2.result",
            buildMap {
                put("result", result.originalValue)
                paymentMethodsCount?.let { put("paymentMethodsCount", it) }
                promosCount?.let { put("promosCount", it) }
            }
        )
    }

    /**
     * Single result key under the payment check event.
     */
    fun reportPublicApiPaymentCheckRequestResult(result: PublicApiPaymentCheckRequestResultResult) {
        eventReporter.reportEvent(
            "public_api.payment_check_request.result",
            mapOf("result" to result.originalValue)
        )
    }

    /**
     * Single result key under the widget update event.
     */
    fun reportPublicApiCompactHorizontalWidgetUpdateResult(result: PublicApiCompactHorizontalWidgetUpdateResultResult) {
        eventReporter.reportEvent(
            "public_api.compact_horizontal_widget_update.result",
            mapOf("result" to result.originalValue)
        )
    }

    /**
     * dataChanged is a nullable Boolean, so false is reported and only null is omitted.
     */
    fun reportPublicApiPlusShortcutWidgetDataResult(
        result: PublicApiPlusShortcutWidgetDataResultResult,
        dataChanged: Boolean? = null,
        error: String? = null
    ) {
        eventReporter.reportEvent(
            "public_api.plus_shortcut_widget_data.result",
            buildMap {
                put("result", result.originalValue)
                dataChanged?.let { put("data_changed", it) }
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * action is one of subscribe, subscribe_if_device_id_changed or unsubscribe.
     */
    fun reportPushNotificationsActionStart(action: PushNotificationsActionStartAction) {
        eventReporter.reportEvent("push_notifications.action_start", mapOf("action" to action.originalValue))
    }

    /**
     * Both extras default to null. device_id, when given, follows error in the map.
     */
    fun reportPushNotificationsSubscribe(
        result: PushNotificationsSubscribeResult,
        error: String? = null,
        deviceId: String? = null
    ) {
        eventReporter.reportEvent(
            "push_notifications.subscribe",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
                deviceId?.let { put("device_id", it) }
            }
        )
    }

    /**
     * Same result-plus-error shape as subscribe, without the device id.
     */
    fun reportPushNotificationsUnsubscribe(result: PushNotificationsUnsubscribeResult, error: String? = null) {
        eventReporter.reportEvent(
            "push_notifications.unsubscribe",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * source is sent as dashboard or main.
     */
    fun reportQrIconClicked(source: QrIconClickedSource) {
        eventReporter.reportEvent("qr.icon.clicked", mapOf("source" to source.originalValue))
    }

    /**
     * type names which prompt led to the camera permission request.
     */
    fun reportQrAllowCameraInitiated(type: QrAllowCameraInitiatedType) {
        eventReporter.reportEvent("qr.allow_camera.initiated", mapOf("type" to type.originalValue))
    }

    /**
     * qrc_type is optional and, when present, sits between result and error. The result enum adds
     * processing.
     */
    fun reportQrPaymentInfoLoaded(
        result: QrPaymentInfoLoadedResult,
        qrcType: QrPaymentInfoLoadedQrcType? = null,
        error: String? = null
    ) {
        eventReporter.reportEvent(
            "qr.payment_info.loaded",
            buildMap {
                put("result", result.originalValue)
                qrcType?.let { put("qrc_type", it.originalValue) }
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * result can be one of five values, including two_fa and denied. error is optional.
     */
    fun reportQrSubscriptionLoaded(
        result: QrSubscriptionLoadedResult,
        error: String? = null
    ) {
        eventReporter.reportEvent(
            "qr.subscription.loaded",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * count is added when non-null, so a count of 0 is reported.
     */
    fun reportQrLoadSubscriptionsLoaded(
        result: QrLoadSubscriptionsLoadedResult,
        count: Int? = null,
        error: String? = null
    ) {
        eventReporter.reportEvent(
            "qr.load_subscriptions.loaded",
            buildMap {
                put("result", result.originalValue)
                count?.let { put("count", it) }
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Same two-key shape as the subscription loaded event.
     */
    fun reportQrDeleteSubscriptionLoaded(
        result: QrDeleteSubscriptionLoadedResult,
        error: String? = null
    ) {
        eventReporter.reportEvent(
            "qr.delete_subscription.loaded",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * The result enum includes pending beside ok and error.
     */
    fun reportSavingsRegistrationResult(result: SavingsRegistrationResultResult) {
        eventReporter.reportEvent(
            "savings.registration.result",
            mapOf("result" to result.originalValue)
        )
    }

    /**
     * The event name sits under savings.account, while the method name omits account. mapOf keeps
     * value even when null.
     */
    fun reportSavingsAddGoalWrongAmount(value: String?) {
        eventReporter.reportEvent(
            "savings.account.add_goal.wrong_amount",
            mapOf("value" to value)
        )
    }

    /**
     * The error argument is stored under the key value, and that key and StartSessionCallSource
     * are always put, even as null. uidIsNull is always sent. actionReason and deeplink are
     * optional, the latter under origin_deeplink.
     */
    fun reportStartSessionCallResult(
        error: String?,
        isUidNull: Boolean,
        source: String?,
        actionReason: String?,
        deeplink: String?
    ) {
        eventReporter.reportEvent(
            "start_session.call_result",
            buildMap {
                put("value", error)
                put("uidIsNull", isUidNull)
                put("StartSessionCallSource", source)
                actionReason?.let { put("actionReason", it) }
                deeplink?.let { put("origin_deeplink", it) }
            }
        )
    }

    /**
     * Like the call result event, the argument goes under the key value, and mapOf keeps it when
     * null.
     */
    fun reportStartSessionPredefinedValue(error: String?) {
        eventReporter.reportEvent(
            "start_session.has_predefined_value",
            mapOf("value" to error)
        )
    }

    /**
     * The 3ds close result has four values, including unknown.
     */
    fun reportTopupPayment3dsClose(result: TopupPayment3dsCloseResult) {
        eventReporter.reportEvent(
            "topup.payment.3ds.close",
            mapOf("result" to result.originalValue)
        )
    }

    /**
     * Result can also be cancel.
     */
    fun reportTopupPaymentCvcvRequestCheckResult(result: TopupPaymentCvcvRequestCheckResultResult) {
        eventReporter.reportEvent(
            "topup.payment.cvcv_request.check.result",
            mapOf("result" to result.originalValue)
        )
    }

    /**
     * error is an enum whose values contain spaces, e.g. LIMITS_EXCEEDED is sent as limits
     * exceeded. message is a separate free-form string.
     */
    fun reportTopupPaymentResult(
        result: TopupPaymentResultResult,
        error: TopupPaymentResultError? = null,
        message: String? = null
    ) {
        eventReporter.reportEvent(
            "topup.payment.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it.originalValue) }
                message?.let { put("message", it) }
            }
        )
    }

    /**
     * The values of this type use spaces (uprid start). The transfer shutter's type uses
     * underscores, so the two enums are not interchangeable.
     */
    fun reportTopupLimitsShutter(type: TopupLimitsShutterType) {
        eventReporter.reportEvent("topup.limits_shutter", mapOf("type" to type.originalValue))
    }

    /**
     * error must be passed explicitly; a null leaves only the result key.
     */
    fun reportTopupNotificationLoaded2(result: TopupNotificationLoaded2Result, error: String?) {
        eventReporter.reportEvent(
            "topup.notification.loaded2",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Sends uprid_start or uprid_processing with underscores, unlike the topup shutter.
     */
    fun reportTransferLimitsShutter(type: TransferLimitsShutterType) {
        eventReporter.reportEvent("transfer.limits_shutter", mapOf("type" to type.originalValue))
    }

    /**
     * Same three initiator values as the camera permission event, under the contacts event name.
     */
    fun reportTransferPhoneAllowContactsInitiated(type: TransferPhoneAllowContactsInitiatedType) {
        eventReporter.reportEvent(
            "transfer.phone.allow_contacts.initiated",
            mapOf("type" to type.originalValue)
        )
    }

    /**
     * banks is put directly, so its key is present even when null, while error is skipped when
     * null.
     */
    fun reportTransferPhoneBankCacheLoaded(
        result: TransferPhoneBankCacheLoadedResult,
        error: String? = null,
        banks: String? = null
    ) {
        eventReporter.reportEvent(
            "transfer.phone.bank_cache.loaded",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
                put("banks", banks)
            }
        )
    }

    /**
     * The Boolean passed as receiverId is stored under receiver_found. Example: OK, null, true
     * gives {result=ok, receiver_found=true}.
     */
    fun reportTransferPhoneBankCacheSelectLoaded(
        result: TransferPhoneBankCacheSelectLoadedResult,
        error: String?,
        receiverId: Boolean?
    ) {
        eventReporter.reportEvent(
            "transfer.phone.bank_cache.select.loaded",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
                receiverId?.let { put("receiver_found", it) }
            }
        )
    }

    /**
     * Result and optional error for the other-bank list load.
     */
    fun reportTransferPhoneOtherBankLoaded(result: TransferPhoneOtherBankLoadedResult, error: String?) {
        eventReporter.reportEvent(
            "transfer.phone.other_bank.loaded",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Same mapping as the bank cache select event: receiverId goes under receiver_found when
     * non-null.
     */
    fun reportTransferPhoneOtherBankSelectLoaded(
        result: TransferPhoneOtherBankSelectLoadedResult,
        error: String?,
        receiverId: Boolean?
    ) {
        eventReporter.reportEvent(
            "transfer.phone.other_bank.select.loaded",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
                receiverId?.let { put("receiver_found", it) }
            }
        )
    }

    /**
     * receivingPhone is a required Boolean here and always sent, while the three account and bank
     * fields are optional.
     */
    fun reportTransferInitiated(
        sendingAccount: String? = null,
        receivingAccount: String? = null,
        receivingPhone: Boolean,
        receivingBankId: String? = null
    ) {
        eventReporter.reportEvent(
            "transfer.initiated",
            buildMap {
                sendingAccount?.let { put("sending_account", it) }
                receivingAccount?.let { put("receiving_account", it) }
                // The transfer payment result also has a receiving_phone key, but there it holds
                // an optional String.
                put("receiving_phone", receivingPhone)
                receivingBankId?.let { put("receiving_bank_id", it) }
            }
        )
    }

    /**
     * Every field but result defaults to null. error and chosenMethod are enums sent as their
     * originalValue, and the account fields are plain strings.
     */
    fun reportTransferPaymentResult(
        result: TransferPaymentResultResult,
        error: TransferPaymentResultError? = null,
        sendingAccount: String? = null,
        receivingAccount: String? = null,
        receivingPhone: String? = null,
        receivingBankId: String? = null,
        chosenMethod: TransferPaymentResultChosenMethod? = null
    ) {
        eventReporter.reportEvent(
            "transfer.payment.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it.originalValue) }
                sendingAccount?.let { put("sending_account", it) }
                receivingAccount?.let { put("receiving_account", it) }
                receivingPhone?.let { put("receiving_phone", it) }
                receivingBankId?.let { put("receiving_bank_id", it) }
                // chosen_method is added last when present, e.g. SELF_TOPUP becomes self_topup.
                chosenMethod?.let { put("chosen_method", it.originalValue) }
            }
        )
    }

    /**
     * Single result key for the INN search.
     */
    fun reportUpgradeDataSearchInnResult(result: UpgradeDataSearchInnResultResult) {
        eventReporter.reportEvent(
            "upgrade.data.search_inn.result",
            mapOf("result" to result.originalValue)
        )
    }

    /**
     * error defaults to null, so success can be reported with only the result.
     */
    fun reportUpgradeCheckResult(result: UpgradeCheckResultResult, error: String? = null) {
        eventReporter.reportEvent(
            "upgrade.check.result",
            buildMap {
                put("result", result.originalValue)
                error?.let { put("error", it) }
            }
        )
    }

    /**
     * Every nested enum carries the string that is actually sent as originalValue. Keeping a
     * separate type per event, even with the same ok/error values, means a method only accepts its
     * own event's outcomes.
     */
    enum class AutoTopupSettingsLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * reportAutoTopupSettingsSaveResult takes AutoTopupSettingsSaveResultResult, not this type,
     * although both hold the same two values.
     */
    enum class AutoTopupSettingsSaveLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class AutoTopupSettingsSaveResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Adds cancel beside ok and error.
     */
    enum class BindNewCardResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        CANCEL("cancel")
    }

    enum class CardCreateResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CardUserBlockResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * These values contain spaces rather than underscores.
     */
    enum class CardBankBlockLandingOpenContext(val originalValue: String) {
        HOME_SCREEN_BANNER("home screen banner"),
        HOME_SCREEN_ICON("home screen icon")
    }

    enum class CardXpayInitiatedType(val originalValue: String) {
        GOOGLE_PAY("google pay"),
        APPLE_PAY("apple pay")
    }

    enum class CardXpayResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CardActivationInitialLoadingResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Mixes card and cvv outcomes in one type. There is no CVV_WRONG_VALUE, so a wrong cvv value
     * can only be reported as a length problem.
     */
    enum class CardActivationInputValidationResultValidationResult(val originalValue: String) {
        CARD_VALID("card_valid"),
        CVV_VALID("cvv_valid"),
        CARD_WRONG_LENGTH("card_wrong_length"),
        CARD_WRONG_VALUE("card_wrong_value"),
        CVV_WRONG_LENGTH("cvv_wrong_length")
    }

    enum class CardActivationClaimingResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * The only card activation enum with a pending state.
     */
    enum class CardActivationClaimingStatusResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        PENDING("pending")
    }

    /**
     * authentication_required uses an underscore here. ProCardPaymentDetailsFetchResultResult
     * spells the same idea as authenticationRequired.
     */
    enum class CardReissueStartResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        AUTHENTICATION_REQUIRED("authentication_required")
    }

    /**
     * Splits failures into client_error, server_error and timeout instead of one error value. It
     * is sent through metricaReporter.
     */
    enum class CardReissuePollingResultResult(val originalValue: String) {
        OK("ok"),
        CLIENT_ERROR("client_error"),
        SERVER_ERROR("server_error"),
        TIMEOUT("timeout")
    }

    enum class CardMainScreenSamsungpayInitializationResult(val originalValue: String) {
        NOT_SUPPORTED("not_supported"),
        NEED_UPDATE("need_update"),
        NEED_ACTIVATION("need_activation"),
        READY("ready")
    }

    enum class CardMainScreenLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * The five card states are sent under the state key of card.main_screen.loaded.
     */
    enum class CardMainScreenLoadedState(val originalValue: String) {
        ACTIVE("active"),
        FROZEN("frozen"),
        BLOCKED("blocked"),
        DELETED("deleted"),
        REISSUE("reissue")
    }

    enum class CardMainScreenDetailsCopyField(val originalValue: String) {
        NUMBER("number"),
        DATE("date"),
        CVV("cvv")
    }

    enum class CardMainScreenFreezeResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CardMainScreenUnfreezeResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CardLimitSettingScreenLoadResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CardLimitSettingScreenSaveResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CardMainScreenSbpayConnectToSbpayAppResult(val originalValue: String) {
        SUCCESS("success"),
        FAILED("failed")
    }

    enum class CashbackGetPromoResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CashbackCategoryClickedResult(val originalValue: String) {
        SELECTED("selected"),
        UNSELECTED("unselected")
    }

    enum class CashbackCategoriesSubmittedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        OUTDATED("outdated")
    }

    enum class ChangePhoneStateChangedState(val originalValue: String) {
        POLLING("polling"),
        LONG_POLLING("long_polling"),
        SMS_CONFIRMATION("sms_confirmation")
    }

    enum class ChangePhoneResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ChangePhoneConfirmationCodeSendResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * NOT_CORRECT separates a wrong code from other failures.
     */
    enum class ChangePhoneConfirmationCodeCheckResult(val originalValue: String) {
        OK("ok"),
        NOT_CORRECT("not_correct"),
        ERROR("error")
    }

    enum class ChangePhoneConfirmationCodeResendResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class LaunchScreenRequested(val originalValue: String) {
        TOPUP("topup"),
        HOME("home"),
        REGISTRATION("registration")
    }

    /**
     * Fourteen actions, including both none and unknown as separate values.
     */
    enum class StartSessionAction(val originalValue: String) {
        SUPPORT("support"),
        AUTHORIZATION("authorization"),
        OPEN_PRODUCT("open_product"),
        BANK_REGISTRATION("bank_registration"),
        APP_UPDATE("app_update"),
        NONE("none"),
        UNKNOWN("unknown"),
        PASSPORT_REGISTRATION("passport_registration"),
        APPLICATION_STATUS_CHECK("application_status_check"),
        AM_TOKEN_UPDATE("am_token_update"),
        PIN_TOKEN_CLEAR("pin_token_clear"),
        PIN_TOKEN_REISSUE("pin_token_reissue"),
        PIN_TOKEN_RETRY("pin_token_retry"),
        OPEN_DEEPLINK("open_deeplink")
    }

    enum class BalanceRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Event values mix credit, replenishment and sdk outcomes in one type.
     */
    enum class PublicEventsNotifyEvent(val originalValue: String) {
        CREDIT_RESULT_FAIL("credit_result_fail"),
        CREDIT_RESULT_SUCCESS("credit_result_success"),
        CREDIT_RESULT_CANCELED("credit_result_canceled"),
        PLUS_SHORTCUT_DATA_UPDATE("plus_shortcut_data_update"),
        SDK_RESULT("sdk_result"),
        REPLENISHMENT_SUCCESS("replenishment_success"),
        REPLENISHMENT_FAIL("replenishment_fail"),
        REPLENISHMENT_PENDING("replenishment_pending")
    }

    /**
     * The three theme enums share identical values but stay separate types.
     */
    enum class ThemeStartingThemeEvent(val originalValue: String) {
        LIGHT("light"),
        DARK("dark"),
        SYSTEM("system")
    }

    enum class ThemeChangingThemeFromSettingsEvent(val originalValue: String) {
        LIGHT("light"),
        DARK("dark"),
        SYSTEM("system")
    }

    enum class ThemeSetupThemeEvent(val originalValue: String) {
        LIGHT("light"),
        DARK("dark"),
        SYSTEM("system")
    }

    /**
     * Only light and dark are possible here, with no system value.
     */
    enum class ThemeDefineSystemThemeEvent(val originalValue: String) {
        LIGHT("light"),
        DARK("dark")
    }

    enum class HidingBalancesInitiatedAction(val originalValue: String) {
        ON("on"),
        OFF("off")
    }

    enum class CreditLimitCreateApplicationLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CreditLimitGetPlansLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CreditLimitSetPurchaseSettingsLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CreditLimitGetBalanceLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CreditLimitGetOrderInfoLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CreditLimitGetCreditsSummaryLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CreditLimitGetCreditPaymentMethodsLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CreditLimitInitSetDefaultCreditPaymentMethodLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class CreditLimitSetDefaultCreditPaymentMethodStatusLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class DashboardLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class DashboardPageLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class DeeplinkOpenResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class DeeplinkNetworkRequestMarkEventReadResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ExternalNavigationTargetDeeplinkFetchingResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class HomeScreenLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * show only contains a space and is sent under the key load type, which also has a space.
     */
    enum class HomeScreenNotificationLoadedLoadType(val originalValue: String) {
        SHOW_ONLY("show only"),
        LOAD("load")
    }

    enum class HomeScreenNotificationLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class HomeScreenFullScreenNotificationLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * The context passed to reportLimitsPageOpen.
     */
    enum class LimitsPageOpenContext(val originalValue: String) {
        MENU("menu"),
        HOME_SCREEN_NOTIFICATION("home_screen_notification"),
        TRANSFER_SHUTTER("transfer_shutter"),
        TOPUP_SHUTTER("topup_shutter"),
        SETTINGS("settings"),
        DEEPLINK("deeplink")
    }

    enum class HomeScreenBalanceRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class HomeScreenTransactionsResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class HomeScreenUserInfoResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class HomeScreenPendingTransactionsResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class HomeScreenPromoWidgetsResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class HomeScreenGetDashboardResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class KycOnlinePhotoUploadResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Two request kinds, sent as upload_timeout or submit.
     */
    enum class KycOnlineErrorPhotoDownloadOpenRequest(val originalValue: String) {
        UPLOAD_TIMEOUT("upload_timeout"),
        SUBMIT("submit")
    }

    enum class KycOnlineLocationRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class KycOnlineSubmitRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Adds pending and unknown beside ok and error.
     */
    enum class Me2mePullDebitStateStatusResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        PENDING("pending"),
        UNKNOWN("unknown")
    }

    enum class Me2mePullDebitPermissionStateToggledState(val originalValue: String) {
        ON("on"),
        OFF("off")
    }

    enum class Me2mePullDebitPermissionStateResultState(val originalValue: String) {
        ON("on"),
        OFF("off")
    }

    enum class Me2mePullDebitPermissionStateResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        UNKNOWN("unknown")
    }

    enum class Me2mePullDebitPermissionListLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        UNKNOWN("unknown")
    }

    enum class Me2mePullDebitPermissionListChangeApproveApprove(val originalValue: String) {
        YES("yes"),
        NO("no")
    }

    enum class Me2mePullDebitPermissionListChangeResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        UNKNOWN("unknown")
    }

    enum class MenuScreenLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class NfcScreenPaymentOpenLaunchType(val originalValue: String) {
        BACKGROUND_RESULT("background_result"),
        SPECIFIC_CARD("specific_card"),
        DEFAULT_CARD("default_card")
    }

    enum class NfcScreenPaymentScreenStateScreenState(val originalValue: String) {
        PAYMENT("payment"),
        SUCCESS("success"),
        ERROR("error")
    }

    enum class NfcScreenPaymentBiometryFinishRequestResult(val originalValue: String) {
        FAILED("failed"),
        SUCCESS("success"),
        ERROR("error")
    }

    enum class NfcScreenOnboardingShowSystemDialogResultStatus(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class NfcDialogDefaultAppShowSystemDialogResultStatus(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class NfcButtonStateState(val originalValue: String) {
        PROMO_STATE("promo_state"),
        PROCESSING_STATE("processing_state"),
        PAY_STATE("pay_state")
    }

    enum class NfcButtonPayClickState(val originalValue: String) {
        PROMO_STATE("promo_state"),
        PROCESSING_STATE("processing_state"),
        PAY_STATE("pay_state")
    }

    enum class NfcInitializationFinishResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Failure reasons carry their own enum, kept apart from the ok/error result type.
     */
    enum class NfcInitializationFinishError(val originalValue: String) {
        ALREADY_INITIALIZED("already_initialized"),
        SECURITY_ERROR("security_error"),
        UNKNOWN("unknown")
    }

    enum class NfcRegistrationFinishResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class NfcRegistrationFinishError(val originalValue: String) {
        ALREADY_REGISTERED("already_registered"),
        SETUP_NOT_COMPLETED("setup_not_completed"),
        SECURITY_ERROR("security_error"),
        NO_DATA_ERROR("no_data_error"),
        INTERNAL_ERROR("internal_error"),
        UNKNOWN("unknown")
    }

    enum class NfcTokenizationFinishResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Twelve tokenization failure reasons, ending with unknown as the catch-all.
     */
    enum class NfcTokenizationFinishError(val originalValue: String) {
        INITIALIZATION_ERROR("initialization_error"),
        NO_APPLICATION_CERTIFICATE("no_application_certificate"),
        INTERNAL_ERROR("internal_error"),
        INVALID_CARD_DATA("invalid_card_data"),
        CARD_EXPIRED("card_expired"),
        UNSUPPORTED_CARD("unsupported_card"),
        CONFLICT_DATA("conflict_data"),
        PROVISION_LIMIT_EXCEEDED("provision_limit_exceeded"),
        NO_DATA_ERROR("no_data_error"),
        REJECTED_BY_ISSUER("rejected_by_issuer"),
        INVALID_TOKEN_SESSION("invalid_token_session"),
        UNKNOWN("unknown")
    }

    enum class NfcPaymentReceiverResultResult(val originalValue: String) {
        SUCCESS("success"),
        ERROR("error"),
        CVM("cvm")
    }

    /**
     * Error kinds for the payment receiver, kept apart from its three-valued result.
     */
    enum class NfcPaymentReceiverResultError(val originalValue: String) {
        TEMP_ERROR("temp_error"),
        PERMANENT_ERROR("permanent_error"),
        NO_TUKS("no_tuks"),
        NO_CARD("no_card"),
        UNSUPPORTED_POS("unsupported_pos")
    }

    /**
     * Command types sent as lower snake_case, with unspecified for anything else.
     */
    enum class NfcPaymentReceiverResultCommandType(val originalValue: String) {
        SELECT("select"),
        READ_RECORD("read_record"),
        GET_DATA("get_data"),
        VERIFY("verify"),
        PERFORM_TRANSACTION("perform_transaction"),
        GET_PROCESSING_OPTIONS("get_processing_options"),
        GENERATE_AC("generate_ac"),
        DISCONNECT("disconnect"),
        UNSPECIFIED("unspecified")
    }

    enum class NfcPushMessageSdkResultReceivedResult(val originalValue: String) {
        DEPLOY_PROFILE("deploy_profile"),
        CHANGE_TOKEN_STATE("change_token_state")
    }

    enum class NfcAccessStatusStatus(val originalValue: String) {
        GRANTED("granted"),
        BLOCKED("blocked"),
        NEED_WIPE("need_wipe")
    }

    enum class NfcWipeStartReason(val originalValue: String) {
        USER_HANDLE("user_handle"),
        LOGOUT("logout"),
        MIDDLEWARE_CHECK("middleware_check")
    }

    enum class OnboardingStoriesShownStatus(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class OnboardingStoriesShownOpenReason(val originalValue: String) {
        TAP_TO_NEXT("tap_to_next"),
        TAP_TO_PREVIOUS("tap_to_previous"),
        TIME("time")
    }

    enum class OnboardingStoriesEndCloseReason(val originalValue: String) {
        TAP_TO_NEXT("tap_to_next"),
        TAP_TO_PREVIOUS("tap_to_previous"),
        TIME("time")
    }

    enum class OpenProductResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PayLaterGetAccountLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PayLaterGetPaymentInfoLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class LoadPdfScreenOpenedType(val originalValue: String) {
        REPORT("report"),
        DEPOSIT_TERMS("deposit_terms")
    }

    enum class LoadPdfReportLinkGenerationResultType(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class LoadPdfReportPollingResultType(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class LoadPdfReportCreatedResultType(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class LoadPdfDepositLinkCreatedType(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class LoadPdfFileDownloadResultType(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class EnterPinCheckPinTokenResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SetupPinCheckPinTokenResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SetupPinBiometryResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        SKIP("skip")
    }

    enum class SetupPinSavePinResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ChangePinCheckPinTokenFromOldCodeResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ChangePinCheckPinTokenFromNewCodeResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ChangePinBiometryResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        SKIP("skip")
    }

    enum class EnableBiometryCheckPinTokenResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ForgotPinCheckPinTokenResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ForgotPinBiometryResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        SKIP("skip")
    }

    enum class ReissuePinCheckPinTokenResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ReissuePinBiometryResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        SKIP("skip")
    }

    enum class BiometryPinCanEvaluatePolicyErrorScreen(val originalValue: String) {
        ENTER("enter"),
        SETTINGS("settings"),
        BIOMETRY("biometry")
    }

    /**
     * Only ok is a plain success; the other four values name specific reasons.
     */
    enum class PinStateNeedAskForPinResultResult(val originalValue: String) {
        OK("ok"),
        SHOULD_ASK_FOR_PIN_FALSE("should_ask_for_pin_false"),
        NO_PIN("no_pin"),
        HAS_CACHED_PIN("has_cached_pin"),
        USER_UID_ERROR("user_uid_error")
    }

    enum class PrizesLoadedFrom(val originalValue: String) {
        MAIN_SCREEN("main_screen"),
        DASHBOARD("dashboard")
    }

    enum class PrizesActionFrom(val originalValue: String) {
        MAIN_SCREEN("main_screen"),
        DASHBOARD("dashboard")
    }

    /**
     * The V2 action set drops several values of ProStartSessionResultAction and adds change_phone.
     */
    enum class ProStartSessionResultV2Action(val originalValue: String) {
        SUPPORT("support"),
        AUTHORIZATION("authorization"),
        BANK_REGISTRATION("bank_registration"),
        APP_UPDATE("app_update"),
        NONE("none"),
        PASSPORT_REGISTRATION("passport_registration"),
        CHANGE_PHONE("change_phone"),
        AM_TOKEN_UPDATE("am_token_update"),
        ERROR("error")
    }

    enum class ProStartSessionResultAction(val originalValue: String) {
        SUPPORT("support"),
        AUTHORIZATION("authorization"),
        BANK_REGISTRATION("bank_registration"),
        APP_UPDATE("app_update"),
        NONE("none"),
        PASSPORT_REGISTRATION("passport_registration"),
        APPLICATION_STATUS_CHECK("application_status_check"),
        AM_TOKEN_UPDATE("am_token_update"),
        PIN_TOKEN_CLEAR("pin_token_clear"),
        PIN_TOKEN_REISSUE("pin_token_reissue"),
        PIN_TOKEN_RETRY("pin_token_retry"),
        ERROR("error"),
        OPEN_DEEPLINK("open_deeplink")
    }

    enum class ProBalanceRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ProAgreementsRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ProUserInfoRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ProTransactionsRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ProPendingTransactionsRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ProTransactionInfoRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Its third value is camelCase authenticationRequired, unlike the snake_case form in the card
     * reissue enum.
     */
    enum class ProCardPaymentDetailsFetchResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        AUTHENTICATIONREQUIRED("authenticationRequired")
    }

    enum class ProSupportUrlDeeplinkResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class ProCreditResultResult(val originalValue: String) {
        FAIL("fail"),
        SUCCESS("success")
    }

    enum class ProTransferResultResult(val originalValue: String) {
        FAIL("fail"),
        PENDING("pending"),
        SUCCESS("success")
    }

    enum class ProReplenishmentResultResult(val originalValue: String) {
        FAIL("fail"),
        PENDING("pending"),
        SUCCESS("success")
    }

    enum class ProRegistrationResultResult(val originalValue: String) {
        FAIL("fail"),
        SUCCESS("success")
    }

    enum class ProActivationResultResult(val originalValue: String) {
        FAIL("fail"),
        SUCCESS("success"),
        PENDING("pending")
    }

    enum class ProRequestNotificationsResultResult(val originalValue: String) {
        FAIL("fail"),
        SUCCESS("success")
    }

    enum class ProMarkEventResultResult(val originalValue: String) {
        FAIL("fail"),
        SUCCESS("success")
    }

    enum class ProMapActionToIntentResult(val originalValue: String) {
        SUPPORTED("supported"),
        UNSUPPORTED("unsupported"),
        ERROR("error")
    }

    /**
     * Seven card states, three of them variants of existed.
     */
    enum class ProductsScreenCardStatusStatus(val originalValue: String) {
        EXISTED_ISSUED("existed_issued"),
        EXISTED("existed"),
        EXISTED_FEATURED("existed_featured"),
        ABSENT("absent"),
        LOADING("loading"),
        ISSUE_FAILED("issue_failed"),
        ERROR("error")
    }

    enum class ProductsScreenLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PublicApiTransactionsUpdateResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PublicApiPaymentsMethodsUpdateResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PublicApiPaymentsMethodsUpdate2ResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PublicApiPaymentCheckRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PublicApiCompactHorizontalWidgetUpdateResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PublicApiPlusShortcutWidgetDataResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PublicApiPaymentMethodRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PublicApiPaymentPromotionRequestResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PushNotificationsSubscribeResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class PushNotificationsUnsubscribeResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * The action passed to reportPushNotificationsActionStart.
     */
    enum class PushNotificationsActionStartAction(val originalValue: String) {
        SUBSCRIBE("subscribe"),
        SUBSCRIBE_IF_DEVICE_ID_CHANGED("subscribe_if_device_id_changed"),
        UNSUBSCRIBE("unsubscribe")
    }

    enum class QrIconClickedSource(val originalValue: String) {
        DASHBOARD("dashboard"),
        MAIN("main")
    }

    enum class QrAllowCameraInitiatedType(val originalValue: String) {
        SYSTEM("system"),
        IN_APP_INFO("in_app_info"),
        IN_APP_SETTINGS("in_app_settings")
    }

    enum class QrAllowCameraResultResult(val originalValue: String) {
        ALLOWED("allowed"),
        DENIED("denied"),
        NO_DATA("no_data")
    }

    enum class QrCameraLightningClickedStatus(val originalValue: String) {
        ON("on"),
        OFF("off")
    }

    enum class QrPaymentInfoLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        PROCESSING("processing")
    }

    /**
     * Optional qr code type in reportQrPaymentInfoLoaded.
     */
    enum class QrPaymentInfoLoadedQrcType(val originalValue: String) {
        PAYMENT("payment"),
        SUBSCRIPTION("subscription")
    }

    /**
     * Five outcomes, the same set as QrPaymentLoadedResult.
     */
    enum class QrSubscriptionLoadedResult(val originalValue: String) {
        OK("ok"),
        TIMEOUT("timeout"),
        ERROR("error"),
        TWO_FA("two_fa"),
        DENIED("denied")
    }

    enum class QrPaymentLoadedResult(val originalValue: String) {
        OK("ok"),
        TIMEOUT("timeout"),
        ERROR("error"),
        TWO_FA("two_fa"),
        DENIED("denied")
    }

    enum class QrPaymentDetailsToggledStatus(val originalValue: String) {
        EXPANDED("expanded"),
        COLLAPSED("collapsed")
    }

    enum class QrLoadSubscriptionsLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class QrDeleteSubscriptionLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class RateAppOpenSource(val originalValue: String) {
        TRANSFER("transfer"),
        TOPUP("topup"),
        C2B("c2b")
    }

    enum class RegistrationPhoneCheckLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class RegistrationPhoneConfirmationCodeSendResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Same three values as the change phone code check, under a separate type.
     */
    enum class RegistrationPhoneConfirmationCodeCheckResult(val originalValue: String) {
        OK("ok"),
        NOT_CORRECT("not_correct"),
        ERROR("error")
    }

    enum class RegistrationPhoneConfirmationCodeResendResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Registration can end as ok, cancel or error.
     */
    enum class RegistrationResultResult(val originalValue: String) {
        OK("ok"),
        CANCEL("cancel"),
        ERROR("error")
    }

    enum class RegistrationGetApplicationStatusRequestResult(val originalValue: String) {
        SUCCESS("success"),
        FAIL("fail"),
        UNKNOWN("unknown")
    }

    /**
     * Uses failed, while the request result enum above uses fail.
     */
    enum class RegistrationGetApplicationStatusApplicationResult(val originalValue: String) {
        SUCCESS("success"),
        FAILED("failed"),
        PROCESSING("processing"),
        UNKNOWN("unknown")
    }

    enum class SavingsRegistrationResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        PENDING("pending")
    }

    enum class SavingsRegistrationResultType(val originalValue: String) {
        SAVER("saver"),
        DEPOSIT("deposit")
    }

    enum class SavingsAccountLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SavingsAccountLoadedType(val originalValue: String) {
        SAVER("saver"),
        DEPOSIT("deposit")
    }

    enum class SavingsDashboardLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SavingsDashboardAccountType(val originalValue: String) {
        SAVER("saver"),
        DEPOSIT("deposit")
    }

    enum class SavingsAccountWidgetShownType(val originalValue: String) {
        SAVER("saver"),
        DEPOSIT("deposit")
    }

    enum class SavingsAccountWidgetInitiatedType(val originalValue: String) {
        SAVER("saver"),
        DEPOSIT("deposit")
    }

    enum class SavingsAccountEditNameSaveResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Edit name failure reasons, sent under error in the edit name save event.
     */
    enum class SavingsAccountEditNameSaveResultError(val originalValue: String) {
        EMPTY("empty"),
        TOO_LONG("too_long"),
        SERVER_ERROR("server_error"),
        SAME_NAME("same_name")
    }

    enum class SavingsAccountThemeChangeSaveResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SavingsAccountThemeChangeSaveResultType(val originalValue: String) {
        SAVER("saver"),
        DEPOSIT("deposit")
    }

    enum class SavingsAccountCloseAccountInitiatedType(val originalValue: String) {
        SAVER("saver"),
        DEPOSIT("deposit")
    }

    enum class SavingsAccountCloseAccountResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SavingsAccountAddGoalSaveResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SavingsAccountLockMoneyResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SavingsAccountUnlockMoneyResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SavingsAccountAutoRenewToggledState(val originalValue: String) {
        ON("on"),
        OFF("off")
    }

    enum class SecondFactorAuthPhoneConfirmationCodeSendResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SecondFactorAuthPhoneConfirmationCodeCheckResult(val originalValue: String) {
        OK("ok"),
        NOT_CORRECT("not_correct"),
        ERROR("error")
    }

    enum class SecondFactorAuthPhoneConfirmationCodeResendResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class SecondFactorAuthResultResult(val originalValue: String) {
        OK("ok"),
        CANCEL("cancel"),
        ERROR("error")
    }

    enum class SettingsOpenedSource(val originalValue: String) {
        MENU("menu"),
        TRANSFERS("transfers")
    }

    enum class SettingsHidingBalancesChangeAction(val originalValue: String) {
        ON("on"),
        OFF("off")
    }

    enum class StoriesShownStatus(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class StoriesShownOpenReason(val originalValue: String) {
        TAP_TO_NEXT("tap_to_next"),
        TAP_TO_PREVIOUS("tap_to_previous"),
        TIME("time")
    }

    enum class StoriesEndCloseReason(val originalValue: String) {
        TAP_TO_NEXT("tap_to_next"),
        TAP_TO_PREVIOUS("tap_to_previous"),
        TIME("time")
    }

    /**
     * NOTSET is sent as notSet, in camelCase.
     */
    enum class TechAuthZoneSetContentCurrentType(val originalValue: String) {
        MAIN("main"),
        UNAUTH("unauth"),
        NOTSET("notSet")
    }

    enum class TechAmTokenRequestLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TechIntentDeeplinkCallResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Values contain spaces, e.g. cold start.
     */
    enum class TechConfigStateReason(val originalValue: String) {
        COLD_START("cold start"),
        HOT_START("hot start"),
        REMOTE_CONFIG_UPDATE("remote config update")
    }

    /**
     * Holds the same five values as TechGetRemoteConfigInitiatedTrigger, under a separate type.
     */
    enum class TechConfigStateUpdateReason(val originalValue: String) {
        LOGOUT("logout"),
        SDK_STATE_CHANGE("sdk_state_change"),
        APP_LAUNCH("app_launch"),
        APP_RETURN_FROM_BACKGROUND("app_return_from_background"),
        ACCOUNT_MANAGER_TOKEN_CHANGE("account_manager_token_change")
    }

    enum class TechWebviewRequestDetailsAuth(val originalValue: String) {
        NONE("none"),
        YANDEX("yandex"),
        BANK("bank")
    }

    enum class TechWebviewLoadingResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Reason passed to reportTechWebviewPassportCookieWarmUpSkipped.
     */
    enum class TechWebviewPassportCookieWarmUpSkippedReason(val originalValue: String) {
        COOKIE_NOT_EXPIRED("cookie_not_expired"),
        UID_IS_NULL("uid_is_null")
    }

    enum class TechWebviewFileChooserResultResult(val originalValue: String) {
        OK("ok"),
        CANCEL("cancel")
    }

    /**
     * Adds timeout beside ok and error for a single API attempt.
     */
    enum class TechApiCallAttemptResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        TIMEOUT("timeout")
    }

    enum class TechRequestCookieAuthUrlResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TechAllUserDataClearReason(val originalValue: String) {
        LOGOUT("logout")
    }

    enum class TechDeviceIdSelectedDeviceIdType(val originalValue: String) {
        APPMETRICA_DEVICE_ID("appMetrica_device_id"),
        APPMETRICA_UUID("appMetrica_uuid"),
        IDFV("idfv"),
        SAVED_IDFV("saved_idfv"),
        DEBUG_MENU("debug_menu"),
        FALLBACK_UUID("fallback_uuid")
    }

    enum class TechUpdateDeviceIdResultResult(val originalValue: String) {
        FAILED_TO_GET_FROM_METRICA("failed_to_get_from_metrica"),
        USE_METRICA_NO_UID("use_metrica_no_uid"),
        USE_FROM_AM_STASH("use_from_am_stash"),
        USE_FROM_OTHER_APP_PIN("use_from_other_app_pin"),
        USE_METRICA("use_metrica")
    }

    /**
     * Save outcome uses failed rather than error.
     */
    enum class TechSaveDeviceIdStashResultResult(val originalValue: String) {
        OK("ok"),
        FAILED("failed")
    }

    /**
     * Read outcome distinguishes read, deserialization and mismatch failures.
     */
    enum class TechReadDeviceIdStashResultResult(val originalValue: String) {
        OK("ok"),
        READ_ERROR("read_error"),
        DESERIALIZATION_ERROR("deserialization_error"),
        NOT_MATCHES("not_matches")
    }

    enum class TechDeviceIdSaveBackupResult(val originalValue: String) {
        OK("ok"),
        ALREADY_EXISTS("already_exists")
    }

    enum class TechPinTokenLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TechPinTokenIdReadResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TechPinTokenIdSaveResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TechAuthServiceDataChangedState(val originalValue: String) {
        AUTHENTICATED("authenticated"),
        UNAUTHENTICATED("unauthenticated")
    }

    enum class TechAuthServiceDataChangedAuthTokenState(val originalValue: String) {
        OBTAINING("obtaining"),
        FAILED("failed"),
        VALID("valid")
    }

    enum class TechBiometryGetCodeFailedReason(val originalValue: String) {
        KEY_FAILED("key_failed"),
        NOT_ALLOWED("not_allowed"),
        SETTINGS_CHANGED("settings_changed"),
        CORRUPTED("corrupted")
    }

    enum class TechBiometrySaveFailedReason(val originalValue: String) {
        KEY_FAILED("key_failed"),
        SAVE_FAILED("save_failed")
    }

    enum class TechGetRemoteConfigInitiatedTrigger(val originalValue: String) {
        LOGOUT("logout"),
        SDK_STATE_CHANGE("sdk_state_change"),
        APP_LAUNCH("app_launch"),
        APP_RETURN_FROM_BACKGROUND("app_return_from_background"),
        ACCOUNT_MANAGER_TOKEN_CHANGE("account_manager_token_change")
    }

    /**
     * NOOBSERVERS is sent as noObservers, in camelCase.
     */
    enum class TechDeeplinkNotificationPostResultResult(val originalValue: String) {
        OK("ok"),
        NOOBSERVERS("noObservers")
    }

    enum class TopupPaymentCvcvRequestCheckResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        CANCEL("cancel")
    }

    enum class TopupPayment3dsCloseResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        CANCEL("cancel"),
        UNKNOWN("unknown")
    }

    enum class TopupPaymentResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        CANCEL("cancel")
    }

    /**
     * Values contain spaces, e.g. amount lower than min.
     */
    enum class TopupPaymentResultError(val originalValue: String) {
        AMOUNT_LOWER_THAN_MIN("amount lower than min"),
        AMOUNT_GREATER_THAN_MAX("amount greater than max"),
        PAYMENT_FAILED("payment failed"),
        EMPTY_PAYMENT_METHOD("empty payment method"),
        LIMITS_EXCEEDED("limits exceeded")
    }

    /**
     * Uses spaces; compare TransferLimitsShutterType, which uses underscores for the same constant
     * names.
     */
    enum class TopupLimitsShutterType(val originalValue: String) {
        UPRID_START("uprid start"),
        UPRID_PROCESSING("uprid processing")
    }

    enum class TopupNotificationLoaded2Result(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TopupRecurrentWidgetShownState(val originalValue: String) {
        ON("on"),
        OFF("off")
    }

    enum class TopupRecurrentWidgetShownType(val originalValue: String) {
        LIMIT_EXACT("limit_exact"),
        LIMIT_FILL("limit_fill"),
        REGULAR_PERIOD("regular_period")
    }

    enum class TopupRecurrentWidgetToggledState(val originalValue: String) {
        ON("on"),
        OFF("off")
    }

    enum class TopupRecurrentWidgetToggledType(val originalValue: String) {
        LIMIT_EXACT("limit_exact"),
        LIMIT_FILL("limit_fill"),
        REGULAR_PERIOD("regular_period")
    }

    enum class TopupRecurrentUpdatedState(val originalValue: String) {
        ON("on"),
        OFF("off")
    }

    enum class TopupRecurrentCreatedType(val originalValue: String) {
        LIMIT_EXACT("limit_exact"),
        LIMIT_FILL("limit_fill"),
        REGULAR_PERIOD("regular_period")
    }

    /**
     * Underscore spelling, the same constants as the topup shutter type but different strings.
     */
    enum class TransferLimitsShutterType(val originalValue: String) {
        UPRID_START("uprid_start"),
        UPRID_PROCESSING("uprid_processing")
    }

    enum class TransferAmountAvailableLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TransferPhoneAllowContactsInitiatedType(val originalValue: String) {
        SYSTEM("system"),
        IN_APP_INFO("in_app_info"),
        IN_APP_SETTINGS("in_app_settings")
    }

    enum class TransferPhoneAllowContactsResultResult(val originalValue: String) {
        ALLOWED("allowed"),
        DENIED("denied"),
        NO_DATA("no_data")
    }

    enum class TransferPhoneBankCacheInitiatedReceiverType(val originalValue: String) {
        CLIPBOARD("clipboard"),
        MYSELF("myself"),
        CONTACT_LIST("contact_list"),
        MANUAL("manual")
    }

    enum class TransferPhoneBankCacheLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TransferPhoneBankCacheSelectLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TransferPhoneOtherBankLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TransferPhoneOtherBankSelectLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TransferFinishShownChosenMethod(val originalValue: String) {
        PHONE("phone"),
        CARD_OR_ACCOUNT("card_or_account"),
        SELF_TRANSFER("self_transfer")
    }

    enum class TransferAmountEditedScreen(val originalValue: String) {
        START("start"),
        FINISH("finish")
    }

    enum class TransferPaymentInitiatedChosenMethod(val originalValue: String) {
        PHONE("phone"),
        CARD_OR_ACCOUNT("card_or_account"),
        SELF_TRANSFER("self_transfer"),
        REQUISITES("requisites"),
        SELF_TOPUP("self_topup")
    }

    /**
     * Transfer result adds timeout beside ok and error.
     */
    enum class TransferPaymentResultResult(val originalValue: String) {
        OK("ok"),
        TIMEOUT("timeout"),
        ERROR("error")
    }

    /**
     * Error category for a failed transfer, sent as its originalValue.
     */
    enum class TransferPaymentResultError(val originalValue: String) {
        SERVER_ERROR("server_error"),
        NETWORK_ERROR("network_error"),
        PRODUCT_ERROR("product_error")
    }

    /**
     * The same five values as TransferPaymentInitiatedChosenMethod, kept as a separate type.
     */
    enum class TransferPaymentResultChosenMethod(val originalValue: String) {
        PHONE("phone"),
        CARD_OR_ACCOUNT("card_or_account"),
        SELF_TRANSFER("self_transfer"),
        REQUISITES("requisites"),
        SELF_TOPUP("self_topup")
    }

    enum class TransferFeeNotificationBottomSheetShownMomentShown(val originalValue: String) {
        IMMEDIATELY("immediately"),
        CHOSEN_CARD("chosen_card"),
        HINT_CLICKED("hint_clicked")
    }

    enum class TransferFeeNotificationBottomSheetClosedClosingMethod(val originalValue: String) {
        AGREE("agree"),
        DISMISS("dismiss")
    }

    enum class TransferByDetailsLoadedResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class TransferByDetailsValidationErrorAccountType(val originalValue: String) {
        BUSINESS("business"),
        PERSONAL("personal")
    }

    enum class TransferByDetailsOpenAccountType(val originalValue: String) {
        BUSINESS("business"),
        PERSONAL("personal")
    }

    enum class TransferByDetailsEnterResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error"),
        UNKNOWN("unknown")
    }

    enum class TransferByDetailsEnterResultAccountType(val originalValue: String) {
        BUSINESS("business"),
        PERSONAL("personal")
    }

    enum class TransferByDetailsTypeSwitchClickAccountType(val originalValue: String) {
        BUSINESS("business"),
        PERSONAL("personal")
    }

    /**
     * Context values contain spaces.
     */
    enum class UpgradeInitiatedContext(val originalValue: String) {
        LIMITS_PAGE("limits page"),
        TRANSFER_SHUTTER("transfer shutter"),
        TOPUP_LIMIT_INFO("topup limit info"),
        HOME_SCREEN_LIMIT_INFO("home screen limit info")
    }

    /**
     * Validation status values contain spaces, e.g. not validated.
     */
    enum class UpgradeDataShowValidationStatus(val originalValue: String) {
        NOT_VALIDATED("not validated"),
        EXISTING_PASSPORT("existing passport"),
        OTHER_ERROR("other error")
    }

    /**
     * Field names use spaces, e.g. last name.
     */
    enum class UpgradeDataEditField(val originalValue: String) {
        NAME("name"),
        LAST_NAME("last name"),
        MIDDLE_NAME("middle name"),
        BIRTHDAY("birthday"),
        PASSPORT("passport"),
        INN("inn"),
        SECOND_DOCUMENT("second document")
    }

    enum class UpgradeDataEditInputType(val originalValue: String) {
        MANUAL("manual"),
        SUGGEST("suggest"),
        AUTO("auto"),
        CALENDAR("calendar")
    }

    /**
     * Exit types include swipe shutter, with a space.
     */
    enum class UpgradeDataEditExitType(val originalValue: String) {
        NEXT("next"),
        PREV("prev"),
        CLOSE("close"),
        SWIPE_SHUTTER("swipe shutter")
    }

    enum class UpgradeDataSearchInnResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class UpgradeCheckResultResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    enum class UpgradeCheckFinishScreenResult(val originalValue: String) {
        OK("ok"),
        ERROR("error")
    }

    /**
     * Uses canceled with a single l, while some other result enums use cancel.
     */
    enum class EsiaWithUrlCloseResult(val originalValue: String) {
        SUCCESS("success"),
        FAILURE("failure"),
        CANCELED("canceled")
    }
}
