package com.yandex.bank.feature.savings.internal.entities

import divdata.BankDivData
import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import com.yandex.bank.feature.savings.internal.network.dto.DivkitWidgetDto

/** What the dashboard polls for while an account is opening or closing. */
internal enum class SavingsDashboardPollStatus { OPENING_ACCOUNT_POLLING, CLOSING_ACCOUNT_POLLING, NO_POLLING, DATA_POLLING }

internal enum class CellType { OPENING, SUGGEST_TO_CREATE, EXISTING, CLOSING }

internal enum class AccountType { DEPOSIT, SAVINGS }

/** What a dashboard cell's account is, as its analytics tell. */
internal enum class SavingProductType { SAVER, DEPOSIT }

internal data class SavingsAccountButtonEntity(val text: String, val action: String?, val status: Status?, val subtitle: String?) {
    enum class Status { LOCKED }
}

/** An account opening's state as the server tells it. */
internal data class SavingsAccountCreationStatusEntity(
    val requestId: String,
    val status: Status,
    val statusTitle: String?,
    val statusText: String?,
    val supportUrl: String?,
    val agreementId: String?,
) {
    enum class Status { SUCCESS, PROCESSING, FAIL, TIMEOUT }
}

/** A div widget of the dashboard, in its layout place. */
internal data class SavingsDivkitItem(val layoutId: String, val data: BankDivData)

/** Null when the widget's div cannot be read: the dashboard then goes without it. */
internal fun DivkitWidgetDto.toDivkitDashboardItem(layoutId: String): SavingsDivkitItem? =
    BankDivParser(null).parse(divData).getOrNull()?.let { SavingsDivkitItem(layoutId, it) }
