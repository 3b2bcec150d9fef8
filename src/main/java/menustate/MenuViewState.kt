package menustate

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.widgets.common.ErrorView
import menusections.MenuSection

/** What the menu shows: its rows, or the error with retry; the profile's progress while its link is made. */
data class MenuViewState(
    val errorState: ErrorView.State?,
    val showItemDecoration: Boolean,
    val items: List<Any>,
    val isPassportProgressVisible: Boolean
)

/** Sets the menu's sections apart from the header and the logout button. */
class MenuItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val items = (parent.adapter as? com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter<*>)?.items as? List<*>
        val item = items?.getOrNull(position)
        val previous = items?.getOrNull(position - 1)
        if (item is MenuSection && previous !is MenuSection || item !is MenuSection && previous is MenuSection) {
            outRect.top = (SPACING_DP * view.resources.displayMetrics.density).toInt()
        }
    }

    private companion object {
        const val SPACING_DP = 16
    }
}
