/*
 * Returns the Button with id checkout_button from the fragment's view, searched again on every
 * call.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

class TarifficatorCheckoutMainFragmentWithIdLambda38(
    private val fragment: Fragment,
) : Lambda<Button>(1), Function1<KProperty<*>, Button> {
    private val viewId: Int = R.id.checkout_button

    override fun invoke(property: KProperty<*>): Button =
        try {
            // An id that resolves to a non-Button view throws ClassCastException, which is caught
            // and rethrown as a RuntimeException naming the property.
            fragment.requireView().findViewById<View>(viewId) as Button
        } catch (e: ClassCastException) {
            throw RuntimeException(
                "Invalid view binding (see cause) for $property",
                e,
            )
        }
}
