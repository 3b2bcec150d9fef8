package com.yandex.bank.feature.savings.internal.screens.account

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.savings.api.SavingsActionStatus
import com.yandex.bank.feature.savings.internal.data.SavingsRepository
import com.yandex.bank.core.common.domain.entities.toImageModel
import deeplinks.DeeplinkResolver
import images.ImageModel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import listitem.Banner
import savings.CommunicationFullScreenInfoBinding
import savings.SavingsAccountInfoEntity
import savingshelpers.ActionsHelper
import savingsitems.DocumentItem

@Parcelize
internal data class SavingsAccountParams(val agreementId: String) : ScreenParams

/** The account as loaded: null while it loads; [failed] when the server refused it. */
internal data class SavingsAccountState(val account: SavingsAccountInfoEntity? = null, val failed: Boolean = false)

/**
 * One savings account: its name, balance, goal, buttons and widgets, read from the server; a change of its name,
 * goal or lock made on another screen reloads it.
 */
internal class SavingsAccountViewModel(
    private val params: SavingsAccountParams,
    private val repository: SavingsRepository,
    val deeplinkResolver: DeeplinkResolver,
    actionsHelper: ActionsHelper,
) : BaseViewModel<SavingsAccountState, SavingsAccountState>({ SavingsAccountState() }, { it }) {

    init {
        load()
        merge(
            actionsHelper.getNameFlow(params.agreementId).map { it.status },
            actionsHelper.getGoalFlow(params.agreementId).map { it.status },
            actionsHelper.getLockFlow(params.agreementId).map { it.status },
        ).filter { it == SavingsActionStatus.SUCCESS }.onEach { load() }.launchIn(viewModelScope)
    }

    fun load() {
        viewModelScope.launch {
            repository.getAccountInfo(params.agreementId).fold(
                onSuccess = { setState(SavingsAccountState(it)) },
                onFailure = { setState(SavingsAccountState(state.account, failed = true)) },
            )
        }
    }

    /** Opens [action], a link of a button or a widget. */
    fun onAction(action: String?) {
        action?.let(deeplinkResolver::open)
    }

    /** Opens the link of the widget [layoutId]. */
    fun onWidgetClick(layoutId: String) = onAction(
        state.account?.widgets?.firstNotNullOfOrNull { (it as? CommunicationFullScreenInfoBinding.DetailsDataWidget)?.takeIf { w -> w.layoutId == layoutId }?.action }
    )

    interface Factory {
        fun create(params: SavingsAccountParams): SavingsAccountViewModel
    }
}

/** The widgets the account's list draws: its details, its documents (the buttons under it), its interest
 * and the server's divs. */
internal fun SavingsAccountInfoEntity.widgetItems(): List<Banner> = widgets.mapNotNull { widget ->
    when (widget) {
        is CommunicationFullScreenInfoBinding.DetailsDataWidget -> DocumentItem.Details(
            widget.layoutId, Text.Constant(widget.title.orEmpty()), widget.buttons.map { DocumentItem.Details.Button(Text.Constant(it.label), Text.Constant(it.value)) }
        )
        is CommunicationFullScreenInfoBinding.DocumentsWidget -> DocumentItem.Document(
            widget.layoutId, Text.Constant(widget.title.orEmpty()), widget.buttons.map { DocumentItem.Document.Button(Text.Constant(it.title), it.iconUrl.toImageModel { url -> ImageModel.Url(url) }, it.action) }
        )
        is CommunicationFullScreenInfoBinding.InterestDataWidget -> DocumentItem.InterestWidgetItem(
            widget.layoutId, Text.Constant(widget.title), Text.Constant(widget.total.formattedAmount), widget.subtitle?.let(Text::Constant), widget.action,
            widget.data.map { DocumentItem.InterestWidgetItem.DetailsItem(Text.Constant(it.month), it.textColor, Text.Constant(it.money.formattedAmount), it.amountColor, it.backgroundColor) }
        )
        is CommunicationFullScreenInfoBinding.DivkitWidget -> DocumentItem.Div(widget.divParseResult.copy(id = widget.layoutId))
        else -> null
    }
}
