package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.entities.AgreementImageEntity
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.PageHeaderEntity
import com.yandex.bank.core.transfer.utils.domain.entities.UnconditionalLimitWidgetEntity
import com.yandex.bank.core.utils.text.Text

/** The pull another bank of the user's asks for: its texts, who it goes to, and the bank it comes from. */
internal data class Me2MeDebitInfoEntity(
    val title: Text,
    val description: Text,
    val receiver: ReceiverInfoEntity,
    val bank: BankEntity,
)

internal data class ReceiverInfoEntity(val phone: String, val receiverName: String)

/** An account of the user's that the pulled money may go to. */
internal data class AgreementWithWidgetEntity(
    val id: String,
    val title: String,
    val description: String,
    val icon: AgreementImageEntity?,
    val tooltip: String?,
    val tooltipAction: String?,
    val tooltipActionText: String?,
    val tooltipActionImage: ThemedImageUrlEntity,
    val widget: UnconditionalLimitWidgetEntity?,
)

/** The debit's confirmation as the server describes it, with the pages its result screen starts from. */
internal data class Me2MeDebitSuccessEntity(
    val debitInfo: Me2MeDebitInfoEntity,
    val transferMethodsSheetTitle: Text,
    val agreements: List<AgreementWithWidgetEntity>,
    val transferWidget: UnconditionalLimitWidgetEntity?,
    val confirmResultPage: Me2MeResultPageEntity,
    val undefinedResultPage: Me2MeResultPageEntity,
    val header: PageHeaderEntity,
)
