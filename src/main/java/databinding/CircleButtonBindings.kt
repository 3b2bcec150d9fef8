package databinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.CircleButtonView

/** The views of layout/bank_sdk_circle_button inside its [CircleButtonView]. */
class CircleButtonBinding(
    private val rootView: CircleButtonView,
    val buttonTitle: AppCompatTextView,
    val circleButton: AppCompatImageView,
    val topTextLabel: AppCompatTextView,
) : ViewBinding {
    override fun getRoot() = rootView
}

/** The row of layout/bank_sdk_circle_button_item: one circle button. */
class CircleButtonItemViewHolder(val view: CircleButtonView) : ViewBinding {
    override fun getRoot() = view
}
