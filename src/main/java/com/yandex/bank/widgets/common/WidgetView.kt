/*
 * Shows a rounded card widget with a title and optional description, a button, a delimiter and an
 * image or icon, all taken from an immutable State. The view inflates its layout, looks up its
 * children and loads the text swap animations once during construction. setState compares each new
 * State with the last one: the first State is bound at once, and later changed States are bound by
 * bindState, which fades the colors. The new texts are written into the hidden half of a
 * ViewSwitcher and then slid in. Clicks are forwarded as the State's action string to the listener
 * given to setOnActionListener.
 */
package com.yandex.bank.widgets.common

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import bindingutils.context
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.bindImageModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.WidgetViewBinding
import images.ImageModel

import ru.yandex.mobile.gasstations.R

internal class WidgetView(
    context: Context,
    attrSet: AttributeSet?,
) : CardView(context, attrSet, 0) {

    /**
     * Inflation must run before the binding initializer below, since Kotlin runs initializers and
     * init blocks in declaration order; otherwise requireChild would find no children and throw.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_widget_layout, this)
    }

    /**
     * The barrier and both TextsHolder children are only checked for presence. A missing child
     * fails construction with the resource name in the message.
     */
    private val binding = run {
        requireChild<Barrier>(com.yandex.passport.R.id.barrier)
        val button = requireChild<TextView>(com.yandex.passport.R.id.button)
        val delimiter = requireChild<View>(R.id.delimiter)
        val imageView = requireChild<ImageView>(R.id.image_view)
        requireChild<TextsHolder>(R.id.texts_first)
        requireChild<TextsHolder>(R.id.texts_second)
        val textsSwitcher = requireChild<ViewSwitcher>(R.id.texts_switcher)
        WidgetViewBinding(this, button, delimiter, imageView, textsSwitcher)
    }

    private var currentState: State? = null

    /**
     * A missing view throws NullPointerException; a view of the wrong type fails the reified cast
     * with ClassCastException.
     */
    private inline fun <reified T : View> requireChild(id: Int): T =
        (findViewById<View>(id) as T?)
            ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")

    /**
     * This is read at click time, so a listener set after binding still receives clicks.
     */
    private var onActionListener: ((action: String) -> Unit)? = null

    private val imageSize: Int = resources.getDimensionPixelSize(R.dimen.bank_sdk_widget_view_image_size)
    private val iconSize: Int = resources.getDimensionPixelSize(R.dimen.bank_sdk_widget_view_icon_size)
    private val margin: Int = resources.getDimensionPixelSize(R.dimen.bank_sdk_widget_view_margin)
    private val iconMarginLeft: Int = resources.getDimensionPixelSize(R.dimen.bank_sdk_widget_view_icon_margin_left)

    /**
     * The text switcher animates only on showNext, which setState calls for changed states.
     */
    init {
        cardElevation = 0f
        radius = context.resources.getDimension(R.dimen.bank_sdk_widget_view_corner_radius)

        binding.textsSwitcher.inAnimation =
            AnimationUtils.loadAnimation(context, R.anim.bank_sdk_fade_in_slide_in_top)
        binding.textsSwitcher.outAnimation =
            AnimationUtils.loadAnimation(context, R.anim.bank_sdk_fade_out_slide_out_bottom)

    }

    /**
     * Writes into the visible holder without animation. It is only used for the first bind after a
     * null state.
     */
    private fun setTexts(state: State) {
        val titleText = state.title.toCharSequence(context).toString()
        val titleColor = state.titleTextColor.resolveColor(context)
        val description = state.description?.toCharSequence(context)?.toString()
        val descriptionColor = state.descriptionTextColor?.resolveColor(context)

        val currentTexts = binding.textsSwitcher.currentView as TextsHolder
        currentTexts.setTexts(titleText, titleColor, description, descriptionColor)
    }

    /**
     * A state counts as complete only when all five button-related fields are non-null; this
     * decides whether the delimiter and button are visible.
     */
    fun isComplete(state: State) =
        (state.action !== null) &&
        (state.buttonText !== null) &&
        (state.delimiterColor !== null) &&
        (state.buttonTextColor !== null) &&
        (state.buttonBackgroundColor !== null)

    /**
     * States are compared with data class equality, so an equal state is a no-op. A null state
     * only clears currentState, and the next non-null state takes the reset path below.
     */
    fun setState(newState: State?) {
        if (newState !== null) {
            val previousState = currentState

            if (previousState !== null) {
                if (newState != previousState) {
                    bindState(newState, currentState)


                    val titleText = newState.title.toCharSequence(context).toString()
                    val titleColor = newState.titleTextColor.resolveColor(context)
                    val description = newState.description?.toCharSequence(context)?.toString()
                    val descriptionColor = newState.descriptionTextColor?.resolveColor(context)

                    // The new texts go into the hidden holder, so the outgoing texts stay on
                    // screen while the out animation plays.
                    val newTexts = binding.textsSwitcher.nextView as TextsHolder
                    newTexts.setTexts(titleText, titleColor, description, descriptionColor)

                    binding.textsSwitcher.showNext()
                }
            } else {
                // Both holders are emptied so a view reused after a null state shows nothing
                // stale, including the hidden one.
                val currentTexts = binding.textsSwitcher.currentView as TextsHolder
                currentTexts.setTexts(null, null, null, null)
                val newTexts = binding.textsSwitcher.nextView as TextsHolder
                newTexts.setTexts(null, null, null, null)
                binding.delimiter.setBackgroundColor(Color.TRANSPARENT)
                binding.button.text = ""
                binding.button.setTextColor(Color.TRANSPARENT)
                binding.button.setBackgroundColor(Color.TRANSPARENT)
                binding.imageView.setImageDrawable(null)

                // no animation! just set everything.
                // texts are already empty, so just set real ones
                bindState(newState, currentState)
                setTexts(newState)
            }
        }

        // This is assigned after binding, so bindState above still receives the previous state as
        // its fade origin.
        this.currentState = newState
    }

    /**
     * When the new color is null, the view's current ColorDrawable color is kept, or transparent
     * if the background is not a ColorDrawable. For example, a button that was red and gets a null
     * color fades from the old red to its present background.
     */
    fun animateBackgroundColor(view: View, color: Int?, fromColor: Int?) {
        val toColor = color ?: (view.background as? ColorDrawable)?.color ?: Color.TRANSPARENT

        // With no previous color, as on a first bind, the target is applied immediately without a
        // 300 ms fade.
        if (fromColor != null) {
            ValueAnimator.ofObject(
                ArgbEvaluator(),
                fromColor,
                toColor
            ).apply {
                duration = 300
                addUpdateListener { view.setBackgroundColor(it.animatedValue as Int) }

               start()
            }
        } else {
            view.setBackgroundColor(toColor)
        }

    }


    /**
     * Returns whatever bindImageModel returns, or Unit when there is no image; setState ignores
     * the result.
     */
    fun bindState(state: State, currentState: State?): Any {
        val themeContext = binding.context
        // The listener captures this state, so each bind replaces the click target with the newest
        // action.
        binding.root.setOnClickListener(StateClickListener(state, this))

        state.delimiterColor?.let {
            binding.delimiter.setBackgroundColor(it.resolveColor(themeContext))
        }
        binding.delimiter.isVisible = isComplete(state)

        binding.button.text = state.buttonText?.toCharSequence(themeContext)
        state.buttonTextColor?.let {
            binding.button.setTextColor(it.resolveColor(themeContext))
        }

        // The root fades from the previous state's background to the new one.
        run {
            val toColor = state.backgroundColor.resolveColor(themeContext)
            val fromColor = currentState?.backgroundColor?.resolveColor(themeContext)

            animateBackgroundColor(
                view = binding.root,
                fromColor = fromColor,
                color = toColor
            )
        }

        // A null button background keeps the button's current color, as described in
        // animateBackgroundColor.
        run {
            val toColor = state.buttonBackgroundColor?.resolveColor(themeContext)
            val fromColor = currentState?.buttonBackgroundColor?.resolveColor(themeContext)

            animateBackgroundColor(
                view = binding.button,
                fromColor = fromColor,
                color = toColor
            )
        }

        binding.button.isVisible = isComplete(state)

        val image = state.image
        val icon = state.icon

        // If both image and icon are set, the image wins.
        return when {
            // The image gets the full image size with no margins, and a vertical bias of 1 pushes
            // it to the bottom of its vertical constraints.
            image != null -> {
                val params = binding.imageView.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                params.width = imageSize
                params.height = imageSize
                params.verticalBias = 1f
                binding.imageView.layoutParams = params
                binding.imageView.isVisible = true

                image.bindImageModel(binding.imageView)
            }
            // The icon gets the smaller icon size, margins on all sides with its own left margin,
            // and is centered vertically.
            icon != null -> {
                val params = binding.imageView.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(iconMarginLeft, margin, margin, margin)
                params.width = iconSize
                params.height = iconSize
                params.verticalBias = 0.5f
                binding.imageView.layoutParams = params
                binding.imageView.isVisible = true

                icon.bindImageModel(binding.imageView)
            }
            else -> {
                binding.imageView.isVisible = false
                Unit
            }
        }
    }

    private class StateClickListener(
        private val state: State,
        private val view: WidgetView
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A state without an action makes the click do nothing.
            val action = state.action ?: return
            view.onActionListener?.invoke(action)
        }
    }

    /**
     * Every field, type included, takes part in equality, so a change in any one of them triggers
     * a rebind and a text swap in setState.
     */
    data class State(
        val title: Text,
        val description: Text?,
        val buttonText: Text?,
        val image: ImageModel?,
        val icon: ImageModel?,

        val backgroundColor: ColorModel,
        val titleTextColor: ColorModel,
        val descriptionTextColor: ColorModel?,
        val delimiterColor: ColorModel?,
        val buttonTextColor: ColorModel?,
        val buttonBackgroundColor: ColorModel?,

        val action: String?,
        val type: Type
    ) {
        enum class Type{
            LIMIT,
            INFO
        }
    }

    /**
     * Routes plain background color calls, including the fades from animateBackgroundColor, to the
     * card's background color instead of replacing its background drawable.
     */
    override fun setBackgroundColor(color: Int) {
        setCardBackgroundColor(color)
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    fun setOnActionListener(actionListener: (String) -> Unit) {
        this.onActionListener = actionListener
    }

    companion object {
        @JvmField
        val DEFAULT_FLAGS = 0
    }
}
