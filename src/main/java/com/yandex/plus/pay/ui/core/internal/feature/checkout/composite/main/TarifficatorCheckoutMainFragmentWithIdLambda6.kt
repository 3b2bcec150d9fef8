/*
 * Resolves the PlusPayToolbar with id checkout_toolbar from the fragment's view each time it is
 * invoked, and uses the property only in failure messages.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

internal class TarifficatorCheckoutMainFragmentWithIdLambda6(
    private val fragment: Fragment,
) : Lambda<PlusPayToolbar>(1), Function1<KProperty<*>, PlusPayToolbar> {
    private val viewId: Int = R.id.checkout_toolbar

    override fun invoke(property: KProperty<*>): PlusPayToolbar =
        try {
            // requireView throws while no view exists, and a view of the wrong class under this id
            // fails the cast and is rethrown below.
            fragment.requireView().findViewById<View>(viewId) as PlusPayToolbar
        } catch (e: ClassCastException) {
            throw RuntimeException(
                "Invalid view binding (see cause) for $property",
                e,
            )
        }
}
