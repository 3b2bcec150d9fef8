/*
 * Binds the QR subscriptions list screen, its header and item rows, and the QR resolving screen.
 * The list binding inflates detached, can add its root to the parent, and wraps its loading
 * placeholder in a lambda ViewBinding whose root is that placeholder view; the resolving binding
 * only inflates detached. The header and item bindings take views found by their caller.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_qr_subscriptions_list; [loadingState] is its loading placeholder. */
class BankSdkQrSubscriptionsListBinding private constructor(
    private val rootView: ConstraintLayout,
    val toolbar: ToolbarView,
    val subscriptionsList: RecyclerView,
    val emptyState: TextView,
    val loadingState: ViewBinding,
    val errorView: ErrorView,
    val agreeButton: Button,
    val subscriptionsSnackbar: SnackbarView
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * Lets Java callers invoke inflate as a static method.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BankSdkQrSubscriptionsListBinding {
            // Inflated with false so the returned view is the layout root itself, which the later
            // ConstraintLayout cast relies on.
            val root = inflater.inflate(R.layout.bank_sdk_qr_subscriptions_list, parent, false)
            // A null parent leaves the view unattached even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            // Looked up once, so the lambda below captures this view instead of searching on each
            // getRoot call.
            val loading = root.findViewById<View>(R.id.loadingState)
            // ViewBinding has a single method, so the lambda becomes a binding whose getRoot
            // returns the loading view.
            return BankSdkQrSubscriptionsListBinding(
                root as ConstraintLayout,
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.subscriptionsList),
                root.findViewById(R.id.emptyState),
                ViewBinding { loading },
                root.findViewById(R.id.errorView),
                root.findViewById(R.id.agreeButton),
                root.findViewById(R.id.subscriptionsSnackbar)
            )
        }
    }
}

/** The views of layout/bank_sdk_qr_subscriptions_list_header. */
class SubscriptionsHeaderBinding(
    private val rootView: ConstraintLayout,
    val headerDescription: TextView,
    val headerTitle: TextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}

/** The views of layout/bank_sdk_qr_subscription_item. */
class SubscriptionItemBinding(
    private val rootView: ShimmerFrameLayout,
    val merchantDescription: TextView,
    val merchantIcon: AppCompatImageView,
    val merchantName: TextView,
    val removeButton: AppCompatImageView
) : ViewBinding {
    override fun getRoot(): ShimmerFrameLayout = rootView
}

/** The views of layout/bank_sdk_screen_qr_resolving. */
class BankSdkScreenQrResolvingBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: ToolbarView,
    val progress: View,
    val errorTitle: TextView,
    val errorDescription: TextView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Never attaches; the parent, possibly null, only lends layout params, and the root must
         * be a LinearLayout.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): BankSdkScreenQrResolvingBinding {
            val root = inflater.inflate(R.layout.bank_sdk_screen_qr_resolving, parent, false) as LinearLayout
            return BankSdkScreenQrResolvingBinding(
                root, root.findViewById(R.id.toolbar), root.findViewById(R.id.progress),
                root.findViewById(R.id.errorTitle), root.findViewById(R.id.errorDescription)
            )
        }
    }
}
