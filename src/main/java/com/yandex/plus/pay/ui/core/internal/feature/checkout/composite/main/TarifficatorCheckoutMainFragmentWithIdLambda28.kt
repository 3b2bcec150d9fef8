/*
 * Finds the CheckBox with id checkout_agreements_checkbox in the fragment's view on every call,
 * and the property argument only labels failures.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

class TarifficatorCheckoutMainFragmentWithIdLambda28(
    private val fragment: Fragment,
) : Lambda<CheckBox>(1), Function1<KProperty<*>, CheckBox> {
    private val viewId: Int = R.id.checkout_agreements_checkbox

    override fun invoke(property: KProperty<*>): CheckBox =
        try {
            // requireView throws while the fragment has no view, and a view of another type fails
            // the cast and is wrapped below.
            fragment.requireView().findViewById<View>(viewId) as CheckBox
        } catch (e: ClassCastException) {
            throw RuntimeException(
                "Invalid view binding (see cause) for $property",
                e,
            )
        }
}
