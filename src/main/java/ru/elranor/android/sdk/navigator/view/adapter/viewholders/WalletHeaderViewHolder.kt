/*
 * Builds a static header row for the wallet list: everything is configured once in init, and bind
 * ignores its model. The init block sets the title from a string resource, hides the subtitle and
 * close image, shows the back image and back button, paints the header with getHeaderColor and
 * fixes its height. Factory inflates tanker_view_header without attaching it to the parent and
 * hands over the back callback, which the back button invokes on each tap.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import clicks.onClick
import colors.getHeaderColor
import items.WalletHeaderItem
import metrics.Dimens
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R

internal class WalletHeaderViewHolder(
    view: View,
    onBackClick: () -> Unit,
) : ListItemViewHolder<WalletHeaderItem>(view) {

    init {
        val title = view.findViewById<TextView>(R.id.tanker_title)
        title.setText(R.string.select_wallet)

        val subtitle = view.findViewById<TextView>(R.id.tanker_subtitle)
        subtitle.hide()

        val imageClose = view.findViewById<ImageView>(R.id.button_close_image)
        imageClose.hide()

        val imageBack = view.findViewById<AppCompatImageView>(R.id.image_back)
        imageBack.show()

        val buttonBack = view.findViewById<Button>(R.id.button_back)
        buttonBack.show()

        view.findViewById<ConstraintLayout>(R.id.tanker_header).setBackgroundColor(
            getHeaderColor(view.context)
        )

        // Replacing the layout params gives full width and a height of 65 scaled units truncated
        // to an integer, e.g. a scale of 2.5 gives 162 pixels; margins declared on the header in
        // the layout file are not carried into the new params.
        view.findViewById<ConstraintLayout>(R.id.tanker_header).layoutParams =
            ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (Dimens.scale * 65).toInt()
            )

        view.findViewById<Button>(R.id.button_back).onClick {
            onBackClick()
        }
    }

    /**
     * Left empty because the header shows the same content for every model, so a recycled holder
     * needs no rebinding.
     */
    override fun bind(model: WalletHeaderItem) {

    }

    class Factory(
        inflater: LayoutInflater,
        private val onBackClick: () -> Unit
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> {
            return WalletHeaderViewHolder(
                layoutInflater.inflate(R.layout.tanker_view_header, parent, false),
                onBackClick
            )
        }
    }

}
