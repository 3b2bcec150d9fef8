/*
 * Builds and shows a bubble tooltip anchored to a view. A Builder collects text, colours,
 * placement and behaviour flags, turning Text values into strings with its context. build passes
 * these values into a Tooltip, which keeps them in one TooltipPopupBubble. show inflates the
 * bubble layout and styles its views from that bubble, starts a fade and slide animation,
 * registers listeners on the content and the anchor, and opens a BubblePopupWindow over the
 * anchor's window. It stores that window and the listeners back on the bubble, which is the state
 * that dismiss and hide later act through.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import bubbleanchors.AnchorBoundsProvider
import bubbleanchors.AnchorPositionProvider
import bubblelisteners.BubbleAttachStateListener
import bubblelisteners.BubbleDismissListener
import bubblelisteners.BubblePreDrawListener
import bubblepopup.BubblePopupWindow
import com.yandex.bank.core.design.theme.ThemeUtils
import com.yandex.bank.core.design.animation.animateAlpha
import com.yandex.bank.core.design.animation.animateTranslationY
import com.yandex.bank.core.utils.loadImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.tooltip.TooltipPopupBubble
import images.ImageModel
import ru.yandex.mobile.gasstations.R
import dimens.dpToPxFloat

/**
 * Holds a single TooltipPopupBubble built from the constructor arguments; Builder.build supplies
 * every one of them.
 */
class Tooltip(
    context: Context,
    title: String,
    subtitle: String?,
    backgroundColor: Int,
    textColor: Int,
    onClickListener: () -> Unit,
    onDismissListener: () -> Unit,
    gravity: TooltipPopupBubble.PreferredGravity,
    position: TooltipPopupBubble.PreferredPosition,
    padding: Int,
    offset: Int,
    cancelable: Boolean,
    focusable: Boolean,
    gravityOverride: Int?,
    cornerRadius: Int,
    textAppearance: Int?,
    linkImage: ImageModel?
) {
    /**
     * An empty title is passed on as null, so Builder's default "" becomes null and show hides the
     * title view.
     */
    private val bubble = TooltipPopupBubble(
        context = context,
        title = title.takeIf(String::isNotEmpty),
        subtitle = subtitle,
        backgroundColor = backgroundColor,
        textColor = textColor,
        onClick = onClickListener,
        onDismiss = onDismissListener,
        padding = padding,
        offset = offset,
        position = position,
        gravity = gravity,
        cancelable = cancelable,
        focusable = focusable,
        gravityOverride = gravityOverride,
        cornerRadius = cornerRadius,
        textAppearance = textAppearance,
        image = linkImage
    )

    /**
     * With no stored window this does nothing, both before show and after a show that was skipped
     * because subtitle was null.
     */
    fun dismiss() {
        bubble.popupWindow?.dismiss()
    }

    fun show(anchor: View) {
        // Clears the bubble's pending state at the start of every show call, including one that is
        // then skipped.
        bubble.pendingState = null
        // Everything below runs only with a non-null subtitle, so a tooltip given only a title
        // never opens; the Builder default and subtitle(null) both lead here.
        if (bubble.subtitle != null) {
            bubble.anchor = anchor
            val contentView = LayoutInflater.from(bubble.context).inflate(R.layout.bank_sdk_tooltip_bubble_content, null)
            val titleText: TextView = contentView.findViewById(R.id.bubbleTitleText)
            val subtitleText: TextView = contentView.findViewById(R.id.bubbleSubtitleText)
            val linkText: TextView = contentView.findViewById(R.id.bubbleLinkText)
            val linkImage: ImageView = contentView.findViewById(R.id.bubbleLinkImage)
            val bubbleHolder: LinearLayoutCompat = contentView.findViewById(R.id.bubbleHolder)
            val linkHolder: LinearLayoutCompat = contentView.findViewById(R.id.bubbleLinkHolder)
            val arrow: ImageView = contentView.findViewById(R.id.bubbleArrow)
            subtitleText.setText(bubble.subtitle)

            // A set gravityOverride, a Gravity constant, wins. Otherwise CENTER maps to
            // Gravity.CENTER, and START and END both map to Gravity.START, so END content is
            // start-aligned too.
            val gravity = bubble.gravityOverride ?: when (bubble.gravity) {
                TooltipPopupBubble.PreferredGravity.CENTER -> Gravity.CENTER
                TooltipPopupBubble.PreferredGravity.START, TooltipPopupBubble.PreferredGravity.END -> Gravity.START
            }
            bubbleHolder.setGravity(gravity)
            subtitleText.setGravity(gravity)
            titleText.setGravity(gravity)
            linkHolder.setGravity(gravity)

            subtitleText.setTextColor(bubble.textColor)
            // These styles run before the optional textAppearance below, so that appearance is
            // applied last to the subtitle and may replace the colour just set.
            bubble.applyTextStyle(subtitleText)
            bubble.applyTextStyle(linkText)
            bubble.applyTextStyle(titleText)
            // Only top and bottom padding come from bubble.padding; left and right keep the values
            // from the layout.
            contentView.setPadding(contentView.paddingLeft, bubble.padding, contentView.paddingRight, bubble.padding)
            bubble.textAppearance?.let { subtitleText.setTextAppearance(it) }

            // The link row shows only with non-empty link text. Its image is made visible only
            // inside that row and only when an image model was given.
            linkHolder.setVisibility(if (!bubble.linkText.isNullOrEmpty()) View.VISIBLE else View.GONE)
            if (linkHolder.visibility == View.VISIBLE) {
                linkText.setText(bubble.linkText)
                bubble.image?.let { image ->
                    loadImage(image, linkImage)
                    linkImage.setVisibility(View.VISIBLE)
                }
            }

            titleText.setVisibility(if (!bubble.title.isNullOrEmpty()) View.VISIBLE else View.GONE)
            if (titleText.visibility == View.VISIBLE) {
                titleText.setText(bubble.title)
            }

            // The radius is in units that dpToPxFloat converts (dp); the builder default of 10 is
            // not pixels.
            val cornerRadius = bubble.cornerRadius.dpToPxFloat
            // The shape is drawn black and then recoloured by the filter below; with the default
            // cornerRadius of 10, the corners are 10dp.
            val background = GradientDrawable()
            background.setCornerRadius(cornerRadius)
            background.setColor(Color.BLACK)
            bubbleHolder.setBackground(background)

            // Tint the arrow and the black background with the bubble color
            val color = bubble.backgroundColor
            // SRC_IN keeps the alpha of the black shape and arrow but replaces their colour, so
            // both take the bubble colour with the rounded outline intact. If neither branch
            // gives a filter, both keep their own colours.
            val blendMode = BlendModeCompat.SRC_IN
            // One filter object is shared by the arrow and the holder background, so both get
            // exactly the same colour.
            val filter: ColorFilter? = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, blendMode)
            arrow.setColorFilter(filter)
            bubbleHolder.background.setColorFilter(filter)

            // Constructed without being kept
            AnchorPositionProvider(anchor, contentView)
            AnchorBoundsProvider(anchor, contentView)
            // This listener is kept on the bubble, and that same instance is registered on both
            // the content and the anchor tree observers below.
            bubble.preDrawListener = BubblePreDrawListener(bubble, arrow, anchor, contentView)

            // The content starts transparent and shifted 5dp down. slideIn is started only from
            // fadeIn's start action, so the slide cannot begin before the fade does.
            contentView.setAlpha(0f)
            val fadeIn = animateAlpha(contentView, 1f)
            fadeIn.setInterpolator(AnimationUtils.loadInterpolator(bubble.context, R.anim.bank_sdk_default_interpolator))
            fadeIn.setStartDelay(150L)
            fadeIn.setDuration(300L)
            contentView.setTranslationY(5.dpToPxFloat)
            val slideIn = animateTranslationY(contentView, 0f)
            slideIn.setInterpolator(AnimationUtils.loadInterpolator(bubble.context, R.anim.bank_sdk_default_interpolator))
            slideIn.setStartDelay(100L)
            slideIn.setDuration(300L)
            fadeIn.withStartAction { slideIn.start() }.start()

            // Stored on the bubble next to the pre-draw listener, so both registered instances can
            // be reached from it.
            bubble.attachStateListener = BubbleAttachStateListener(bubble)
            contentView.viewTreeObserver.addOnPreDrawListener(bubble.preDrawListener)
            anchor.viewTreeObserver.addOnPreDrawListener(bubble.preDrawListener)
            anchor.addOnAttachStateChangeListener(bubble.attachStateListener)

            // Outside touches close the window only when cancelable is true. The null background
            // drawable leaves the bubble's own rounded shape as the only visible background.
            val popupWindow = BubblePopupWindow(contentView)
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED)
            popupWindow.setOutsideTouchable(bubble.cancelable)
            popupWindow.setFocusable(bubble.focusable)
            popupWindow.setBackgroundDrawable(null)
            popupWindow.setOnDismissListener(BubbleDismissListener(bubble))
            // A tap runs the caller's callback first and then dismisses the window, which also
            // fires the BubbleDismissListener set above.
            contentView.setOnClickListener {
                bubble.onClick()
                popupWindow.dismiss()
            }
            // Here the anchor only supplies the window to show in; the offset passed is 0,0 with
            // no gravity.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
            // Stored only after showing, so dismiss reaches the window only from this point on.
            bubble.popupWindow = popupWindow
        }
    }

    /**
     * Passes straight to the bubble; unlike dismiss, it does not use the stored popupWindow here.
     */
    fun hide() {
        bubble.hide()
    }

    /**
     * Public counterpart of TooltipPopupBubble.PreferredPosition, translated by Builder.position.
     */
    enum class PreferredPosition {
        TOP, BOTTOM, AUTO
    }

    /**
     * Public counterpart of TooltipPopupBubble.PreferredGravity, translated by Builder.gravity.
     */
    enum class PreferredGravity {
        START, CENTER, END
    }

    /**
     * Every property is a public var with a default. The two colours are read from theme
     * attributes of the given context when the Builder is created.
     */
    class Builder(val context: Context) {
        var title: String = ""
        var subtitle: String? = null
        @ColorInt
        var backgroundColor: Int = ThemeUtils.resolveColor(context, R.attr.bankColor_button_primaryNormal)
        @ColorInt
        var textColor: Int = ThemeUtils.resolveColor(context, R.attr.bankColor_textIcon_primaryInverted)
        var onClickListener: () -> Unit = {}
        var onDismissListener: () -> Unit = {}
        var gravity: TooltipPopupBubble.PreferredGravity = TooltipPopupBubble.PreferredGravity.CENTER
        var position: TooltipPopupBubble.PreferredPosition = TooltipPopupBubble.PreferredPosition.AUTO
        var padding: Int = 0
        var offset: Int = 0
        var cancelable: Boolean = true
        var focusable: Boolean = true
        /**
         * When non-null, this Gravity constant replaces the gravity that show would derive from
         * the gravity property.
         */
        var gravityOverride: Int? = null
        var cornerRadius: Int = 10
        var textAppearance: Int? = null
        var linkImage: ImageModel? = null

        fun title(text: Text): Builder {
            // The Text is resolved once, at this call, with the builder's context, and is stored
            // as a plain String.
            title = text.toCharSequence(context).toString()
            return this
        }

        fun subtitle(text: Text?): Builder {
            // A null Text leaves subtitle null, and with a null subtitle show does nothing.
            subtitle = text?.toCharSequence(context)?.toString()
            return this
        }

        /**
         * Maps each public value to the TooltipPopupBubble value of the same name.
         */
        fun gravity(gravity: PreferredGravity): Builder {
            this.gravity = when (gravity) {
                PreferredGravity.START -> TooltipPopupBubble.PreferredGravity.START
                PreferredGravity.CENTER -> TooltipPopupBubble.PreferredGravity.CENTER
                PreferredGravity.END -> TooltipPopupBubble.PreferredGravity.END
            }
            return this
        }

        fun position(preferredPosition: PreferredPosition): Builder {
            this.position = when (preferredPosition) {
                PreferredPosition.TOP -> TooltipPopupBubble.PreferredPosition.TOP
                PreferredPosition.BOTTOM -> TooltipPopupBubble.PreferredPosition.BOTTOM
                PreferredPosition.AUTO -> TooltipPopupBubble.PreferredPosition.AUTO
            }
            return this
        }

        /**
         * Each call creates a new Tooltip with its own bubble from the current values, so a later
         * setter call does not change a Tooltip that was already built.
         */
        fun build(): Tooltip {
            return Tooltip(
                context = context,
                title = title,
                subtitle = subtitle,
                backgroundColor = backgroundColor,
                textColor = textColor,
                onClickListener = onClickListener,
                onDismissListener = onDismissListener,
                gravity = gravity,
                position = position,
                padding = padding,
                offset = offset,
                cancelable = cancelable,
                focusable = focusable,
                gravityOverride = gravityOverride,
                cornerRadius = cornerRadius,
                textAppearance = textAppearance,
                linkImage = linkImage
            )
        }

        /**
         * create(context) does the same as calling Builder(context).
         */
        companion object Factory {
            fun create(context: Context): Builder {
                return Builder(context)
            }
        }
    }
}
