/*
 * Immutable data for one auto-pull permission row: id, display texts, optional logo and a
 * two-value status.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.domain

import images.ImageModel

internal data class AutoPullPermissionEntity(
    val id: String,
    val title: String,
    val logo: ImageModel?,
    val actionDescription: String,
    val status: Status,
) {

    enum class Status {
        DEFAULT, CHECKING
    }
}
