/*
 * Holds the cashback dashboard's views: a content container with title, subtitle, balance and item
 * list, plus an error view and a progress bar. It has no factory, so the creating code passes
 * every view in.
 */
package databinding

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ErrorView

/** The views of layout/bank_sdk_screen_cashback_dashboard. */
class CashbackDashboardBinding(
    private val rootView: FrameLayout,
    val content: LinearLayout,
    val title: TextView,
    val subtitle: TextView,
    val balance: TextView,
    val items: RecyclerView,
    val errorView: ErrorView,
    val progress: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
