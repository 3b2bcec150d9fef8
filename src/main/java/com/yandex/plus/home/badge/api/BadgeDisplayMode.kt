package com.yandex.plus.home.badge.api

/**
 * How a plus badge gets its content: AUTO shows the SDK's badge data, MANUAL the host's own.
 */
public enum class BadgeDisplayMode { AUTO, MANUAL }
