/*
 * Wraps a Context and reads its Resources lazily on the first getResources call, then returns that
 * same instance.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction

import android.content.Context
import android.content.res.Resources

internal class TextProvider(
    private val context: Context
) {
    private val resourcesLazy = lazy { context.resources }

    fun getResources(): Resources = resourcesLazy.value
}
