package com.yandex.plus.home.webview.toolbar

/** The button a web view's toolbar shows: back arrow or close cross. */
public enum class ToolbarNavigationType { BACK, CLOSE }
