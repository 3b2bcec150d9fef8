/*
 * Shows a badge made of an inner amount view that holds a cashback number or text. An image or
 * counter notification can sit at its top left or top right, and a presenter drives it through the
 * nested MvpView adapter. On window attach the view starts collecting the theme flow, attaches a
 * new MvpView to the presenter and resumes it; on detach it pauses and then detaches the
 * presenter. The fields theme and themedContext are replaced on every theme emission, and MvpView
 * reads them at call time to pick dark or light image URLs and colours. Clicks always go through a
 * debounced inner listener that reports the current link to the presenter.
 */
package com.yandex.plus.home.api.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import backgroundfill.BackgroundFill
import badgeview.BadgeView
import canvasutils.drawRounded
import canvasutils.getTransparentBackgroundPaint
import com.yandex.plus.core.badge.PlusBadgeInnerViewsPosition
import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.home.badge.api.BadgeDisplayMode
import com.yandex.plus.home.badge.widget.CashbackAmountView
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.ui.core.gradient.OvalBackgroundPainter
import com.yandex.plus.ui.core.theme.PlusTheme
import gradientutils.toGradientDrawable
import com.yandex.plus.home.badge.BadgePresenter
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import locale.LocaleProvider
import plusbadge.AmountFormatter
import ru.yandex.mobile.gasstations.R
import strings.StringsResolver
import theme.ThemedContextConverter
import com.yandex.plus.ui.core.theme.isDarkTheme
import viewext.DebouncedClickListener
import viewext.createViewScope
import viewext.dimenPx
import viewext.inflateChild
import viewext.setAccessibilityLabelProvider

/**
 * The view does not implement BadgeView itself; the presenter only reaches it through the MvpView
 * wrapper created in onAttachedToWindow.
 */
public class PlusBadgeView(
    context: Context,
    private val presenter: BadgePresenter<BadgeView>,
    private val themeStateFlow: StateFlow<PlusTheme>,
    private val themeContextConverter: ThemedContextConverter,
    localeProvider: LocaleProvider,
    private var stringsResolver: StringsResolver,
    brandType: PlusSdkBrandType,
    mainDispatcher: CoroutineDispatcher,
) : FrameLayout(context) {

    /**
     * Theme collection started in onAttachedToWindow runs in this scope on the given main
     * dispatcher.
     */
    private val scope = createViewScope(mainDispatcher)
    /**
     * The delegate has no cache, so every read of cashbackAmountView runs findViewById again; a
     * view with that id of another type is rethrown as a RuntimeException naming the property.
     */
    private val cashbackAmountView: CashbackAmountView by ReadOnlyProperty<Any?, CashbackAmountView> { _, property ->
        try {
            findViewById<View>(R.id.plus_badge_cashback_view) as CashbackAmountView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    /**
     * Both stay null until the first image or text notification inflates them, and are then reused
     * and only hidden, never removed.
     */
    private var iconView: ImageView? = null
    private var counterView: TextView? = null
    /**
     * Seeded from the flow's current value so that colour and image choices made before the first
     * collected emission still have a theme.
     */
    private var theme: PlusTheme = themeStateFlow.value
    private var themedContext: Context = themeContextConverter.convert(context, theme)

    /**
     * Default amount text colour, read once in init before any presenter colour is applied, and
     * used by setTextColor as the fallback.
     */
    private val textColor: Int

    /**
     * Each method writes straight into the wrapped view's private fields and children, so calls
     * must come on the thread that owns the view.
     */
    public class MvpView(private val plusBadgeView: PlusBadgeView) : BadgeView {

        override fun setNotification(notification: BadgeView.Notification?) {
            // Hiding first makes the image and text notifications exclusive: switching from one to
            // the other leaves only the new one visible, and a null notification ends with neither
            // shown and margins at zero.
            hideNotification()
            when (notification) {
                is BadgeView.Notification.Image -> {
                    with(plusBadgeView) {
                        val position = notification.position
                        var icon = iconView
                        // For a reused icon, layoutParams are only reassigned when the gravity
                        // actually differs, which avoids a needless layout request.
                        if (icon != null) {
                            val lp = icon.layoutParams as? FrameLayout.LayoutParams
                            if (lp != null) {
                                val gravity = position.gravity
                                if (lp.gravity != gravity) {
                                    lp.gravity = gravity
                                    icon.layoutParams = lp
                                }
                            }
                        } else {
                            // A new icon gets its gravity before addView, so it is placed
                            // correctly on the first layout pass.
                            icon = inflateChild(R.layout.plus_sdk_badge_icon_view, false) as ImageView
                            val lp = icon.layoutParams as? FrameLayout.LayoutParams
                            if (lp != null) {
                                lp.gravity = position.gravity
                            }
                            addView(icon, lp)
                            iconView = icon
                        }
                        icon.visibility = View.VISIBLE
                        // The amount view gets a margin on the same side as the icon, e.g. LEFT
                        // sets leftMargin to this dimension and rightMargin to 0.
                        setInnerViewMargin(dimenPx(R.dimen.plus_sdk_mu_0_875), notification.position)
                        // Clearing the drawable first keeps an old image from showing while the
                        // new one loads, or when the chosen theme side has no URL.
                        icon.setImageDrawable(null)
                        // The URL is chosen once here, so a later theme change does not reload the
                        // image until the presenter sends the notification again.
                        val url = if (theme.isDarkTheme(themedContext)) {
                            notification.image.dark
                        } else {
                            notification.image.light
                        }
                        url?.let { presenter.loadImage(it, icon) }
                    }
                }
                is BadgeView.Notification.Text -> {
                    with(plusBadgeView) {
                        val position = notification.position
                        var counter = counterView
                        if (counter != null) {
                            val lp = counter.layoutParams as? FrameLayout.LayoutParams
                            if (lp != null) {
                                val gravity = position.gravity
                                if (lp.gravity != gravity) {
                                    lp.gravity = gravity
                                    counter.layoutParams = lp
                                }
                            }
                        } else {
                            counter = inflateChild(R.layout.plus_sdk_badge_counter_view, false) as TextView
                            val lp = counter.layoutParams as? FrameLayout.LayoutParams
                            if (lp != null) {
                                lp.gravity = position.gravity
                            }
                            addView(counter, lp)
                            counterView = counter
                        }
                        counter.visibility = View.VISIBLE
                        setInnerViewMargin(dimenPx(R.dimen.plus_sdk_mu_0_875), notification.position)

                        counter.text = notification.text
                        // The label is built when asked for, filling the resolved string with the
                        // counter text.
                        counter.setAccessibilityLabelProvider {
                            context.getString(
                                stringsResolver.resolve(R.string.PlusBadge_UnreadNotificationsCount_AccessibilityLabel),
                                notification.text
                            )
                        }
                    }
                }
                else -> {
                }
            }
        }

        override fun setAmount(badgeText: Double, hasGlyph: Boolean) {
            with(plusBadgeView.cashbackAmountView) {
                updateLayoutIfNeeded()
                invalidate()

                // These steps put the view in numeric mode with full alpha, formatted rather than
                // raw text, and the previous, target and displayed amounts all equal, so nothing
                // is left mid-animation.
                setTextAlpha(255)
                useRawText = false
                this.hasGlyph = hasGlyph
                this.previousAmount = badgeText
                this.amount = badgeText
                displayedAmount = badgeText
                this.useFormattedText = true
                text = localeProvider.format(amount)

                val glyphWidth = getGlyphWidth()
                // The measured width is the text's pixel width plus the glyph width, so the glyph
                // always has room beside the text.
                contentWidth = textPaint.measureText(text).toInt() + glyphWidth
                textPaint.measureText(localeProvider.format(displayedAmount))

                updateLayoutIfNeeded()

                setAccessibilityLabelProvider { CashbackAmountView.accessibilityBadgeTextOf(this) }

                // Jumps straight to the final amount.
                val startAmount = previousAmount
                // previousAmount was set to badgeText just above, so startAmount equals displayedAmount
                // and the expression reduces to displayedAmount cut to a whole number toward zero.
                // For example, 12.7 gives 12.0 and -3.9 gives -3.0.
                amount = ((displayedAmount - startAmount) * 1.0f + startAmount).toInt().toDouble()
                // The text is formatted again from the whole-number amount, replacing the text set
                // from the unrounded value above.
                text = localeProvider.format(amount)
                updateLayoutIfNeeded()
                invalidate()
            }
        }

        override fun setTextColor(badgeTextColor: PlusThemedColor<PlusColor.Color>?) {
            // Falls back to the default colour when no themed colour is given or the chosen theme
            // side is null; unlike setColor, the dark check uses the plain context.
            val textColor = if (badgeTextColor != null) {
                val color = if (plusBadgeView.theme.isDarkTheme(plusBadgeView.context)) {
                    badgeTextColor.dark
                } else {
                    badgeTextColor.light
                }
                color?.color ?: plusBadgeView.textColor
            } else {
                plusBadgeView.textColor
            }
            plusBadgeView.cashbackAmountView.setTextColorInt(textColor)
        }

        override fun setTextData(badgeText: String, hasGlyph: Boolean) {
            with(plusBadgeView.cashbackAmountView) {
                // Nothing changes when both the truncated text and the glyph flag match the
                // current state, so repeated calls with the same data cost no layout or redraw.
                if (truncateText(badgeText) != text || this.hasGlyph != hasGlyph) {
                    updateLayoutIfNeeded()
                    invalidate()

                    updateLayoutIfNeeded()
                    invalidate()

                    setTextAlpha(255)
                    // Raw mode shows the given string as it is instead of a formatted number.
                    useRawText = true
                    this.hasGlyph = hasGlyph
                    text = truncateText(badgeText)

                    val glyphWidth = getGlyphWidth()
                    // Same width rule as in setAmount: text width plus glyph width.
                    contentWidth = textPaint.measureText(text).toInt() + glyphWidth

                    updateLayoutIfNeeded()
                    invalidate()
                }
            }
        }

        override fun hideNotification() {
            // Views are set to GONE rather than removed, so the next notification reuses them, and
            // both amount-view margins go back to zero.
            plusBadgeView.iconView?.visibility = View.GONE
            plusBadgeView.counterView?.visibility = View.GONE
            plusBadgeView.resetHorizontalMargins()
        }

        override fun setColor(badgeBackgroundColor: PlusThemedColor<PlusColor>?) {
            // A null colour, a null theme side or an unknown colour type all give null, which
            // setDrawBackground receives as "no background".
            val drawOval: ((Canvas, RectF, Float, Paint) -> Unit)? = badgeBackgroundColor?.let {
                val themedColor = if (plusBadgeView.theme.isDarkTheme(plusBadgeView.themedContext)) {
                    it.dark
                } else {
                    it.light
                }
                val fill = when (themedColor) {
                    is PlusColor.Color -> BackgroundFill.Solid(themedColor.color)
                    is PlusColor.Gradient -> BackgroundFill.Gradient(themedColor.gradients.toGradientDrawable())
                    else -> null
                }
                when (fill) {
                    is BackgroundFill.Solid -> OvalBackgroundPainter.drawSolidColorOval(fill.color)
                    is BackgroundFill.Gradient -> {
                        val gradient = fill.drawable
                        // The paint argument is ignored; the gradient is drawn into bounds cut to
                        // whole pixels by toInt, e.g. a left edge of 10.6 becomes 10.
                        val drawGradient: (Canvas, RectF, Float, Paint) -> Unit = { canvas, rect, radius, _ ->
                            gradient.setBounds(
                                Rect(
                                    rect.left.toInt(),
                                    rect.top.toInt(),
                                    rect.right.toInt(),
                                    rect.bottom.toInt()
                                )
                            )
                            val content: Canvas.() -> Unit = { gradient.draw(canvas) }
                            // The outer rectangle is drawn clockwise and the rounded one counter-clockwise,
                            // so the mask keeps only the corners outside the rounded rectangle.
                            val mask = if (radius > 0F) {
                                Path().apply {
                                    addRect(
                                        rect.left - 1F,
                                        rect.top - 1F,
                                        rect.right + 1F,
                                        rect.bottom + 1F,
                                        Path.Direction.CW,
                                    )
                                    addRoundRect(rect, radius, radius, Path.Direction.CCW)
                                }
                            } else {
                                null
                            }
                            canvas.drawRounded(rect, mask, getTransparentBackgroundPaint(), content)
                        }
                        drawGradient
                    }
                    null -> null
                }
            }
            // The chosen drawer is wrapped in a lambda of the same shape, or null is passed to
            // clear the background.
            plusBadgeView.cashbackAmountView.setDrawBackground(
                drawOval?.let { draw ->
                    { canvas: Canvas, rect: RectF, radius: Float, paint: Paint -> draw(canvas, rect, radius, paint) }
                }
            )
            // The whole badge is redrawn, since the background is painted by the amount view
            // inside it.
            plusBadgeView.invalidate()
        }

        override fun setVisible(isVisible: Boolean) {
            // GONE rather than INVISIBLE, so a hidden badge takes no space in its parent's layout.
            plusBadgeView.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        override fun setGlyphPosition(glyphPosition: PlusBadgeInnerViewsPosition) {
            plusBadgeView.cashbackAmountView.setupGlyphPosition(glyphPosition)
        }

        override fun setTitle(title: String?) {
            // The title becomes the badge's content description, and a null title clears it.
            plusBadgeView.contentDescription = title
        }

        override fun updateClickLink(link: String?) {
            // Each call replaces the click listener, so a click always reports the last link
            // given.
            plusBadgeView.setOnClickListenerInner(link)
        }
    }

    init {
        // Inflating with attach set to true must come first, because every later access to
        // cashbackAmountView looks the view up among the children.
        inflateChild(R.layout.plus_sdk_badge_view, true)

        // Clipping is turned off so children can draw outside their own bounds and over the
        // padding.
        clipChildren = false
        clipToPadding = false

        with(cashbackAmountView) {
            // The formatter takes the locale once at construction, so a later locale change is not
            // picked up here.
            this.localeProvider = AmountFormatter(localeProvider.provideLocale())
            this.brandType = brandType
            requestLayout()
            invalidate()

            // Both heights come from the current paint's bounds for a sample letter and digit, so
            // they depend on the text size set at this moment.
            ascentHeight = Rect().also { textPaint.getTextBounds("a", 0, 1, it) }.height()
            textHeight = Rect().also { textPaint.getTextBounds("1", 0, 1, it) }.height()

            this.stringsResolver = this@PlusBadgeView.stringsResolver
        }

        // Read after inflation so the fallback matches the colour the layout gives the amount
        // view.
        textColor = cashbackAmountView.textColor

        // A listener with a null link is installed right away, so clicks before the presenter
        // sends a link report an empty string.
        setOnClickListenerInner(null)
    }

    private fun setOnClickListenerInner(link: String?) {
        // Calls super directly because this class's own setOnClickListener always throws.
        super.setOnClickListener(
            DebouncedClickListener(400L) {
                presenter.onClick(link.orEmpty())
            }
        )
    }

    private fun resetHorizontalMargins() {
        val view = cashbackAmountView
        // The cast assumes the amount view sits in a FrameLayout; reassigning layoutParams
        // afterwards requests a new layout with zero margins.
        val lp = view.layoutParams as FrameLayout.LayoutParams
        lp.leftMargin = 0
        lp.rightMargin = 0
        view.layoutParams = lp
    }

    /**
     * The margin goes only on the side given by position, and the other side is reset to 0, so
     * moving the icon from left to right leaves no stale margin.
     */
    private fun setInnerViewMargin(margin: Int, position: PlusBadgeInnerViewsPosition) {
        val view = cashbackAmountView
        val lp = view.layoutParams as FrameLayout.LayoutParams
        when (position) {
            PlusBadgeInnerViewsPosition.LEFT -> {
                lp.leftMargin = margin
                lp.rightMargin = 0
            }
            PlusBadgeInnerViewsPosition.RIGHT -> {
                lp.leftMargin = 0
                lp.rightMargin = margin
            }
            else -> {
            }
        }
        view.layoutParams = lp
    }

    /**
     * Absolute LEFT and RIGHT are used instead of START and END, so the placement is not mirrored
     * in right-to-left layouts; hence the lint suppression.
     */
    @get:SuppressLint("RtlHardcoded")
    private val PlusBadgeInnerViewsPosition.gravity
        get() = when (this) {
            PlusBadgeInnerViewsPosition.LEFT -> Gravity.TOP or Gravity.LEFT
            PlusBadgeInnerViewsPosition.RIGHT -> Gravity.TOP or Gravity.RIGHT
        }

    /**
     * The fields are updated before the presenter hears of the change, so any MvpView call it
     * makes in response already sees the new theme.
     */
    private fun onThemeChanged(theme: PlusTheme) {
        this.theme = theme
        themedContext = themeContextConverter.convert(context, theme)
        presenter.setDarkTheme(theme.isDarkTheme(context))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attach order: theme collection starts first, then the presenter gets a new MvpView, then
        // it is resumed, so it has a view before it resumes.
        themeStateFlow.collectInScope(scope, ::onThemeChanged)
        presenter.onAttach(MvpView(this))
        presenter.onResume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detach runs in the reverse order: the presenter is paused before its view is taken away.
        presenter.onPause()
        presenter.detachView()
    }

    /**
     * Only forwards the flag to the amount view, which does the drawing.
     */
    public fun setIsDrawShadow(isDrawShadow: Boolean) {
        cashbackAmountView.setIsDrawShadow(isDrawShadow)
    }

    /**
     * Sets the badge display mode.
     */
    public fun setMode(mode: BadgeDisplayMode) {
        // The mode is handled by the presenter; this view applies nothing itself.
        presenter.setDisplayMode(mode)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // Always throws, so outside code cannot replace the debounced presenter click listener set
        // by setOnClickListenerInner.
        throw UnsupportedOperationException("Use PlusBadgeUserDelegate.handleLink instead!")
    }

    /**
     * Shows or hides the badge notification.
     */
    public fun setShowNotification(visibility: Boolean) {
        // Only forwards the flag to the presenter; the badge changes only when the presenter then
        // calls back through MvpView.
        presenter.setNotificationsEnabled(visibility)
    }
}
