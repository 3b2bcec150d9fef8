package com.yandex.plus.home.webview.bridge

/**
 * Contains logic to detect whether concrete[InMessage] can be logged or not
 */
interface InMessageLoggingRulesEvaluator {

    /**
     * @return [EvaluationResult]
     */
    fun evaluate(inMessage: InMessage): EvaluationResult

    companion object{

        /** The services whose page messages are never logged; none so far. */
        val mutedInMessagesForServices: Lazy<Set<String>> = lazy { emptySet() }

        /**
         * Service names are matched exactly, and the set is built only on first access.
         */
        private val VALID_SERVICES_FOR_BANK_DATA_LOGGING: Set<String> by lazy {
            setOf("sample_sdk", "sample_sdk_regress")
        }
    }
}
