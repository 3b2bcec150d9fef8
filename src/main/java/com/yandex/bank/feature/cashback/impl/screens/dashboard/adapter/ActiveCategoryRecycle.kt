/*
 * Disposes of the image request stored by ActiveCategoryBind when the row is recycled; does
 * nothing if no request was stored.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter

import kotlin.jvm.internal.Ref
import images.ImageModel

internal class ActiveCategoryRecycle(
    private val iconRequest: Ref.ObjectRef<ImageModel.Request>
) : () -> Unit {

    override fun invoke() {
        iconRequest.element?.dispose()
    }
}
