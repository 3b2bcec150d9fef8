package com.yandex.plus.core.state

/** What the host asks to reload. */
public enum class UpdateTargetEvent { ALL, PAY_BUTTON, PLAQUE }
