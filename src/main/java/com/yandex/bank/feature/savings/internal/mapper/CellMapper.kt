@file:JvmName("CellMapper")

package com.yandex.bank.feature.savings.internal.mapper

import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.utils.theme.ColorThemeUtils
import com.yandex.bank.core.common.utils.theme.createFallbackThemedImage
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.savings.internal.entities.CellType
import com.yandex.bank.feature.savings.internal.network.dto.SavingsCellResponse
import com.yandex.bank.feature.savings.internal.screens.dashboard.AccountCell
import com.yandex.bank.feature.savings.internal.screens.dashboard.CreateAccountCell
import com.yandex.bank.feature.savings.internal.screens.dashboard.NoAccountsCell
import imagestyle.ImageStyle
import moneymapping.toMoneyEntity
import logging.Logger
import ru.yandex.mobile.gasstations.R
import images.ImageModel
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsCell

/**
 * mapNotNull means the result can be shorter than the input, while surviving cells keep their
 * input order. Each `return@run null` below ends only its own section's run block. Its null then
 * falls through the elvis to the next section, so a response whose openingAccountInfo image cannot
 * be built but which also has existingAccountInfo still becomes an AccountCell.
 */
fun toDomain(responseList: List<SavingsCellResponse>): List<SavingsCell> = responseList.mapNotNull { response ->
    // The first section present in the response decides which cell is built.
    response.openingAccountInfo?.run {
        // Opening cell: a missing titleText becomes empty Text. The image is required, so if
        // createFallbackThemedImage returns null this section yields null and the chain moves on
        // to createAccountInfoResponse.
        CreateAccountCell(
            titleText = titleText?.let { Text.constant(it) } ?: Text.Empty.EMPTY,
            mainText = Text.constant(mainText),
            action = action,
            cellType = CellType.OPENING,
            style = CreateAccountCell.Style(
                image = createFallbackThemedImage(image.light, image.dark) { url ->
                    ImageModel.Url(url, style = ImageStyle.Default)
                } ?: return@run null,
                cardBackground = cardBackground.parseColor(R.attr.bankColor_fill_savingsBgTheme1),
                titleTextColor = titleTextColor.parseColor(R.attr.bankColor_textIcon_secondary),
                mainTextColor = mainTextColor.parseColor(R.attr.bankColor_textIcon_primary),
                backgroundImage = backgroundImage?.toThemedImage()
            )
        )
    } ?: response.createAccountInfoResponse?.run {
        // Suggest cell: the title is always empty and its color is a fixed attribute rather than
        // read from the response. The card background falls back to fill_default_50 instead of the
        // savings theme background used by the other account cells.
        CreateAccountCell(
            titleText = Text.Empty.EMPTY,
            mainText = Text.constant(mainText),
            action = action,
            cellType = CellType.SUGGEST_TO_CREATE,
            style = CreateAccountCell.Style(
                image = createFallbackThemedImage(
                    light = cellImage.light,
                    dark = cellImage.dark
                ) { url -> ImageModel.Url(url, style = ImageStyle.Default) } ?: return@run null,
                cardBackground = cardBackground.parseColor(R.attr.bankColor_fill_default_50),
                titleTextColor = ColorModel.Attr(R.attr.bankColor_textIcon_secondary),
                mainTextColor = mainTextColor.parseColor(R.attr.bankColor_textIcon_primary),
                backgroundImage = backgroundImage?.toThemedImage()
            )
        )
    } ?: response.existingAccountInfo?.run {
        // The title color is also used for the subtitle.
        val titleColor = titleTextColor.parseColor(R.attr.bankColor_textIcon_primary)
        // Existing account: the balance is formatted through toMoneyEntity and the interest
        // through formatCurrency. isDeposit is true only when accountType is exactly "DEPOSIT",
        // compared case-sensitively. An absent target stays null.
        AccountCell(
            balance = Text.constant(balance.toMoneyEntity().formattedAmount),
            interest = Text.constant(NumberFormatUtils.formatCurrency(interest.amount, interest.currency, true)),
            title = Text.constant(title),
            subtitle = subtitle?.let { Text.constant(it) } ?: Text.Empty.EMPTY,
            target = target?.toMoneyEntity(),
            action = action,
            style = AccountCell.Style(
                cardBackground = cardBackground.parseColor(R.attr.bankColor_fill_savingsBgTheme1),
                balanceColor = balanceTextColor.parseColor(R.attr.bankColor_textIcon_primary),
                interestColor = interestTextColor.parseColor(R.attr.bankColor_textIcon_primaryInverted),
                interestBackground = interestBackground.parseColor(R.attr.bankColor_fill_color7_400),
                titleColor = titleColor,
                subtitleColor = titleColor,
                backgroundImage = backgroundImage?.toThemedImage()
            ),
            agreementId = agreementId,
            cellType = CellType.EXISTING,
            isDeposit = accountType == "DEPOSIT"
        )
    } ?: response.noAccountsInfo?.run {
        // The no-accounts cell carries no style block. As with the create cells, an image that
        // cannot be built makes this section null, so closingAccountInfo is tried next.
        NoAccountsCell(
            image = createFallbackThemedImage(image.light, image.dark) { url ->
                ImageModel.Url(url, style = ImageStyle.Default)
            } ?: return@run null,
            title = Text.constant(title),
            description = description?.let { Text.constant(it) } ?: Text.Empty.EMPTY,
            buttonText = Text.constant(buttonText),
            action = action
        )
    } ?: response.closingAccountInfo?.run {
        // Closing accounts reuse AccountCell with CellType.CLOSING. Unlike existing accounts,
        // balance and title fall back to the tertiary text color, and the subtitle reads its own
        // color field with a primary fallback.
        AccountCell(
            balance = Text.constant(balance.toMoneyEntity().formattedAmount),
            interest = Text.constant(NumberFormatUtils.formatCurrency(interest.amount, interest.currency, true)),
            title = Text.constant(title),
            subtitle = subtitle?.let { Text.constant(it) } ?: Text.Empty.EMPTY,
            target = target?.toMoneyEntity(),
            action = action,
            style = AccountCell.Style(
                cardBackground = cardBackground.parseColor(R.attr.bankColor_fill_savingsBgTheme1),
                balanceColor = balanceTextColor.parseColor(R.attr.bankColor_textIcon_tetriary),
                interestColor = interestTextColor.parseColor(R.attr.bankColor_textIcon_primaryInverted),
                interestBackground = interestBackground.parseColor(R.attr.bankColor_fill_color7_400),
                titleColor = titleTextColor.parseColor(R.attr.bankColor_textIcon_tetriary),
                subtitleColor = subtitleTextColor.parseColor(R.attr.bankColor_textIcon_primary),
                backgroundImage = backgroundImage?.toThemedImage()
            ),
            agreementId = agreementId,
            cellType = CellType.CLOSING,
            isDeposit = accountType == "DEPOSIT"
        )
    } ?: run {
        // Reached when every section is null, or when each present section yielded null because
        // its image could not be built. The response is logged and then dropped.
        Logger.error("All fields of SavingsAccountsInfoResponse is null")
        null
    }
}

/**
 * A null receiver returns null without calling toThemedImageUrlEntity, so optional background
 * images pass straight through as null.
 */
fun Themes<String>?.toThemedImage(): ThemedImageUrlEntity? =
    this?.toThemedImageUrlEntity(null)

/**
 * Always returns a ColorModel, with the given theme attribute as the default. Callers can
 * therefore pass a null or malformed Themes and still get a usable color.
 */
fun Themes<String>?.parseColor(defaultColor: Int): ColorModel =
    ColorThemeUtils.parseColor(this, ColorModel.Attr(defaultColor)) {
        // Reads through this?. because the receiver may be null. Both raw strings are logged.
        Logger.error("Error parsing colors: light:${this?.light} dark:${this?.dark}")
    }
