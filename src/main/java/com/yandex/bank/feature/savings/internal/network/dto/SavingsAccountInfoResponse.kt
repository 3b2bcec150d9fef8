/*
 * Converts the savings account info network response into the domain SavingsAccountInfoEntity,
 * with small helpers for action buttons and divkit widgets. toEntity copies plain fields and
 * converts money DTOs with toMoneyEntity. It builds the widget list in the order given by layout,
 * matching each id first against the typed widget fields and then against the divkit list. Of the
 * themes, only those whose required colors all convert are kept. The mapping suspends because
 * divkit widgets go through BankDivParser.
 */
package com.yandex.bank.feature.savings.internal.network.dto

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.common.utils.theme.toColorModel
import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import com.yandex.bank.feature.savings.internal.entities.AccountType
import com.yandex.bank.feature.savings.internal.entities.SavingsAccountButtonEntity
import moneymapping.toMoneyEntity
import savings.CommunicationFullScreenInfoBinding
import savings.DefaultUiCameraModeViewImpl
import savings.DocumentButtonEntity
import savings.Router
import savings.SavingsAccountInfoEntity

/**
 * Status is mapped by an exhaustive when, so adding a constant to AccountActionButtonDto.Status
 * will not compile until a branch is added here; a null status stays null.
 */
internal fun AccountActionButtonDto.toButtonEntity() = SavingsAccountButtonEntity(
    text = text,
    action = action,
    status = when (status) {
        AccountActionButtonDto.Status.LOCKED -> SavingsAccountButtonEntity.Status.LOCKED
        null -> null
    },
    subtitle = subtitle
)

/**
 * Parses divData with a new BankDivParser; a failed parse becomes null through getOrNull, so the
 * caller drops just this widget instead of failing the whole response.
 */
internal suspend fun DivkitWidgetDto.toDivkitWidgetEntity() = BankDivParser(null).parse(
    divData
).getOrNull()?.let { result ->
    CommunicationFullScreenInfoBinding.DivkitWidget(
        layoutId = layoutId,
        divParseResult = result
    )
}

/**
 * Suspends because toDivkitWidgetEntity does.
 */
internal suspend fun SavingsAccountInfoResponse.toEntity(): SavingsAccountInfoEntity {
    return SavingsAccountInfoEntity(
        title = title,
        subtitle = subtitle,
        accountType = when (accountType) {
            AccountTypeDto.DEPOSIT -> AccountType.DEPOSIT
            AccountTypeDto.SAVINGS -> AccountType.SAVINGS
            // An absent account type maps to null rather than to a default type.
            null -> null
        },
        interest = interest.toMoneyEntity(),
        interestHint = interestHint,
        interestLocked = interestLocked == true,
        interestPaymentTerm = interestPaymentTerm,
        target = target?.toMoneyEntity(),
        balance = balance.toMoneyEntity(),
        supportUrl = supportUrl,
        buttonGroup = buttonGroup?.let { bg ->
            DefaultUiCameraModeViewImpl(
                primary = bg.firstButton.toButtonEntity(),
                secondary = bg.secondButton?.toButtonEntity()
            )
        },
        widgets = buildList {
            // Output order follows layout, not the order of the widget fields: layout [b, a] with
            // incomeWidget id a and documentsWidget id b yields documents, then income. An id
            // listed twice produces that widget twice, and each id adds at most one element.
            layout.forEach { widgetId ->
                addAll(
                    elements = when (widgetId) {
                        // Branch conditions are compared against widgetId from top to bottom, so
                        // if two typed widgets share a layoutId only the earlier branch here
                        // builds a widget for that id.
                        incomeWidget?.layoutId -> incomeWidget!!.let {
                            listOf(
                                CommunicationFullScreenInfoBinding.IncomeWidget(
                                    layoutId = it.layoutId,
                                    title = it.title,
                                    periods = it.periods.map { period ->
                                        CommunicationFullScreenInfoBinding.IncomeWidget.Period(
                                            rate = period.rate,
                                            progressEnd = period.progressEnd,
                                            progressStart = period.progressStart,
                                            startDate = period.startDate,
                                            startYear = period.startYear,
                                            endDate = period.endDate,
                                            endYear = period.endYear,
                                            dates = period.dates.map { date ->
                                                CommunicationFullScreenInfoBinding.IncomeWidget.Date(
                                                    date = date.date,
                                                    amount = date.amount
                                                )
                                            },
                                            dateCurrent = period.dateCurrent,
                                            showLock = period.showLock,
                                            interactive = period.interactive,
                                        )
                                    }
                                )
                            )
                        }

                        // Each document button keeps its title and action, and its icon is always
                        // converted, unlike the optional close-account icon below.
                        documentsWidget?.layoutId -> documentsWidget!!.let {
                            listOf(
                                CommunicationFullScreenInfoBinding.DocumentsWidget(
                                    layoutId = it.layoutId,
                                    title = it.title,
                                    buttons = it.buttons.map { b ->
                                        DocumentButtonEntity(
                                            iconUrl = b.icon.toThemedImageUrlEntity(null),
                                            title = b.title,
                                            action = b.action
                                        )
                                    }
                                )
                            )
                        }

                        detailsDataWidget?.layoutId -> detailsDataWidget!!.let {
                            listOf(
                                CommunicationFullScreenInfoBinding.DetailsDataWidget(
                                    layoutId = it.layoutId,
                                    title = it.title,
                                    action = it.action,
                                    buttons = it.buttons.map { b ->
                                        CommunicationFullScreenInfoBinding.DetailsDataWidget.Button(
                                            label = b.label,
                                            value = b.value
                                        )
                                    }
                                )
                            )
                        }

                        // A missing icon leaves themedIcon null.
                        closeAccountWidget?.layoutId -> closeAccountWidget!!.let {
                            listOf(
                                CommunicationFullScreenInfoBinding.CloseAccountWidget(
                                    layoutId = it.layoutId,
                                    title = it.title,
                                    action = it.action,
                                    themedIcon = it.icon?.toThemedImageUrlEntity(null)
                                )
                            )
                        }

                        // Colors here are optional: unlike the theme colors, a null from
                        // toColorModel leaves the field null instead of dropping the widget.
                        interestDataWidget?.layoutId -> interestDataWidget!!.let {
                            val totalTextCol = it.totalTextColor?.toColorModel()
                            listOf(
                                CommunicationFullScreenInfoBinding.InterestDataWidget(
                                    layoutId = it.layoutId,
                                    title = it.title,
                                    subtitle = it.subtitle,
                                    total = it.total.toMoneyEntity(),
                                    totalTextColor = totalTextCol,
                                    action = it.action,
                                    data = it.data.map { data ->
                                        val textCol = data.textColor?.toColorModel()
                                        val amountCol = data.amountColor?.toColorModel()
                                        val backgroundCol = data.backgroundColor?.toColorModel()
                                        // Each data entry becomes one Month in the order received,
                                        // with its text used as the month label.
                                        CommunicationFullScreenInfoBinding.InterestDataWidget.Month(
                                            month = data.text,
                                            money = data.amount.toMoneyEntity(),
                                            textColor = textCol,
                                            amountColor = amountCol,
                                            backgroundColor = backgroundCol
                                        )
                                    }
                                )
                            )
                        }

                        else -> {
                            // Any other id is looked up among divkitWidgets, and only the first
                            // entry with that layoutId is used. No match, or a failed parse, adds
                            // nothing, so unknown ids are skipped without error.
                            listOfNotNull(
                                divkitWidgets.firstOrNull { w ->
                                    w.layoutId == widgetId
                                }?.toDivkitWidgetEntity()
                            )
                        }
                    }
                )
            }
        },
        // Themes missing any required color are skipped
        themes = themes.mapNotNull { theme ->
            val backgroundColor =
                theme.backgroundColor.toColorModel() ?: return@mapNotNull null

            // The background image is optional and never causes the theme to be dropped.
            val backgroundImage: ThemedImageUrlEntity? =
                theme.backgroundImage?.toThemedImageUrlEntity(null)
            // return@mapNotNull leaves only this theme's lambda, so one theme with a bad color is
            // dropped while the remaining themes are still mapped.
            val balanceTextColor = theme.balanceTextColor.toColorModel() ?: return@mapNotNull null
            val pillTextColor =
                theme.interestPillTextColor.toColorModel() ?: return@mapNotNull null
            val pillBackgroundColor =
                theme.interestPillBackgroundColor.toColorModel() ?: return@mapNotNull null
            val interestMonthBackgroundColor =
                theme.interestMonthBackgroundColor.toColorModel() ?: return@mapNotNull null
            val firstButtonTextColor =
                theme.firstButtonTextColor.toColorModel() ?: return@mapNotNull null
            // Subtitle colors are optional: a missing value stays null and the theme is kept.
            val firstButtonSubTitleTextColor =
                theme.firstButtonSubtitleColor?.toColorModel()
            val firstButtonBackgroundColor =
                theme.firstButtonBackgroundColor.toColorModel() ?: return@mapNotNull null
            val secondButtonTextColor =
                theme.secondButtonTextColor.toColorModel() ?: return@mapNotNull null
            val secondButtonSubTitleTextColor =
                theme.secondButtonSubtitleColor?.toColorModel()
            val secondButtonBackgroundColor =
                theme.secondButtonBackgroundColor.toColorModel() ?: return@mapNotNull null
            val targetTextColor =
                theme.targetTextColor.toColorModel() ?: return@mapNotNull null
            // The theme id is reused as index, and selected is true where it equals
            // selectedThemeId. For example, ids 1 and 2 with selectedThemeId 2 give selected
            // false, then true. If no id matches, or the matching theme was dropped, no theme is
            // selected.
            Router(
                index = theme.id,
                selected = theme.id == selectedThemeId,
                backgroundColor = backgroundColor,
                backgroundImage = backgroundImage,
                firstButtonTextColor = firstButtonTextColor,
                firstButtonSubtitleTextColor = firstButtonSubTitleTextColor,
                firstButtonBackgroundColor = firstButtonBackgroundColor,
                secondButtonTextColor = secondButtonTextColor,
                secondButtonSubtitleTextColor = secondButtonSubTitleTextColor,
                secondButtonBackgroundColor = secondButtonBackgroundColor,
                balanceTextColor = balanceTextColor,
                pillBackgroundColor = pillBackgroundColor,
                pillTextColor = pillTextColor,
                interestMonthBackgroundColor = interestMonthBackgroundColor,
                targetTextColor = targetTextColor
            )
        },
        null
    )
}
