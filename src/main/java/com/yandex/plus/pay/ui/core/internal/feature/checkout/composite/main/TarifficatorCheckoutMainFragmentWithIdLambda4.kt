/*
 * Finds the constraint-layout Guideline with id guideline_bottom in the fragment's view each time
 * it is called with a property.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

class TarifficatorCheckoutMainFragmentWithIdLambda4(
    private val fragment: Fragment,
) : Lambda<Guideline>(1), Function1<KProperty<*>, Guideline> {
    private val viewId: Int = R.id.guideline_bottom

    override fun invoke(property: KProperty<*>): Guideline =
        try {
            // Both the view lookup and the cast run on every call, so this must be invoked while
            // the fragment's view exists, or requireView throws.
            fragment.requireView().findViewById<View>(viewId) as Guideline
        } catch (e: ClassCastException) {
            throw RuntimeException(
                "Invalid view binding (see cause) for $property",
                e,
            )
        }
}
