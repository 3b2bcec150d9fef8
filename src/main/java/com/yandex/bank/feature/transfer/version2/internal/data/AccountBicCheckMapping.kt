/*
 * Converts a BIC and account check DTO into its entity, renaming the account-number and BIC errors
 * to hints.
 */
package com.yandex.bank.feature.transfer.version2.internal.data

import com.yandex.bank.feature.transfer.version2.internal.network.dto.CheckAccountBicDto
import bic.AccountBicCheckEntity

internal fun CheckAccountBicDto.toAccountBicCheckEntity() = AccountBicCheckEntity(
    requisitesErrorHint = accountNumberError,
    bicErrorHint = bicError
)
