/*
 * Holds the savings dashboard's views under one root FrameLayout, all passed in by the caller.
 * Besides the dashboard layout, error view and shimmer, it carries the savings title and
 * description, the balance as a ticker view inside a spoiler frame field, the description's
 * balance as a spoiler text view, and a toolbar icon.
 */
package databinding

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.design.spoiler.SpoilerFrameLayout
import com.yandex.bank.core.design.spoiler.SpoilerTextView
import com.yandex.bank.feature.savings.internal.views.SavingsAccountTickerView
import com.yandex.bank.widgets.common.DashboardDrawableTextView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.dashboard.DashboardViewLayout
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout

/** The views of layout/bank_sdk_savings_dashboard_fragment. */
class SavingsDashboardBinding(
    private val rootView: FrameLayout,
    val dashboardView: DashboardViewLayout,
    val errorView: ErrorView,
    val savingsBalanceView: SavingsAccountTickerView,
    val savingsDescription: AppCompatTextView,
    val savingsDescriptionBalance: SpoilerTextView,
    val savingsTitle: DashboardDrawableTextView,
    val shimmer: ShimmerFrameLayout,
    val spoilerSavingsBalanceView: SpoilerFrameLayout,
    val toolbarIconSupport: AppCompatImageView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
