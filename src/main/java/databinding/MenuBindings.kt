/*
 * Holds the views of the menu screen and of the user info block. Only the user info binding
 * inflates itself; the menu binding takes views its caller already found.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ErrorView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_menu. */
class BankSdkScreenMenuBinding(
    private val rootView: ConstraintLayout,
    val errorView: ErrorView,
    val passportProgress: FrameLayout,
    val recycler: RecyclerView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}

/** The views of layout/bank_sdk_user_info_view, merged into its parent. */
class BankSdkUserInfoViewBinding(
    private val rootView: ViewGroup,
    val userAvatarImageView: ImageView,
    val userFullNameTextView: TextView,
    val userEmailTextView: TextView
) : ViewBinding {
    override fun getRoot(): ViewGroup = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): BankSdkUserInfoViewBinding {
            // With attachToParent true, inflate returns the parent itself, so the id lookups run
            // over the parent's whole tree and the root is taken as the child just added, the
            // parent's last one; with false, the returned view is the root. Either way that root
            // must be a ViewGroup for the cast.
            val root = inflater.inflate(R.layout.bank_sdk_user_info_view, parent, attachToParent)
            return BankSdkUserInfoViewBinding(
                (if (attachToParent) parent.getChildAt(parent.childCount - 1) else root) as ViewGroup,
                root.findViewById(R.id.userAvatarImageView),
                root.findViewById(R.id.userFullNameTextView),
                root.findViewById(R.id.userEmailTextView)
            )
        }
    }
}
