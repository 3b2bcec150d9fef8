/*
 * Resolves the TextView with id checkout_button_top_text from the fragment's view on each
 * invocation, and takes the bound property only to name it in errors.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

class TarifficatorCheckoutMainFragmentWithIdLambda36(
    private val fragment: Fragment,
) : Lambda<TextView>(1), Function1<KProperty<*>, TextView> {
    private val viewId: Int = R.id.checkout_button_top_text

    override fun invoke(property: KProperty<*>): TextView =
        try {
            fragment.requireView().findViewById<View>(viewId) as TextView
        } catch (e: ClassCastException) {
            // Wrapping keeps the original ClassCastException as the cause while adding which
            // property was being bound.
            throw RuntimeException(
                "Invalid view binding (see cause) for $property",
                e,
            )
        }
}
