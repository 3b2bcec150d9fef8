/*
 * Holds, for each of four widget layouts, the root view and the child views a caller reads or
 * fills. Each class implements ViewBinding, so getRoot hands back the view the binding was built
 * around. The classes keep no state beyond these references and hold no logic. Whoever constructs
 * one passes views already found in the matching layout.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout

/** The views of a server widget (layout bank_sdk_widget_layout). */
class WidgetViewBinding(
    private val rootView: View,
    val button: TextView,
    val delimiter: View,
    val imageView: ImageView,
    val textsSwitcher: ViewSwitcher,
) : ViewBinding {
    /**
     * Returns the view given as rootView; the child views are only held here and are never looked
     * up.
     */
    override fun getRoot() = rootView
}

/** A widget's title and description (layout bank_sdk_item_widget_texts). */
class TextsBinding(private val rootView: View, val descView: TextView, val titleView: TextView) : ViewBinding {
    override fun getRoot() = rootView
}

/** A widget with a button (layout bank_sdk_widget_with_button_layout). */
class WidgetWithButtonBinding(
    root: View,
    val description: TextView,
    val icon: AppCompatImageView,
    val shimmerLayout: ShimmerFrameLayout,
    val title: TextView,
    val widget: ConstraintLayout,
    val button: BankButtonView,
) : ViewBinding {
    /**
     * The constructor's root is kept in a private field so getRoot can return it; root itself is
     * not a property.
     */
    private val rootView = root
    override fun getRoot() = rootView
}

/** A widget with a switch (layout bank_sdk_widget_with_switch_layout). */
class WidgetWithSwitchBinding(
    root: View,
    val description: TextView,
    val enableSwitch: SwitchCompat,
    val icon: AppCompatImageView,
    val shimmerLayout: ShimmerFrameLayout,
    val title: TextView,
    val widget: ConstraintLayout,
) : ViewBinding {
    /**
     * As in the button binding, the root is kept privately only for getRoot.
     */
    private val rootView = root
    override fun getRoot() = rootView
}
