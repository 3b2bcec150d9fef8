/*
 * Shows one receipt row with its title, formatted date and sum, and reports taps with the bound
 * Receipt. Child views are found through containerView and kept in viewCache, so later binds of
 * the same holder skip the lookup. The factory passes one currency string, possibly null, to every
 * holder it creates, and bind hands it to formatSum with the flag true.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import formatting.formatPrice as formatSum
import clicks.onClick as setClickListener
import ru.elranor.android.sdk.navigator.models.data.Receipt
import ru.elranor.android.sdk.navigator.utils.DateFormatter
import ru.yandex.mobile.gasstations.R
import listitems.ReceiptItem
import recycler.ListItem
import recycler.ViewHolder
import recycler.ViewHolderFactory

internal class ReceiptViewHolder(
    view: View,
    private val currency: String?,
    onItemClick: (Receipt) -> Unit
) : ViewHolder<ReceiptItem>(view) {

    private var currentReceipt: Receipt? = null

    // Child views already looked up, by id
    private val viewCache = mutableMapOf<Int, View>()

    init {
        view.setClickListener {
            currentReceipt?.let { onItemClick(it) }
        }
    }

    override fun bind(model: ReceiptItem) {
        val receipt = model.receipt
        currentReceipt = receipt

        findCachedView(R.id.titleTv).asTextView.text = receipt.title
        // A missing date shows as empty text, which clears whatever a recycled row showed before.
        findCachedView(R.id.subtitleTv).asTextView.text = receipt.date?.let { DateFormatter.format(it) } ?: ""
        findCachedView(R.id.sumTv).asTextView.text = formatSum(receipt.sum, true, currency)
    }

    /**
     * Only found views are stored, so an id that is not in the layout is searched for again on
     * each call.
     */
    private fun findCachedView(id: Int): View? =
        viewCache[id] ?: containerView?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }

    /**
     * The cast throws if the id is missing or its view is not a TextView, so the layout must
     * provide all three ids as TextViews.
     */
    private val View?.asTextView
        get() = this as TextView

    class ReceiptFactory(
        inflater: LayoutInflater,
        private val currency: String?,
        private val onItemClick: (Receipt) -> Unit
    ) : ViewHolderFactory(inflater) {

        /**
         * Every holder from this factory shares the factory's currency and click callback.
         */
        override fun createViewHolder(parent: ViewGroup): ViewHolder<out ListItem> {
            return ReceiptViewHolder(
                layoutInflater.inflate(R.layout.tanker_item_receipt, parent, false),
                currency,
                onItemClick
            )
        }
    }
}
