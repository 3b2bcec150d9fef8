package com.yandex.bank.feature.savings.internal.screens.dashboard

import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.savings.internal.entities.CellType
import images.ImageModel

/** An open (or closing) account: its balance, interest and goal. */
internal data class AccountCell(
    val balance: Text,
    val interest: Text,
    val title: Text,
    val subtitle: Text,
    val target: MoneyEntity?,
    val action: String,
    val style: Style,
    val agreementId: String,
    val cellType: CellType,
    /** A deposit rather than a savings account. */
    val isDeposit: Boolean,
) : SavingsCell {
    data class Style(
        val cardBackground: ColorModel,
        val balanceColor: ColorModel,
        val interestColor: ColorModel,
        val interestBackground: ColorModel,
        val titleColor: ColorModel,
        val subtitleColor: ColorModel,
        val backgroundImage: ThemedImageUrlEntity?,
    )
}

/** An account being opened, or the offer to open one. */
internal data class CreateAccountCell(
    val titleText: Text,
    val mainText: Text,
    val action: String,
    val cellType: CellType,
    val style: Style,
) : SavingsCell {
    data class Style(
        val image: ImageModel,
        val cardBackground: ColorModel,
        val titleTextColor: ColorModel,
        val mainTextColor: ColorModel,
        val backgroundImage: ThemedImageUrlEntity?,
    )
}

/** The user has no account yet. */
internal data class NoAccountsCell(
    val image: ImageModel,
    val title: Text,
    val description: Text,
    val buttonText: Text,
    val action: String,
) : SavingsCell
