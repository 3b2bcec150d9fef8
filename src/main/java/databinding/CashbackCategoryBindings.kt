/*
 * Binds the two row types of the cashback category list, a category item and a header. Each
 * inflate builds its layout without attaching it, adds it to parent only when asked and a parent
 * exists, and passes the child views it finds by id to a public constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_cashback_category_item. */
class CashbackItemBinding(
    private val rootView: ConstraintLayout,
    val cashbackItemImage: ImageView,
    val title: TextView,
    val percent: TextView,
    val checkbox: CheckBox,
    val infoIcon: ImageView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CashbackItemBinding {
            // The item's root must be a ConstraintLayout, or this cast throws ClassCastException.
            val root = inflater.inflate(R.layout.bank_sdk_cashback_category_item, parent, false) as ConstraintLayout
            if (attachToParent) parent?.addView(root)
            // cashbackItemImage and infoIcon are both ImageView, and title and percent are both
            // TextView, so the argument order must mirror the constructor.
            return CashbackItemBinding(
                root,
                root.findViewById(R.id.cashbackItemImage),
                root.findViewById(R.id.title),
                root.findViewById(R.id.percent),
                root.findViewById(R.id.checkbox),
                root.findViewById(R.id.infoIcon)
            )
        }
    }
}

/** The views of layout/bank_sdk_cashback_category_header. */
class HeaderBinding(
    private val rootView: ViewGroup,
    val cashbackTitle: TextView,
    val cashbackDescription: TextView
) : ViewBinding {
    override fun getRoot(): ViewGroup = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HeaderBinding {
            // The header is cast only to ViewGroup, so its root may be any container type.
            val root = inflater.inflate(R.layout.bank_sdk_cashback_category_header, parent, false) as ViewGroup
            if (attachToParent) parent?.addView(root)
            // Title and description are both TextView, so their positional order keeps them apart.
            return HeaderBinding(root, root.findViewById(R.id.cashbackTitle), root.findViewById(R.id.cashbackDescription))
        }
    }
}
