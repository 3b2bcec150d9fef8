/*
 * Inflates the cashback layout into this horizontal container and gathers its image and two text
 * children into a FeedListEmptyBinding when the view is constructed. The children are looked up
 * one after another, and construction fails at the first one that is absent. State groups the two
 * texts and the icon that such a row displays.
 */
package com.yandex.bank.feature.qr.payments.internal.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.bank.core.utils.text.Text
import databinding.FeedListEmptyBinding
import images.ImageModel
import ru.yandex.mobile.gasstations.R
import viewlookup.ViewLookup

internal class CashbackView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs, 0) {

    data class State(
        val startText: Text,
        val endText: Text,
        val icon: ImageModel,
    )

    /**
     * The lookups run in the order image, left text, right text, and missingId is set just before
     * each one. The thrown message therefore names the first absent child: if the image exists but
     * the left text does not, missingId is cashbackViewLeftText.
     */
    val binding: FeedListEmptyBinding = run {
        /**
         * Passing this as the root attaches the inflated children to this view, so the lookups
         * below search inside it.
         */
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_cashback_view, this)
        // Tracks the id of the first required child that could not be found
        var missingId = R.id.cashbackViewImage
        val image = ViewLookup.findChildViewById<View>(this, R.id.cashbackViewImage) as ImageView?
        if (image != null) {
            missingId = R.id.cashbackViewLeftText
            val leftText = ViewLookup.findChildViewById<View>(this, R.id.cashbackViewLeftText) as TextView?
            if (leftText != null) {
                missingId = R.id.cashbackViewRightText
                val rightText = ViewLookup.findChildViewById<View>(this, R.id.cashbackViewRightText) as TextView?
                if (rightText != null) {
                    return@run FeedListEmptyBinding(this, image, leftText, rightText, 0)
                }
            }
        }
        /**
         * The numeric id is turned into its resource name so that the failure message can be read.
         */
        val resourceName = resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
