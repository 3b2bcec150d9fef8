package com.yandex.plus.home.navigation

import com.yandex.plus.home.webview.toolbar.ToolbarNavigationType

/** What a web view's toolbar shows when the page does not say. */
public val defaultToolbarNavigationType: ToolbarNavigationType = ToolbarNavigationType.BACK
