package com.dorvivex.darkside.service

/** How important a log message is, from the most verbose to an assertion. */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    ASSERT,
}
