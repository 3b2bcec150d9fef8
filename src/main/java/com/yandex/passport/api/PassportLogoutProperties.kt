/*
 * Holds the logout screen's settings. The Builder extends the interface and redeclares its fields
 * as var, so one mutable object is both filled in and read as the properties.
 */
package com.yandex.passport.api

interface PassportLogoutProperties {
    val uid: PassportUid
    val theme: PassportTheme
    val source: String?
    val isWhiteLabel: Boolean
    val canLogoutOnDevice: Boolean

    interface Builder : PassportLogoutProperties {
        override var uid: PassportUid
        override var theme: PassportTheme
        override var isWhiteLabel: Boolean
        override var source: String?
        override var canLogoutOnDevice: Boolean
    }
}
