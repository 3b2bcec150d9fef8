/*
 * Holds direct references to the main bank screen's views so callers skip repeated lookups. The
 * companion inflate builds the layout under a FrameLayout root and attaches it only on request. It
 * then looks up each child by id and hands the results to the constructor by position, so the
 * order of lookups must match the order of the constructor's parameters. The binding keeps no
 * other state.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.yandex.bank.feature.main.internal.widgets.ProductsLayout
import com.yandex.bank.feature.main.internal.widgets.UserCardsButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import com.yandex.bank.widgets.common.swiperefresh.CustomSwipeRefreshLayout
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_main. */
internal class BankSdkScreenMainBinding(
    private val rootView: FrameLayout,
    val refreshLayout: CustomSwipeRefreshLayout,
    val mainAppBarLayout: AppBarLayout,
    val collapsingToolbar: CollapsingToolbarLayout,
    val mainToolbar: View,
    val userAvatar: ImageView,
    val bankLogo: ImageView,
    val toolbarUserCardsButton: UserCardsButtonView,
    val toolbarIconQr: ImageView,
    val toolbarIconSupport: ImageView,
    val appbarCardMarginPlaceHolder: View,
    val productsViewStub: View,
    val recycler: RecyclerView,
    val productsGradient: View,
    val products: ProductsLayout,
    val shimmerSkeleton: ShimmerFrameLayout,
    val productsSkeleton: View,
    val recyclerSkeleton: View,
    val errorView: ErrorView,
    val snackbar: SnackbarView,
) : ViewBinding {
    /**
     * Narrows ViewBinding's plain View return to FrameLayout, so callers can use frame-specific
     * methods without a cast.
     */
    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * parent may be null. The view is then built with no parent and attachToParent has no
         * effect, because the safe call skips addView.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BankSdkScreenMainBinding {
            // Passing false as attachToRoot makes the inflater return the layout's own root, which
            // the cast below needs; with true it would return parent instead. A non-null parent
            // still supplies the layout params.
            val view = inflater.inflate(R.layout.bank_sdk_screen_main, parent, false)
            if (attachToParent) parent?.addView(view)
            // Arguments are positional. userAvatar and bankLogo are both ImageView, for example,
            // so swapping their ids would still compile but bind the wrong view. The first
            // argument's cast throws ClassCastException if the layout's root is not a FrameLayout.
            return BankSdkScreenMainBinding(
                view as FrameLayout,
                view.findViewById(R.id.refreshLayout),
                view.findViewById(R.id.mainAppBarLayout),
                view.findViewById(R.id.collapsingToolbar),
                view.findViewById(R.id.mainToolbar),
                view.findViewById(R.id.userAvatar),
                view.findViewById(R.id.bankLogo),
                view.findViewById(R.id.toolbarUserCardsButton),
                view.findViewById(R.id.toolbarIconQr),
                view.findViewById(R.id.toolbarIconSupport),
                view.findViewById(R.id.appbarCardMarginPlaceHolder),
                view.findViewById(R.id.productsViewStub),
                view.findViewById(R.id.recycler),
                view.findViewById(R.id.productsGradient),
                view.findViewById(R.id.products),
                view.findViewById(R.id.shimmerSkeleton),
                view.findViewById(R.id.productsSkeleton),
                view.findViewById(R.id.recyclerSkeleton),
                view.findViewById(R.id.errorView),
                view.findViewById(R.id.snackbar),
            )
        }
    }
}
