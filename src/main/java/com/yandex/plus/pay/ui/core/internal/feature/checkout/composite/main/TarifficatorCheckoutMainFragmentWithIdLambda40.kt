/*
 * Finds the PaySdkCompoundDrawableTextView with id payment_via_text_view in the fragment's view on
 * every call, and casts the found view to that type.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import com.yandex.plus.pay.ui.core.internal.views.PaySdkCompoundDrawableTextView
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

internal class TarifficatorCheckoutMainFragmentWithIdLambda40(
    private val fragment: Fragment,
) : Lambda<PaySdkCompoundDrawableTextView>(1), Function1<KProperty<*>, PaySdkCompoundDrawableTextView> {
    private val viewId: Int = R.id.payment_via_text_view

    override fun invoke(property: KProperty<*>): PaySdkCompoundDrawableTextView =
        try {
            // The view under this id must be that class or a subclass, and any other type throws
            // ClassCastException, which the catch wraps with the property name for context.
            fragment.requireView().findViewById<View>(viewId) as PaySdkCompoundDrawableTextView
        } catch (e: ClassCastException) {
            throw RuntimeException(
                "Invalid view binding (see cause) for $property",
                e,
            )
        }
}
