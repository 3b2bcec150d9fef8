/*
 * Shows a flat rounded card with a title, description, icon, loading shimmer and a button, all
 * redrawn from one immutable State on each render call. The init block inflates the layout, finds
 * every required child and builds the binding that render uses. The click handler is attached once
 * and reads a stored callback at click time, so setListener can be called before or after render
 * and can swap the callback. The button's layout colours are captured once so a State with null
 * button colours restores them after an earlier override.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import bindingutils.BindingUtils
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.loadImageInto
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.core.utils.ext.view.bindTextColor
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import databinding.WidgetWithButtonBinding
import images.ImageModel
import ru.yandex.mobile.gasstations.R
import viewutils.ViewFinder

class WidgetWithButtonView(
    context: Context,
    attrs: AttributeSet?
) : CardView(context, attrs, 0) {

    /**
     * Assigned once in init after every required child is found; all later view access in render
     * goes through it.
     */
    private val binding: WidgetWithButtonBinding

    /**
     * Null until setListener is called, and clicks before then do nothing.
     */
    private var listener: (() -> Unit)? = null

    /** The button's own colours from the layout, which a null colour in [State] restores. */
    private val buttonTextColors: android.content.res.ColorStateList
    /**
     * May be null if the layout gives the button no background; assigning it back then also
     * removes a colour set by an earlier render.
     */
    private val buttonBackground: android.graphics.drawable.Drawable?

    init {
        // Inflates with this card as the parent, so requireView can find the layout's views as its
        // children.
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_widget_with_button_layout, this)

        // Finds an inflated child view or fails naming the missing id
        @Suppress("UNCHECKED_CAST")
        fun <T : View> requireView(id: Int): T =
            ViewFinder.findChildViewById(this, id) as T?
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

        // Ids come from two R classes; a missing view throws while the card is being built, not at
        // the first render.
        val description: TextView = requireView(R.id.description)
        val icon: AppCompatImageView = requireView(com.yandex.passport.R.id.icon)
        val shimmerLayout: ShimmerFrameLayout = requireView(R.id.shimmerLayout)
        val title: TextView = requireView(com.yandex.passport.R.id.title)
        val widget: ConstraintLayout = requireView(R.id.widget)
        val button: BankButtonView = requireView(R.id.widgetWithButtonButton)
        binding = WidgetWithButtonBinding(
            root = this,
            description = description,
            icon = icon,
            shimmerLayout = shimmerLayout,
            title = title,
            widget = widget,
            button = button
        )
        // Set after inflation and before any render.
        cardElevation = 0f
        radius = context.resources.getDimension(R.dimen.bank_sdk_widget_view_corner_radius)
        binding.button.setOnClickListener { listener?.invoke() }
        // Read before any render runs, so these are the layout's values and not a colour applied
        // by a State.
        buttonTextColors = binding.button.textColors
        buttonBackground = binding.button.background
    }

    /**
     * Applies every field on each call, so a new State fully replaces the previous look; the
     * shimmer runs only while loading is true.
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
        // A null button text shows an empty label; a null colour restores the layout's own.
        binding.button.render { BankButtonView.State.Default(state.buttonText ?: Text.Empty.EMPTY) }
        // Example: rendering with a colour and then with null gives the button its captured layout
        // colours again, not the first State's colour.
        state.buttonTextColor?.let { binding.button.setTextColor(it.resolveColor(context)) } ?: binding.button.setTextColor(buttonTextColors)
        state.buttonBackgroundColor?.let { binding.button.setBackgroundColor(it.resolveColor(context)) } ?: run { binding.button.background = buttonBackground }
        // A null image clears the previous one.
        loadImageInto(state.image, binding.icon)
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    /**
     * image and the three button fields are nullable and select the fallback paths in render; all
     * other fields must be given.
     */
    data class State(
        val title: Text,
        val description: Text,
        val image: ImageModel?,
        val loading: Boolean,
        val backgroundColor: ColorModel,
        val titleTextColor: ColorModel,
        val descriptionTextColor: ColorModel,
        val buttonBackgroundColor: ColorModel?,
        val buttonTextColor: ColorModel?,
        val buttonText: Text?
    )
}
