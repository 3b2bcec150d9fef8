/*
 * Permits payload logging for every message, with no per-type rules.
 */
package com.yandex.plus.home.webview.bridge

class InMessageLoggingRulesEvaluatorStub : InMessageLoggingRulesEvaluator {

    override fun evaluate(inMessage: InMessage): EvaluationResult {
        return EvaluationResult.CAN_LOG_MESSAGE_PAYLOAD
    }
}
