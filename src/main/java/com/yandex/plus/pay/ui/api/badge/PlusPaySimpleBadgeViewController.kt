/*
 * Sets up a simple badge: on creation it gives the badge a factory-made background with every
 * corner rounded by one dimension resource, and it exposes the badge title view through a binding
 * delegate, plus a number formatter.
 */
package com.yandex.plus.pay.ui.api.badge

import android.view.View
import android.widget.TextView
import binding.ViewBindingDelegate
import com.yandex.plus.home.common.utils.RoundedDrawable
import drawables.PayToolbarRouter
import java.text.DecimalFormat
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

public class PlusPaySimpleBadgeViewController(
    internal val simpleBadge: PlusPaySimpleBadgeView,
    private val drawableFactory: PayToolbarRouter
) {
    internal val badgeText: TextView by ViewBindingDelegate { property: KProperty<*> ->
        try {
            simpleBadge.findViewById<View>(R.id.pay_sdk_badge_title) as TextView
        } catch (e: ClassCastException) {
            // A view of the wrong type is rethrown with the property name attached, so the failing
            // binding can be identified.
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    internal val decimalFormat = DecimalFormat().apply {
        // With at most two fraction digits and no grouping, 1234.567 formats as 1234.57.
        maximumFractionDigits = 2
        isGroupingUsed = false
    }

    init {
        val drawable = drawableFactory.createDrawable(simpleBadge.context)
        val radius = simpleBadge.resources.getDimension(R.dimen.pay_sdk_simple_badge_background_radius)
        simpleBadge.background = RoundedDrawable(drawable, radius, radius, radius, radius)
    }
}
