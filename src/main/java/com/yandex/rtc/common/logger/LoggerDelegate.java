package com.yandex.rtc.common.logger;

/**
 * A delegate for logging
 */
public interface LoggerDelegate {

    /**
     * ordinal() and compareTo follow this declaration order, so reordering the constants changes
     * both.
     */
    enum Severity {
        SENSITIVE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }
}
