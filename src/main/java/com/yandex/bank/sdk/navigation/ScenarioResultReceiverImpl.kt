/*
 * Turns scenario outcomes into SDK navigation effects: closing the flow runs the supplied onClosed
 * callback, and every other callback sends its argument to one shared logging helper with no other
 * effect.
 */
package com.yandex.bank.sdk.navigation

import com.yandex.bank.sdk.api.YandexBankSdkScenarioResultReceiver
import logging.Logger

/**
 * The scenarios' results inside the SDK's navigation: a closed scenario closes the SDK
 * ([onClosed]); every other result is logged.
 */
internal class ScenarioResultReceiverImpl(private val onClosed: () -> Unit) : ScenarioResultReceiver {
    override fun onFlowClosed() = onClosed()
    /**
     * The phone argument is dropped, so only the registration result gets logged.
     */
    override fun onRegistrationResult(result: ScenarioResultReceiver.RegistrationResult, phone: String) = log(result)
    override fun onCardActivationResult(result: ScenarioResultReceiver.CardActivationResult) = log(result)
    override fun onEsiaUpgradeResult(result: ScenarioResultReceiver.EsiaUpgradeResult) = log(result)
    override fun onAccountUpgradeResult(result: ScenarioResultReceiver.AccountUpgradeResult) = log(result)
    override fun onChangePhoneResult(result: ScenarioResultReceiver.ChangePhoneResult) = log(result)
    /**
     * The received URL is only logged, not opened or passed on.
     */
    override fun onUrlReceived(url: String) = log(url)
    override fun onTransferResult(result: ScenarioResultReceiver.TransferResult) = log(result)
    override fun sendTopupResult(result: YandexBankSdkScenarioResultReceiver.TopupResult) = log(result)

    /**
     * Every result is logged under the same "Scenario result" message, with the object itself as
     * the details.
     */
    private fun log(result: Any) = Logger.log("Scenario result", details = result)
}
