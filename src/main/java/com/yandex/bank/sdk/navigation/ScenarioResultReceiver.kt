package com.yandex.bank.sdk.navigation

import com.yandex.bank.sdk.api.YandexBankSdkScenarioResultReceiver

/**
 * Интерфейс передачи информации о работе сценариев СДК.
 */
interface ScenarioResultReceiver : YandexBankSdkScenarioResultReceiver {

    /**
     * Вызывается при закрытии сценария.
     */
    fun onFlowClosed()

    /**
     * Результат завершения процесса регистрации/аутентификации.
     *
     * @param result - результат завершения
     * @param phone - номер телефона.
     */
    fun onRegistrationResult(result: RegistrationResult, phone: String)

    /**
     * Результат работы с экранами активации карты.
     */
    fun onCardActivationResult(result: CardActivationResult)

    fun onEsiaUpgradeResult(result: EsiaUpgradeResult)
    fun onAccountUpgradeResult(result: AccountUpgradeResult)
    fun onChangePhoneResult(result: ChangePhoneResult)
    fun onUrlReceived(url: String)
    fun onTransferResult(result: TransferResult)
    fun sendTopupResult(result: YandexBankSdkScenarioResultReceiver.TopupResult)

    /**
     * A transfer has three outcomes, so a result that is not SUCCESS may be PENDING rather than
     * failed.
     */
    enum class TransferResult {
        SUCCESS,
        FAIL,
        PENDING,
    }

    /**
     * Результат регистрации/аутентификации.
     */
    enum class RegistrationResult {
        /**
         * Регистрация прошла успешно.
         */
        SUCCESS,

        /**
         * Регистрация не прошла.
         */
        FAIL,

    }

    /**
     * Результат работы с экранами активации карты.
     */
    enum class CardActivationResult {
        /**
         * Активация не состоялась.
         */
        FAIL,

        /**
         * Активация завершена успешно.
         */
        SUCCESS
    }

    enum class EsiaUpgradeResult {
        SUCCESS,
        FAIL
    }

    /**
     * The order here is FAIL then SUCCESS, the reverse of EsiaUpgradeResult, so ordinals do not
     * match between these enums.
     */
    enum class AccountUpgradeResult {
        FAIL,
        SUCCESS
    }

    enum class ChangePhoneResult {
        FAIL,
        SUCCESS
    }

}
