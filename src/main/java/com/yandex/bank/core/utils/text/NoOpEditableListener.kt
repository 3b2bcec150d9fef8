/*
 * A private Editable callback that does nothing when invoked.
 */
package com.yandex.bank.core.utils.text

import android.text.Editable

private object NoOpEditableListener : (Editable) -> Unit {
    override fun invoke(editable: Editable) {}
}
