/*
 * Helpers that find the active type setting and one of its amount inputs. When no matching input
 * exists, they supply a zero-amount ruble input.
 */
package com.yandex.bank.feature.autotopup.internal.domain.entities

import com.yandex.bank.core.utils.NumberFormatUtils
import java.math.BigDecimal

/**
 * A non-null index takes priority. Otherwise the first selected setting is used, and if none is
 * selected, indexOfFirst gives -1 and the lookup throws.
 */
internal fun AutoTopupSetupEntity.getSelectedType(index: Int?) =
    typeSettings[index ?: typeSettings.indexOfFirst { it.selected }].autotopupType

internal fun AutoTopupSetupEntity.getSelectedAmountInputByType(
    type: AutoTopupInputType,
) = typeSettings.findAmountInputAt(type, typeSettings.indexOfFirst { it.selected })

internal fun List<AutoTopupSetupEntity.TypeSetting>.findAmountInputAt(
    type: AutoTopupInputType,
    index: Int,
) = get(index).findAmountInput(type)

internal fun AutoTopupSetupEntity.TypeSetting.findAmountInput(
    type: AutoTopupInputType,
) = moneyFields?.firstOrNull { it.type == type } ?: AutoTopupSetupEntity.AmountInput(
    type = type,
    title = null,
    hint = null,
    defaultAmount = BigDecimal.ZERO,
    currencySymbol = NumberFormatUtils.Currencies.RUB.symbol
)
