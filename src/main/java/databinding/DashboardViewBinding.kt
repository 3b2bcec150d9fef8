/*
 * Holds the dashboard view's CoordinatorLayout root together with its app bar, collapsing toolbar,
 * toolbar and list. It has no factory, so the code that creates it supplies all five views.
 */
package databinding

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/** The views of layout/bank_sdk_dashboard_view. */
class DashboardViewBinding(
    private val rootView: CoordinatorLayout,
    val appBarLayout: AppBarLayout,
    val collapsingToolbar: CollapsingToolbarLayout,
    val dashboardViewToolbar: Toolbar,
    val recycler: RecyclerView,
) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = rootView
}
