/*
 * Inflates a circular button layout into itself, checks that the required child views are present,
 * and wraps them in a binding. Callers then push a ButtonState through render, which fills the
 * optional top label, the title and the icon. It also uses the title as the view's content
 * description and dims the title and the icon when the state is disabled.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.setImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.CircleButtonBinding
import images.ImageModel
import ru.yandex.mobile.gasstations.R
import views.ViewSetup

class CircleButtonView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    private val binding: CircleButtonBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_circle_button, this)

        // Returning Nothing lets each elvis branch below type-check as the non-null view, and the
        // message names the missing ID by its resource name.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(resources.getResourceName(id)))

        val buttonTitle = ViewBindings.findChildViewById<AppCompatTextView>(this, R.id.buttonTitle)
            ?: missingView(R.id.buttonTitle)
        val circleButton = ViewBindings.findChildViewById<AppCompatImageView>(this, R.id.circleButton)
            ?: missingView(R.id.circleButton)
        // The Group and Guideline are only checked for presence; they are not kept in the binding.
        ViewBindings.findChildViewById<Group>(this, R.id.successState)
            ?: missingView(R.id.successState)
        val topTextLabel = ViewBindings.findChildViewById<AppCompatTextView>(this, R.id.topTextLabel)
            ?: missingView(R.id.topTextLabel)
        ViewBindings.findChildViewById<Guideline>(this, R.id.viewEdge)
            ?: missingView(R.id.viewEdge)
        binding = CircleButtonBinding(this, buttonTitle, circleButton, topTextLabel)
        ViewSetup.setUp(this)
    }

    fun render(state: ButtonState) {
        binding.topTextLabel.text =
            state.textLabelText?.toCharSequence(context = binding.topTextLabel.context)
        // Visibility follows nullity only, so a non-null but empty Text still shows the label.
        binding.topTextLabel.isVisible = state.textLabelText != null
        // Screen readers get the title text as the description of the whole button view.
        contentDescription =
            state.buttonTitle.toCharSequence(context = binding.root.context)
        binding.buttonTitle.text =
            state.buttonTitle.toCharSequence(context = binding.buttonTitle.context)
        binding.buttonTitle.alpha = if (state.enabled) 1F else 0.2F
        setImage(state.image, binding.circleButton)
        binding.circleButton.alpha = if (state.enabled) 1F else 0.2F
    }

    data class ButtonState(
        val id: String,
        val image: ImageModel,
        val buttonTitle: Text,
        val enabled: Boolean,
        val textLabelText: Text?,
        val backgroundColor: ColorModel =
            ColorModel.Attr(R.attr.bankColor_button_secondaryNormal),
        val textColor: ColorModel =
            ColorModel.Attr(R.attr.bankColor_textIcon_primary),
    ) {
        /**
         * The string starts with the "State(" prefix rather than the class name.
         */
        override fun toString(): String =
            "State(id=$id, image=$image, buttonTitle=$buttonTitle, enabled=$enabled, " +
                "textLabelText=$textLabelText, backgroundColor=$backgroundColor, textColor=$textColor)"
    }
}
