/*
 * Binds the pin creation screen. The screen binding nests two pin-dots bindings, a number keyboard
 * and a ViewSwitcher, a view that shows one of its children at a time. It has no factory of its
 * own; IncludePinDotsBinding.bind wraps an included dots layout.
 */
package databinding

import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_pin_creation. */
class FragmentPinCreationBinding(
    private val rootView: ConstraintLayout,
    val dotsFirst: IncludePinDotsBinding,
    val dotsSecond: IncludePinDotsBinding,
    val keyboard: NumberKeyboardView,
    val switcherDots: ViewSwitcher
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}

/** The views of layout/bank_sdk_include_pin_dots. */
class IncludePinDotsBinding(private val rootView: View, val dots: View, val textPinDescription: TextView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Takes any View as root, with no cast, and looks up dots and textPinDescription inside
         * that root. Two includes therefore need two bind calls on their own roots to keep
         * dotsFirst and dotsSecond separate.
         */
        fun bind(view: View) = IncludePinDotsBinding(
            view,
            view.findViewById(R.id.dots),
            view.findViewById(R.id.textPinDescription)
        )
    }
}
