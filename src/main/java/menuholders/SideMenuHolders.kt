/*
 * Builds the side menu's title, divider and spacer rows in code: each holder's Factory makes a
 * full-width view, which bind then fills or leaves as it is.
 */
package menuholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import menuitems.MenuProfile
import metrics.Dimens
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** The side menu's signed-in user: name (or login) and e-mail. */
class SideMenuTitleViewHolder(view: TextView) : BaseViewHolder<ListItem>(view) {
    override fun bind(model: ListItem) {
        // The cast means only MenuProfile rows may reach this holder; a blank or null full name
        // falls back to the login, and a null e-mail drops its line.
        val profile = (model as MenuProfile).profile
        (itemView as TextView).text = listOfNotNull(profile.fullName?.takeIf { it.isNotBlank() } ?: profile.login, profile.email)
            .joinToString("\n")
    }

    class Factory(layoutInflater: LayoutInflater) : ViewHolderFactory(layoutInflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
            SideMenuTitleViewHolder(TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setTextAppearance(R.style.TextAppearance_AppCompat_Title)
                val padding = Dimens.dp(20)
                // Padding is 20 dp on the top and sides and half that, 10 dp, at the bottom.
                setPadding(padding, padding, padding, padding / 2)
            })
    }
}

/** A line between the side menu's groups. */
class SideMenuDividerViewHolder(view: View) : BaseViewHolder<ListItem>(view) {
    /**
     * Dividers and spacers carry no data, so binding does nothing.
     */
    override fun bind(model: ListItem) = Unit

    class Factory(layoutInflater: LayoutInflater) : ViewHolderFactory(layoutInflater) {
        /**
         * A 1 dp row painted in the divider colour.
         */
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
            SideMenuDividerViewHolder(plainRow(parent, Dimens.dp(1)).apply { setBackgroundResource(R.color.tanker_divider) })
    }
}

/** An empty row of a menu row's height, shown while the menu is not known yet. */
class SideMenuSpaceViewHolder(view: View) : BaseViewHolder<ListItem>(view) {
    override fun bind(model: ListItem) = Unit

    class Factory(layoutInflater: LayoutInflater) : ViewHolderFactory(layoutInflater) {
        /**
         * 48 dp, a menu row's height, so the placeholder holds an entry's space in the layout.
         */
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
            SideMenuSpaceViewHolder(plainRow(parent, Dimens.dp(48)))
    }
}

/**
 * A blank full-width view of the given height in px, the unit layout parameters take.
 */
private fun plainRow(parent: ViewGroup, height: Int) = View(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
}
