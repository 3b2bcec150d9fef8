package com.yandex.plus.home.webview.deeplink

/** The screen that an SDK deep link opens. */
public enum class DeeplinkWebViewType { HOME, HOME_FORCE_BUY_PLUS, STORY, SMART, SIMPLE, SERVICE_INFO }
