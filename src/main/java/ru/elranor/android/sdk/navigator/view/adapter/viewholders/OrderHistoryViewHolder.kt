/*
 * Shows one HistoryItem as an order history row: title, sum, fuel type, a formatted date and a
 * logo loaded with Glide. The sum uses the primary text color for completed orders and the error
 * color otherwise. The logo placeholder is the wash image for car wash orders and the station
 * image for the rest. Two factories share this holder: OrderHistoryFactory inflates the order
 * layout and forwards a click callback, while TaxiFactory inflates a taxi layout and wires clicks
 * to a callback that does nothing. The click listener is set once and reads the model stored by
 * the latest bind.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import contextutils.getColorCompat as color
import contextutils.getDrawableCompat as drawable
import com.bumptech.glide.Glide
import placeholders.PlaceholderTransformation as ImagePlaceholder
import clicks.onClick as setClickListener
import ru.elranor.android.sdk.navigator.models.data.OrderKind
import ru.elranor.android.sdk.navigator.utils.DateFormatter
import ru.yandex.mobile.gasstations.R
import listitems.HistoryItem
import recycler.ListItem
import recycler.ViewHolder
import recycler.ViewHolderFactory

internal class OrderHistoryViewHolder(
    view: View,
    onItemClick: (HistoryItem) -> Unit
) : ViewHolder<HistoryItem>(view) {

    /**
     * Both colors resolve on first use, and every later bind reuses them.
     */
    private val completedTextColor by lazy {
        context.color(R.color.tanker_text_primary)
    }
    private val errorTextColor by lazy {
        context.color(R.color.tanker_errorTextColor)
    }
    /**
     * Both placeholders are built once per holder and reused on every bind.
     */
    private val placeholderImage = ImagePlaceholder(context, context.drawable(R.drawable.tanker_ic_station_placeholder))
    private val washImage = ImagePlaceholder(context, context.drawable(R.drawable.tanker_ic_wash))

    /**
     * Looked up once per holder, so both inflated layouts must contain all five ids; otherwise
     * construction fails.
     */
    private val titleTextView: TextView = view.findViewById(R.id.titleTv)
    private val sumTextView: TextView = view.findViewById(R.id.sumTv)
    private val fuelTypeTextView: TextView = view.findViewById(R.id.fuelTypeTv)
    private val subtitleTextView: TextView = view.findViewById(R.id.subtitleTv)
    private val logoImageView: ImageView = view.findViewById(R.id.logoIv)

    private var currentModel: HistoryItem? = null

    init {
        view.setClickListener {
            currentModel?.let { onItemClick(it) }
        }
    }

    override fun bind(model: HistoryItem) {
        currentModel = model
        titleTextView.text = model.title
        sumTextView.text = model.sum
        sumTextView.setTextColor( if (model.completed) completedTextColor else errorTextColor)
        fuelTypeTextView.text = model.fuelType
        subtitleTextView.text = DateFormatter.format(model.date)
        // Glide.with(logoImageView) ties the load to the view, so a new load into a recycled view
        // replaces the pending one, and the placeholder shows until the image arrives.
        Glide.with(logoImageView)
            .load(model.imageUrl)
            .placeholder(if (model.kind == OrderKind.CarWash) washImage else placeholderImage)
            .into(logoImageView)
    }

    class OrderHistoryFactory(
        inflater: LayoutInflater,
        private val onItemClick: (HistoryItem) -> Unit
    ) : ViewHolderFactory(inflater) {

        override fun createViewHolder(parent: ViewGroup): ViewHolder<out ListItem> {
            return OrderHistoryViewHolder(
                layoutInflater.inflate(R.layout.tanker_item_order_history, parent, false),
                onItemClick
            )
        }
    }

    class TaxiFactory(layoutInflater: LayoutInflater) : ViewHolderFactory(layoutInflater) {

        /**
         * Taxi rows still get a click listener, but it calls this empty callback.
         */
        private val onItemClick: (HistoryItem) -> Unit = {}

        override fun createViewHolder(parent: ViewGroup): ViewHolder<out ListItem> {
            return OrderHistoryViewHolder(
                layoutInflater.inflate(R.layout.tanker_item_taxi_order_history, parent, false),
                onItemClick
            )
        }
    }
}
