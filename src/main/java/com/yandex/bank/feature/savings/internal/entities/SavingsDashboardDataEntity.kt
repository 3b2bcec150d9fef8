/*
 * Converts a dashboard network response into the domain SavingsDashboardData. It resolves a themed
 * icon with a bundled fallback and maps the title, balance, hints and account cells. It derives a
 * polling mode from the cells and orders the divkit widgets by the response's layout list.
 */
package com.yandex.bank.feature.savings.internal.entities

import com.yandex.bank.core.common.utils.theme.createFallbackThemedImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.savings.internal.mapper.toDomain as mapCells
import com.yandex.bank.feature.savings.internal.network.dto.DashboardDataResponse
import images.ImageModel
import imagemodel.ImagePlaceholder
import scaling.ImageScale
import moneymapping.toMoneyEntity
import ru.yandex.mobile.gasstations.R
import savingsdomain.SavingsDashboardData

internal suspend fun DashboardDataResponse.toDomain(): SavingsDashboardData {
    // When createFallbackThemedImage yields null, the bundled deposit drawable is used; URL images
    // show that same drawable as a placeholder while loading.
    val icon = createFallbackThemedImage(
        light = icon.light,
        dark = icon.dark,
        imageModelCreateCallback = {
            ImageModel.Url(
                url = it,
                imageScale = ImageScale.Fit,
                placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_product_deposit)
            )
        }
    ) ?: ImageModel.Resource(R.drawable.bank_sdk_ic_product_deposit)

    val title = Text.constant(title)
    val totalBalance = totalBalance.toMoneyEntity()
    val interestHints = interestHints.map { it.toDomain() }
    val mappedAccountCells = mapCells(savingsAccountsInfo.accountCells)

    // Opening outranks closing: if one cell has openingAccountInfo and another has
    // closingAccountInfo, the result is OPENING_ACCOUNT_POLLING.
    val pollStatus = if (savingsAccountsInfo.accountCells.any { it.openingAccountInfo != null }) {
        SavingsDashboardPollStatus.OPENING_ACCOUNT_POLLING
    } else if (savingsAccountsInfo.accountCells.any { it.closingAccountInfo != null }) {
        SavingsDashboardPollStatus.CLOSING_ACCOUNT_POLLING
    } else {
        SavingsDashboardPollStatus.NO_POLLING
    }

    // Output order follows layout, not divkitWidgets. With layout [b, a] and widgets [a, b], the
    // items come out as b then a. A layout id with no widget is dropped, and for duplicate ids
    // only the first widget is used.
    val divkitItems = layout.mapNotNull { layoutId ->
        divkitWidgets.find { divkitWidget ->
            divkitWidget.layoutId == layoutId
        }?.let { responseDivkitWidget ->
            responseDivkitWidget.toDivkitDashboardItem(layoutId)
        }
    }

    return SavingsDashboardData(
        icon = icon,
        title = title,
        balance = totalBalance,
        supportUrl = supportUrl,
        interestHints = interestHints,
        accountsCells = mappedAccountCells,
        pollStatus = pollStatus,
        divkitItems = divkitItems
    )
}
