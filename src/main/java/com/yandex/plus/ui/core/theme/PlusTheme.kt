package com.yandex.plus.ui.core.theme

/** AUTO follows the system's night mode. */
public enum class PlusTheme { LIGHT, DARK, AUTO }
