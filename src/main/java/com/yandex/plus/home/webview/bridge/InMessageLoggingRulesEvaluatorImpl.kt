/*
 * Blocks payload logging for successful bank-state messages and both wallet-state messages;
 * bank-state failures and every other InMessage fall through to CAN_LOG_MESSAGE_PAYLOAD.
 */
package com.yandex.plus.home.webview.bridge

class InMessageLoggingRulesEvaluatorImpl() : InMessageLoggingRulesEvaluator {

    override fun evaluate(inMessage: InMessage): EvaluationResult {
        return when (inMessage) {
            is InMessage.BankStateMessage.Success,
            is InMessage.WalletStateMessage,
            is InMessage.WalletStateResponse -> {
                // we cannot log bank/wallet raw response
                EvaluationResult.CANNOT_LOG_MESSAGE_PAYLOAD
            }
            else -> EvaluationResult.CAN_LOG_MESSAGE_PAYLOAD
        }
    }
}
