/*
 * Turns the results of loading and saving auto top-up settings into reporter calls. Before each
 * save report, the setup's type becomes its enum ordinal and the moment flag becomes a text label;
 * a null type or moment stays null in the event.
 */
package analytics

import analyticsparams.paymentMethodParams
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.analytics.AppAnalyticsReporter.AutoTopupSettingsLoadedResult
import com.yandex.bank.core.analytics.AppAnalyticsReporter.AutoTopupSettingsSaveResultResult
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupSetupEntity
import requests.SaveRequestEntity

/** The auto top-up setup's events, with its type and moment of payment as analytics name them. */
internal class AutoTopupAnalyticsInteractor(val reporter: AppAnalyticsReporter) {

    /**
     * The enum's ordinal stands in for the type, so reordering the AutoTopupType constants changes
     * the numbers reported.
     */
    fun typeOf(type: AutoTopupSetupEntity.AutoTopupType?): Int? = type?.ordinal

    fun momentOf(autoFundEnabled: Boolean): String = if (autoFundEnabled) "auto_fund" else "on_threshold"

    /** The settings could not be loaded, for [error]. */
    fun report(error: String?) =
        reporter.reportAutoTopupSettingsLoaded(AutoTopupSettingsLoadedResult.ERROR, error, null, null, null, null, null)

    /**
     * Amount and threshold go out through toPlainString, so a BigDecimal of 1E+3 is sent as "1000"
     * and not in exponent form; a null amount or threshold stays null.
     */
    fun reportSaveSucceeded(request: SaveRequestEntity, type: AutoTopupSetupEntity.AutoTopupType?, moment: Boolean?) =
        reporter.reportAutoTopupSettingsSaveResult(
            AutoTopupSettingsSaveResultResult.OK, null, request.amount?.toPlainString(), request.threshold?.toPlainString(),
            paymentMethodParams(request.paymentMethod), typeOf(type), moment?.let(::momentOf),
        )

    /**
     * Named arguments leave the amount, threshold and payment method at the reporter's defaults.
     */
    fun reportSaveFailed(error: String?, type: AutoTopupSetupEntity.AutoTopupType?, moment: Boolean?) =
        reporter.reportAutoTopupSettingsSaveResult(
            AutoTopupSettingsSaveResultResult.ERROR, error, autotopupType = typeOf(type), momentOfPayment = moment?.let(::momentOf),
        )
}
