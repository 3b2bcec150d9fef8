package com.yandex.plus.home.analytics.diagnostic.webview

/** The SDK's web views, each with its own load diagnostics. */
enum class WebViewSource { HOME, STORIES, SIMPLE, SMART }
