/*
 * Creates the div widget binding for a new cell from the given inflater and parent.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import android.view.LayoutInflater
import android.view.ViewGroup
import divwidget.DivWidgetBinding

internal object DivWidgetBindingFactory : (LayoutInflater, ViewGroup) -> DivWidgetBinding {
    /**
     * Delegates straight to DivWidgetBinding.inflate with the same arguments.
     */
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup): DivWidgetBinding =
        DivWidgetBinding.inflate(inflater, parent)
}
