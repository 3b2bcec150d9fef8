package com.yandex.plus.home.webview

/** The kinds of web view that a link may be opened in; SYSTEM is the browser. */
public enum class WebViewType { HOME, SMART, STORIES, SIMPLE, SYSTEM }
