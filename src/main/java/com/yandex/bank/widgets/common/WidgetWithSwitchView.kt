/*
 * Shows a flat rounded card with a title, description, icon, loading shimmer and an on/off switch,
 * redrawn from a State on each render call. Switch changes reach the listener only when they do
 * not come from render: render raises ignoreCheckChange around its own isChecked assignment, and
 * the check-change callback skips the listener while the flag is up. The switch accepts input only
 * when the State is enabled and not loading. The listener is read at change time, so it can be set
 * or replaced at any point.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import bindingutils.BindingUtils
import colors.SwitchColorModel
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.bindImageModel
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.core.utils.ext.view.bindTextColor
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import databinding.WidgetWithSwitchBinding
import images.ImageModel
import ru.yandex.mobile.gasstations.R
import viewutils.ViewFinder

class WidgetWithSwitchView(
    context: Context,
    attrs: AttributeSet?
) : CardView(context, attrs, 0) {

    /**
     * Receives the new checked value; while null, changes are dropped.
     */
    private var listener: ((Boolean) -> Unit)? = null
    /**
     * True only during render's isChecked assignment, whose check-change callback runs
     * synchronously and must not reach the listener.
     */
    private var ignoreCheckChange = false

    private val binding: WidgetWithSwitchBinding

    init {
        // Inflates with this card as the parent so requireView can find the children.
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_widget_widget_with_switch_layout, this)

        // Finds an inflated child view or fails naming the missing id
        @Suppress("UNCHECKED_CAST")
        fun <T : View> requireView(id: Int): T =
            ViewFinder.findChildViewById(this, id) as T?
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

        // A missing view throws during construction, naming the missing id.
        val description: TextView = requireView(R.id.description)
        val enableSwitch: SwitchCompat = requireView(R.id.enableSwitch)
        val icon: AppCompatImageView = requireView(com.yandex.passport.R.id.icon)
        val shimmerLayout: ShimmerFrameLayout = requireView(R.id.shimmerLayout)
        val title: TextView = requireView(com.yandex.passport.R.id.title)
        val widget: ConstraintLayout = requireView(R.id.widget)
        binding = WidgetWithSwitchBinding(
            root = this,
            description = description,
            enableSwitch = enableSwitch,
            icon = icon,
            shimmerLayout = shimmerLayout,
            title = title,
            widget = widget
        )
        cardElevation = 0f
        radius = context.resources.getDimension(R.dimen.bank_sdk_widget_view_corner_radius)
        // Fires for both user toggles and render's own assignment; ignoreCheckChange tells them
        // apart.
        binding.enableSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (ignoreCheckChange.not()) {
                listener?.invoke(isChecked)
            }
        }
    }

    /**
     * Sets every visual field on each call; the switch state is applied without notifying the
     * listener.
     */
    fun render(state: State) {
        setCardBackgroundColor(state.backgroundColor.resolveColor(BindingUtils.getContext(binding)))
        if (state.loading) {
            binding.shimmerLayout.start()
        } else {
            binding.shimmerLayout.stop()
        }
        binding.title.bindText(state.title)
        binding.title.bindTextColor(state.titleTextColor)
        binding.description.bindText(state.description)
        binding.description.bindTextColor(state.descriptionTextColor)
        // A null image skips the call, so the icon keeps whatever was bound before.
        state.image?.bindImageModel(binding.icon)
        // Example: the switch is off and state.checked is true; setting isChecked fires the
        // callback with true, the flag is up, so the listener is not called, and lowering it
        // afterwards lets later user taps through.
        ignoreCheckChange = true
        binding.enableSwitch.isChecked = state.checked
        ignoreCheckChange = false
        // Example: loading true with enabled true still disables the switch.
        binding.enableSwitch.isEnabled = state.loading.not() && state.enabled
        // Track tint is resolved again on every render from the State's switch colour model.
        binding.enableSwitch.trackTintList = state.switchColor.resolveColorStateList(BindingUtils.getContext(binding))
    }

    fun setListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    /**
     * checked drives the switch without a listener call; enabled is combined with loading in
     * render.
     */
    data class State(
        val title: Text,
        val description: Text,
        val image: ImageModel?,
        val checked: Boolean,
        val loading: Boolean,
        val backgroundColor: ColorModel,
        val titleTextColor: ColorModel,
        val descriptionTextColor: ColorModel,
        val switchColor: SwitchColorModel,
        val enabled: Boolean
    )
}
