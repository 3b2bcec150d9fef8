/*
 * Serializable arguments choosing which bank screen opens, Dashboard by default.
 */
package ru.elranor.bank.api

import java.io.Serializable

data class YandexBankArguments(
    val internalScreenIntent: YandexBankInternalScreen = YandexBankInternalScreen.Dashboard
): Serializable
