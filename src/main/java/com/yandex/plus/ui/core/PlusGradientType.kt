package com.yandex.plus.ui.core

/** Which cashback gradient a view draws. */
public enum class PlusGradientType { DEFAULT, BADGE, BUTTON }
