/*
 * Looks up the CardView with id checkout_legals_card in the fragment's view, and the nullable
 * result lets an absent id come back as null.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

class TarifficatorCheckoutMainFragmentWithIdLambda32(
    private val fragment: Fragment,
) : Lambda<CardView?>(1), Function1<KProperty<*>, CardView?> {
    private val viewId: Int = R.id.checkout_legals_card

    override fun invoke(property: KProperty<*>): CardView? =
        try {
            fragment.requireView().findViewById(viewId)
        } catch (e: ClassCastException) {
            // Only a type mismatch lands here, and the message names the delegated property while
            // keeping the cast failure as its cause.
            throw RuntimeException(
                "Invalid view binding (see cause) for $property",
                e,
            )
        }
}
