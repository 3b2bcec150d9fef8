/*
 * Lays out a vertical, centred column of image, title, description and a button group, and fills
 * it from a State in update. Each part is visible only while its State field is non-null. The last
 * State passed is kept in state. Click listeners are set apart from update, directly on the button
 * group's primary and secondary buttons.
 */
package com.yandex.bank.widgets.common.communication

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.loadImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonViewGroup
import images.ImageModel
import ru.yandex.mobile.gasstations.R

/**
 * A whole-screen message: an image, a title, a description and its buttons, as its [State] says.
 */
class CommunicationFullScreenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    data class State(
        val type: Type,
        val title: Text? = null,
        val description: Text? = null,
        val image: ImageModel? = null,
        @ColorInt val backgroundColor: Int? = null,
        val buttonsState: BankButtonViewGroup.State? = null
    ) {
        /**
         * update never reads type, so adding a value changes nothing in how the view draws.
         */
        enum class Type { DESCRIPTION }
    }

    /**
     * Null until the first update; only update writes it.
     */
    var state: State? = null
        private set

    private val image = ImageView(context).apply { id = R.id.bank_sdk_communication_image }

    private val title = TextView(context).apply {
        id = R.id.bank_sdk_communication_title
        gravity = Gravity.CENTER
        textSize = 22f
    }

    private val description = TextView(context).apply {
        id = R.id.bank_sdk_communication_description
        gravity = Gravity.CENTER
    }

    private val buttons = BankButtonViewGroup(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // The order of these calls fixes the top-to-bottom order: image, title, description,
        // buttons.
        addView(image, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(description, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(buttons, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Text fields are cleared and hidden when null. A null image only hides the view and keeps
     * whatever it last loaded.
     */
    fun update(state: State) {
        this.state = state
        image.isVisible = state.image != null
        state.image?.let { loadImage(it, image) }
        title.isVisible = state.title != null
        title.text = state.title?.toCharSequence(context)
        description.isVisible = state.description != null
        description.text = state.description?.toCharSequence(context)
        // A null colour leaves the background set by an earlier update in place, unlike the other
        // fields.
        state.backgroundColor?.let(::setBackgroundColor)
        buttons.isVisible = state.buttonsState != null
        // The button group is rendered only when a state is given; otherwise it keeps its last
        // render but is hidden.
        state.buttonsState?.let(buttons::render)
    }

    fun setPrimaryButtonOnClickListener(listener: () -> Unit) {
        buttons.primaryButton.setOnClickListener { listener() }
    }

    fun setSecondaryButtonClickListener(listener: () -> Unit) {
        buttons.secondaryButton.setOnClickListener { listener() }
    }
}
