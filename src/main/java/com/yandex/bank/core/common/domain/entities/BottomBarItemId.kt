/*
 * Maps the three bottom bar items to their string ids.
 */
package com.yandex.bank.core.common.domain.entities

enum class BottomBarItemId(val id: String) {
    HOME("home"),
    PAY("pay"),
    HISTORY("history");

    companion object
}
