package ru.elranor.bank.api

import java.io.Serializable

/**
 * Sealed and Serializable, so every new screen must also be Serializable.
 */
sealed class YandexBankInternalScreen : Serializable {

    /* Главный экран */
    object Dashboard : YandexBankInternalScreen()

    /* Создание карты */
    object CreateCard : YandexBankInternalScreen()

    /* Переход по диплинку */
    data class Deeplink(val url: String) : YandexBankInternalScreen()
}
