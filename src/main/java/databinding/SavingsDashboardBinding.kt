package databinding

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout

/** The views of layout/bank_sdk_savings_dashboard_fragment. */
class SavingsDashboardBinding(
    private val rootView: FrameLayout,
    val dashboardView: LinearLayout,
    val errorView: ErrorView,
    val savingsBalanceView: TextView,
    val savingsDescription: TextView,
    val savingsTitle: TextView,
    val shimmer: ShimmerFrameLayout,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
