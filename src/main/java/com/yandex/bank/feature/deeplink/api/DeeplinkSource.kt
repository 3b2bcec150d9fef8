/*
 * Origins a deeplink can come from; Deeplink defaults to UNSPECIFIED.
 */
package com.yandex.bank.feature.deeplink.api

enum class DeeplinkSource {
    UNSPECIFIED,
    SHORTCUT,
    PUSH,
    WEB_VIEW,
    PUBLIC_API,
    TRANSFERS_DASHBOARD;

    companion object
}
