/*
 * Inflates the promo bullet layout and builds a PromoBulletBinding from the root and three child
 * views, which it looks up by id one after another. The first missing child stops the chain, and
 * the method throws with that view's resource name.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import ru.yandex.mobile.gasstations.R
import cardbindings.PromoBulletBinding

internal object PromoBulletInflater : (LayoutInflater, ViewGroup) -> PromoBulletBinding {

    override fun invoke(inflater: LayoutInflater, parent: ViewGroup): PromoBulletBinding {
        val view = inflater.inflate(R.layout.bank_sdk_item_card_promo_bullet, parent, false)
        // Id of the view being looked up, reported when it is missing
        var id = R.id.image
        val image = view.findViewById<AppCompatImageView>(R.id.image)
        if (image != null) {
            // Each lookup that succeeds moves id on to the next view, so a later failure reports
            // the right one.
            id = R.id.imageShimmer
            val imageShimmer = view.findViewById<ShimmerFrameLayout>(R.id.imageShimmer)
            if (imageShimmer != null) {
                id = com.yandex.metrica.push.R.id.text
                val text = view.findViewById<TextView>(com.yandex.metrica.push.R.id.text)
                if (text != null) {
                    // The root is cast to ConstraintLayout, so a layout with any other root type
                    // fails here with ClassCastException.
                    return PromoBulletBinding(
                        view as ConstraintLayout,
                        image,
                        imageShimmer,
                        text
                    )
                }
            }
        }
        // This point is reached only after a lookup returned null. For example, if the image is
        // found but the shimmer is not, id still holds R.id.imageShimmer and that name goes into
        // the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
