package viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.models.data.StationFeedback
import ru.yandex.mobile.gasstations.R
import java.text.DateFormat

/** A station review as a row: the station card's short list (type 57) or the full list (type 26). */
data class FeedbackItem(val message: StationFeedback.Message, override val type: Int) : ListItem

/** A review row's placeholder while the reviews load. */
data class FeedbackLoadingItem(override val type: Int = 27) : ListItem {
    override fun areItemsTheSame(otherViewHolderModel: ListItem): Boolean = false
}

/** Draws a review: author, stars, date, fuel and text. */
class FeedbackDelegate(view: View) : BaseViewHolder<FeedbackItem>(view) {

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            FeedbackDelegate(layoutInflater.inflate(R.layout.tanker_item_feedback, parent, false))
    }

    override fun bind(model: FeedbackItem) {
        val message = model.message
        itemView.findViewById<TextView>(R.id.feedbackUserTv).text = message.userName.orEmpty()
        itemView.findViewById<TextView>(R.id.feedbackRateTv).text = "★".repeat(message.rate ?: 0)
        itemView.findViewById<TextView>(R.id.feedbackDateTv).text =
            listOfNotNull(message.date?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) }, message.fuel)
                .joinToString(", ")
        itemView.findViewById<TextView>(R.id.feedbackMessageTv).text = message.message.orEmpty()
    }
}

/** The full review list's row maker. */
object TaskExecutor {
    class Builder(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            FeedbackDelegate(layoutInflater.inflate(R.layout.tanker_item_feedback, parent, false))
    }
}

/** A list's "could not load" row with a retry button. */
class ErrorViewHolder(view: View, onRetry: () -> Unit) : BaseViewHolder<ListItem>(view) {

    init {
        itemView.findViewById<View>(R.id.retryBtn).setOnClickListener { onRetry() }
    }

    class ErrorBuilder(inflater: LayoutInflater, private val onRetry: () -> Unit) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            ErrorViewHolder(layoutInflater.inflate(R.layout.tanker_item_list_error, parent, false), onRetry)
    }

    override fun bind(model: ListItem) {
        (model as? listitems.ErrorState)?.message?.let { itemView.findViewById<TextView>(R.id.errorTv).text = it }
    }
}
