/*
 * Holds the me2me debit result screen's state and turns it into what the screen draws.
 * Me2MeDebitResultState carries the result page, the debit's status, the optional auto-pull offer
 * with its switch's on/off and tap states, and the id of an operation that waits on a second
 * factor. analyticsTag maps the status to the reported result. Me2MeDebitResultStateMapper reads
 * only that state: the status picks the spinner or a status icon and decides whether the close
 * button shows, and the offer appears only after success.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result

import colors.SwitchColorModel
import com.yandex.bank.core.analytics.AppAnalyticsReporter.Me2mePullDebitStateStatusResult
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain.Me2MeResultPageEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.domain.Me2MeDebitResultEntity
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.WidgetWithSwitchView
import com.yandex.bank.core.mvp.StateMapper
import images.ImageModel
import ru.yandex.mobile.gasstations.R
import viewstate.Me2MeDebitResultViewState

/**
 * The me2me debit's result: the page shown ([debitInfo]) at [status], the offer of auto-pulls ([widget]) with the
 * permission's switch, and the operation that a second factor holds ([transferId]).
 */
internal data class Me2MeDebitResultState(
    val debitInfo: Me2MeResultPageEntity,
    val status: Me2MeDebitResultEntity.Status,
    val widget: Me2MeDebitResultEntity.Widget? = null,
    val transferId: String? = null,
    val widgetState: WidgetState = WidgetState.OFF,
    val widgetSubState: WidgetSubState = WidgetSubState.ENABLED,
) {
    /**
     * Each of the four statuses maps to one reporter value: SUCCESS to OK, FAILED to ERROR,
     * PROCESSING to PENDING and TIMEOUT to UNKNOWN. The when has no else, so a status added to
     * Me2MeDebitResultEntity.Status stops this from compiling until it is mapped here.
     */
    val analyticsTag: Me2mePullDebitStateStatusResult
        get() = when (status) {
            Me2MeDebitResultEntity.Status.SUCCESS -> Me2mePullDebitStateStatusResult.OK
            Me2MeDebitResultEntity.Status.FAILED -> Me2mePullDebitStateStatusResult.ERROR
            Me2MeDebitResultEntity.Status.PROCESSING -> Me2mePullDebitStateStatusResult.PENDING
            Me2MeDebitResultEntity.Status.TIMEOUT -> Me2mePullDebitStateStatusResult.UNKNOWN
        }

    /**
     * Whether the permission's switch is drawn checked; a new state starts OFF.
     */
    enum class WidgetState { ON, OFF }

    /** The switch takes taps (ENABLED), does not (DISABLED), or waits for the server (PROGRESS). */
    enum class WidgetSubState { ENABLED, DISABLED, PROGRESS }
}

/** The page's bank picture, status icon and texts; the auto-pull offer and the closing button once the debit settled. */
internal object Me2MeDebitResultStateMapper : StateMapper<Me2MeDebitResultState, Me2MeDebitResultViewState> {

    /**
     * The result depends only on the given state and the resources it names, so the same state
     * always maps to the same view state.
     */
    override fun mapToViewState(state: Me2MeDebitResultState): Me2MeDebitResultViewState {
        val page = state.debitInfo
        // Every status except PROCESSING counts as settled, so FAILED and TIMEOUT also get the
        // close button.
        val settled = state.status != Me2MeDebitResultEntity.Status.PROCESSING
        // The page header's image falls back to the bank placeholder, and the amount is the
        // header's title. The offer is mapped only when the status is SUCCESS and a widget came.
        // Its image is the light theme's, else the dark theme's, else none. The switch is checked
        // when widgetState is ON and spins during PROGRESS. It takes taps unless DISABLED, so it
        // still counts as enabled while PROGRESS.
        return Me2MeDebitResultViewState(
            navigationViewState = ToolbarView.State(),
            imageState = page.header.image?.toImageModel { ImageModel.Url(it) } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
            progressState = when (state.status) {
                // While PROCESSING the view spins; each of the other statuses shows its own icon.
                Me2MeDebitResultEntity.Status.PROCESSING -> OperationProgressView.Model.Progress
                Me2MeDebitResultEntity.Status.SUCCESS -> OperationProgressView.Model.Status(OperationProgressView.StatusIcon.SUCCESS)
                Me2MeDebitResultEntity.Status.FAILED -> OperationProgressView.Model.Status(OperationProgressView.StatusIcon.ERROR)
                Me2MeDebitResultEntity.Status.TIMEOUT -> OperationProgressView.Model.Status(OperationProgressView.StatusIcon.TIMEOUT)
            },
            title = Text.constant(page.title),
            amount = Text.constant(page.header.title),
            description = Text.constant(page.description),
            widgetInfoState = state.widget?.takeIf { state.status == Me2MeDebitResultEntity.Status.SUCCESS }?.let { widget ->
                WidgetWithSwitchView.State(
                    title = Text.constant(widget.title),
                    description = Text.constant(widget.description),
                    image = (widget.themes.light ?: widget.themes.dark)?.image?.url?.let { ImageModel.Url(it) },
                    checked = state.widgetState == Me2MeDebitResultState.WidgetState.ON,
                    loading = state.widgetSubState == Me2MeDebitResultState.WidgetSubState.PROGRESS,
                    backgroundColor = ColorModel.Attr(R.attr.bankColor_background_secondary),
                    titleTextColor = ColorModel.Attr(R.attr.bankColor_textIcon_primary),
                    descriptionTextColor = ColorModel.Attr(R.attr.bankColor_textIcon_secondary),
                    switchColor = SwitchColorModel(
                        ColorModel.Attr(R.attr.bankColor_button_primaryNormal),
                        ColorModel.Attr(R.attr.bankColor_textIcon_tetriary)
                    ),
                    enabled = state.widgetSubState != Me2MeDebitResultState.WidgetSubState.DISABLED,
                )
            },
            primaryButtonState = if (settled) BankButtonView.State.Default(Text.Resource(R.string.bank_sdk_me2me_debit_result_close)) else null,
        )
    }
}
