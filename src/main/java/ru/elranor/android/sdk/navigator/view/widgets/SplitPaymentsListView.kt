/*
 * Renders one horizontal segment per split payment, each with its sum, an optional date and a
 * progress background whose drawable and enabled state follow the payment status. setPayments
 * rebuilds every segment and binds it through bindStatus; a closed debt forces every segment to
 * the success look. setActive later restyles only the first segment. onMeasure overrides the
 * default layout so segments share the width equally with 4dp gaps and the view is exactly as tall
 * as the first segment plus vertical padding. The fallback background comes from a styled
 * attribute read once at construction.
 */
package ru.elranor.android.sdk.navigator.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import resources.ColorResolver
import metrics.Dimens
import styleable.StyleableAttrs
import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.android.sdk.navigator.utils.DateFormatter
import ru.elranor.utils.extensions.childViews
import ru.yandex.mobile.gasstations.R

internal class SplitPaymentsListView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val layoutInflaterLazy = lazy { LayoutInflater.from(context) }
    /**
     * Drawable used for segments with no matching status and for an inactive first segment; read
     * from styled attribute index 0, or the empty progress drawable when the attribute is unset.
     */
    private val progressDrawableRes: Int

    init {
        // Passing 0 for both the default style attribute and resource means only the XML
        // attributes and the theme supply the value.
        val array = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.splitPaymentsListView, defaultValue, defaultValue)
        progressDrawableRes = try {
            array.getResourceId(0, R.drawable.tanker_bg_split_progress_empty)
        } finally {
            // Recycled in finally so the TypedArray is released even if reading the resource id
            // throws.
            array.recycle()
        }
    }

    private val layoutInflater by layoutInflaterLazy

    /**
     * Touches only the first child; with no children it does nothing.
     */
    fun setActive(active: Boolean) {
        childViews().firstOrNull()?.apply {
            findViewById<TextView>(R.id.dateTv).isEnabled = active
            findViewById<TextView>(R.id.sumTv).isEnabled = active

            findViewById<View>(R.id.progressView)
                .background = ColorResolver.getDrawable(
                this@SplitPaymentsListView.context,
                when (active) {
                    true -> R.drawable.tanker_bg_split_progress_success
                    false -> progressDrawableRes
                }
            )
        }
    }

    fun setPayments(paymentItems: List<Split.Payment>, debtStatus: Split.DebtStatus?) {
        // Each call discards the old segments, so it is safe to call repeatedly with fresh data.
        removeAllViews()
        paymentItems.forEachIndexed { index, item ->
            val view = layoutInflater.inflate(R.layout.tanker_item_split, this, false)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The 4dp left margin on every segment but the first matches the gap subtracted in
            // onMeasure.
            if (index != 0)
                params.leftMargin = (4 * Dimens.density).toInt()
            view.layoutParams = params
            // Everything starts disabled; bindStatus enables the texts only for the Next and Fail
            // statuses.
            view.findViewById<View>(R.id.progressView).isEnabled = false
            view.findViewById<TextView>(R.id.dateTv).isEnabled = false
            view.findViewById<TextView>(R.id.sumTv).isEnabled = false
            view.findViewById<TextView>(R.id.sumTv).text = item.sum
            // The tag keeps the bound payment on its segment view.
            view.tag = item
            // A null date leaves the text from the freshly inflated layout in place.
            item.date?.let {
                view.findViewById<TextView>(R.id.dateTv).text = DateFormatter.format(context, it)
            }
            when (debtStatus) {
                Split.DebtStatus.Closed -> {
                    bindStatus(view, Split.PaymentStatus.Success)
                }
                else -> bindStatus(view, item.type)
            }
            addView(view)
        }
    }

    private fun bindStatus(view: View, status: Split.PaymentStatus?) {
        val drawable = when (status) {
            Split.PaymentStatus.Fail -> R.drawable.tanker_bg_split_progress_fail
            Split.PaymentStatus.Success -> R.drawable.tanker_bg_split_progress_success
            Split.PaymentStatus.Next -> R.drawable.tanker_bg_split_progress_next
            else -> progressDrawableRes
        }
        // Only upcoming or failed payments get enabled text; Success, null and any other status
        // stay disabled.
        val active = status == Split.PaymentStatus.Next || status == Split.PaymentStatus.Fail

        view.findViewById<View>(R.id.progressView)
            .background = ColorResolver.getDrawable(context, drawable)

        view.findViewById<TextView>(R.id.dateTv).isEnabled = active
        view.findViewById<TextView>(R.id.sumTv).isEnabled = active
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Children share the width equally, separated by 4dp gaps.
        val vSpacing = 4 * Dimens.density * (childCount - 1)
        // Float arithmetic: with width 1000px, no padding, density 2 and 3 children, the gap is 16
        // and each child gets (1000 - 16) / 3 = 328px. With no children nothing is remeasured
        // below and the measurement from super stands.
        val appropriateWidth = ((measuredWidth - vSpacing - paddingStart - paddingEnd) / childCount).toInt()
        val appropriateWidthSpec = View.MeasureSpec.makeMeasureSpec(
            appropriateWidth,
            View.MeasureSpec.EXACTLY
        )

        childViews().forEach { it.measure(appropriateWidthSpec, heightMeasureSpec) }

        // The height comes from the first child alone, on the assumption that all segments are
        // equally tall.
        childViews().firstOrNull()?.measuredHeight?.let {
            View.MeasureSpec.makeMeasureSpec(paddingTop.plus(it).plus(paddingBottom), View.MeasureSpec.EXACTLY)
        }?.let { setMeasuredDimension(widthMeasureSpec, it) }
    }

    companion object {
        private const val defaultValue = 0x00
    }
}
