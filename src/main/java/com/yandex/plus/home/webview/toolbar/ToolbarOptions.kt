package com.yandex.plus.home.webview.toolbar

import com.yandex.plus.home.navigation.defaultToolbarNavigationType

/** What a web view's toolbar shows. */
public data class ToolbarOptions(
    val showNavigationBar: Boolean = true,
    val showDash: Boolean = false,
    val navigationType: ToolbarNavigationType = defaultToolbarNavigationType,
)
