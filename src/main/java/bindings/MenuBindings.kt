/*
 * Four ViewBinding classes, one per menu row kind: logout, loading, user info and a menu item.
 * Each one receives its views through the constructor and does no inflating or lookup of its own.
 */
package bindings

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.sdk.screens.menu.presentation.view.UserInfoView
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.SkeletonView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout

/** The views of layout/bank_sdk_item_menu_logout. */
class ItemMenuLogoutBinding(private val rootView: FrameLayout, val buttonLogout: BankButtonView) : ViewBinding {
    /**
     * Narrows the root to FrameLayout.
     */
    override fun getRoot(): FrameLayout = rootView
}

/** The views of layout/bank_sdk_item_menu_loading. */
class ItemMenuLoadingBinding(
    private val rootView: ShimmerFrameLayout,
    val icon: SkeletonView,
    val title: SkeletonView,
    val trailingIcon: AppCompatImageView,
    @Suppress("unused") private val flags: Int
) : ViewBinding {
    /**
     * Returns the root typed as ShimmerFrameLayout, so callers can use it without a cast.
     */
    override fun getRoot(): ShimmerFrameLayout = rootView
}

/** The views of layout/bank_sdk_item_menu_user_info. */
internal class MenuUserInfoItemBinding(private val rootView: UserInfoView, val userInfo: UserInfoView) : ViewBinding {
    /**
     * The root and userInfo are both typed UserInfoView, so this row's root is itself a
     * UserInfoView rather than a container.
     */
    override fun getRoot(): UserInfoView = rootView
}

/** The views of layout/bank_sdk_item_menu. */
class MenuItemBinding(
    private val rootView: ConstraintLayout,
    val container: ConstraintLayout,
    val leadingIcon: ImageView,
    val name: TextView,
    val trailingIcon: ImageView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
