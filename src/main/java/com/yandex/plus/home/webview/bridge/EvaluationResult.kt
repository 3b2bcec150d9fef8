package com.yandex.plus.home.webview.bridge

/** Whether a message's payload may be written to the log. */
public enum class EvaluationResult { CAN_LOG_MESSAGE_PAYLOAD, CANNOT_LOG_MESSAGE_PAYLOAD }
