/*
 * Binds the dashboard screen. The LinearLayout root holds a shimmer placeholder, a content
 * container with the balance and transactions list, and an error view. The private constructor
 * leaves inflate as the only entry point.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ErrorView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_dashboard. */
class DashboardScreenBinding private constructor(
    private val rootView: LinearLayout,
    val shimmer: View,
    val contentContainer: LinearLayout,
    val balance: TextView,
    val transactions: RecyclerView,
    val error: ErrorView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DashboardScreenBinding {
            val root = inflater.inflate(R.layout.bank_sdk_screen_dashboard, parent, false)
            if (attachToParent) parent?.addView(root)
            // The first argument's cast throws if the layout's root is not a LinearLayout.
            return DashboardScreenBinding(
                root as LinearLayout,
                root.findViewById(R.id.shimmer),
                root.findViewById(R.id.contentContainer),
                root.findViewById(R.id.balance),
                root.findViewById(R.id.transactions),
                root.findViewById(R.id.error)
            )
        }
    }
}
