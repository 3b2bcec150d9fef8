package com.yandex.plus.home.api.authorization

/** How the host's log-out ended. */
public enum class LogoutResult { SUCCESS, ERROR, CANCEL }
