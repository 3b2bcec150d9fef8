/*
 * Stacks product cards in a FrameLayout, each offset from the top by the summed start margins of
 * the cards before it. render() reuses existing ProductView children by index, creates missing
 * ones, removes extras and stores the new state. It then sets padding from the product count and
 * sets each child's top margin, animating it when the card count changed. Card callbacks are
 * forwarded to this layout's listener properties, which callers may replace at any time.
 */
package com.yandex.bank.feature.main.internal.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.core.view.children
import com.yandex.bank.feature.banners.api.view.PrizeProgressView
import com.yandex.bank.feature.main.internal.widgets.ProductView.ProductViewStyle
import layouts.NotificationEntity as Notification
import ru.yandex.mobile.gasstations.R
import utils.dp

internal class ProductsLayout : FrameLayout {

    private val productHeight: Int = context.dp(R.dimen.bank_sdk_product_height)
    private val defaultStartMarginTop =
        context.dp(R.dimen.bank_sdk_product_default_start_margin_top)
    private val paddingOneOrTwoProducts =
        context.dp(R.dimen.bank_sdk_product_layout_padding_one_or_two_products)
    private val paddingThreeProducts =
        context.dp(R.dimen.bank_sdk_product_layout_padding_three_products)
    private val paddingFourOrMoreProducts =
        context.dp(R.dimen.bank_sdk_product_layout_padding_four_or_more_products)
    /**
     * Per-product downward shift on pull; the bottom padding and getLastProductMaxTranslation
     * scale it by the product count or index.
     */
    internal val productTranslationYOnPullDown =
        context.dp(R.dimen.bank_sdk_product_layout_product_translation_y_on_pull_down)

    private var state: ProductsViewState? = null
    /**
     * Chosen by product count on each non-empty render and left unchanged when the list is empty.
     */
    internal var topPadding: Int = ZERO
        private set

    var onActionButtonClickListener: (String?) -> Unit = {}
    var onNotificationClickListener: (ProductView.State, Notification) -> Unit = { _, _ -> }
    var onBankCardClickListener: (ProductView.State) -> Unit = {}
    var onPrizeClickListener: (PrizeProgressView.State) -> Unit = {}
    var onProductClickListener: ((ProductView.State) -> Unit)? = null
    var onProductsRenderedListener: () -> Unit = {}

    public constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs, 0)

    init {
        // Without this, cards drawn past the padding edge, such as when shifted on pull, would be
        // cut off.
        clipToPadding = false
    }

    /**
     * Adds the start margin of each style at indices 0 until indexStop, with null adding zero;
     * indexStop must not exceed style.size. For example, [DEFAULT, SMALL] with indexStop 2 gives
     * the default plus the small margin.
     */
    private fun sumStartMargins(style: List<ProductViewStyle?>, indexStop: Int): Int {
        if (indexStop == 0) return ZERO

        var sum = ZERO
        for (index in 0 until indexStop) {
            sum += when (style[index]) {
                null -> ZERO
                ProductViewStyle.DEFAULT -> context.dp(R.dimen.bank_sdk_product_default_start_margin_top)
                ProductViewStyle.SMALL -> context.dp(R.dimen.bank_sdk_product_small_start_margin_top)
            }
        }
        return sum
    }

    /** The products drawn now. */
    internal val currentState: ProductsViewState? get() = state

    /** How tall the products up to [indexStop] stand: the start margins of those before it and one product's height. */
    fun calculateProductsHeight(style: List<ProductViewStyle?>, indexStop: Int): Int =
        sumStartMargins(style, indexStop) + productHeight

    fun hasNoProducts(): Boolean {
        // True when no state is stored or its list is empty.
        return state?.productViewStates?.isEmpty() != false
    }

    internal fun render(viewState: ProductsViewState) {
        // An empty list clears the views and the stored state, and returns before padding is changed.
        if (viewState.productViewStates.isEmpty()) {
            removeAllViews()
            state = null
            return
        }

        // An equal state changes nothing, so views, padding and margins are left as they are.
        if (viewState == state) {
            return
        }

        // Only ProductView children are counted for reuse, taken before any card is added or
        // removed.
        val productCards = children
            .asSequence()
            .mapNotNull { it as? ProductView }
            .toList()

        viewState.productViewStates.forEachIndexed { index, state ->
            val productCard = productCards.elementAtOrNull(index) ?: ProductView(context).also {
                addView(it)
            }
            productCard.run {
                render(state)
                // Product height plus the on-touch translation.
                minimumHeight =
                    context.dp(R.dimen.bank_sdk_product_height) + context.dp(R.dimen.bank_sdk_product_layout_product_translation_y_on_touch)
                setStateAnimation(R.animator.bank_sdk_click_transition_y_animator)

                // Inside run, currentState resolves on the card, so each callback passes the
                // card's state when the click happens.
                setOnClickListener { this@ProductsLayout.onProductClickListener?.invoke(currentState) }
                onNotificationClickListener = { this@ProductsLayout.onNotificationClickListener.invoke(currentState, it) }
                onBankCardClickListener = { this@ProductsLayout.onBankCardClickListener.invoke(currentState) }
                onProductButtonClickListener = { this@ProductsLayout.onActionButtonClickListener.invoke(it) }
                onProductPrizeClickListener = { this@ProductsLayout.onPrizeClickListener.invoke(it) }
            }
        }

        // Cards beyond the new list size are dropped, so child count matches the list.
        for (i in viewState.productViewStates.size until productCards.size) {
            removeView(productCards[i])
        }
        // Stored only after the cards are updated; from here state is non-null, so productStyles
        // below is never null.
        state = viewState

        // Size 0 cannot reach here because of the early return, so else covers four or more.
        topPadding = when (viewState.productViewStates.size) {
            1, 2 -> paddingOneOrTwoProducts
            3 -> paddingThreeProducts
            else -> paddingFourOrMoreProducts
        }

        // Leaves room for every product to shift down on pull.
        val bottomPadding =
            topPadding + viewState.productViewStates.size * productTranslationYOnPullDown
        setPadding(paddingLeft, topPadding, paddingRight, bottomPadding)

        // True on the first render, when no cards existed, and whenever cards were added or
        // removed.
        val productsShouldBeAnimated = productCards.size != viewState.productViewStates.size

        val productStyles =
            state?.productViewStates?.map { it.style }

        // With styles [DEFAULT, SMALL, DEFAULT], the child at index 2 gets the default margin plus
        // the small margin.
        this@ProductsLayout.children.forEachIndexed { index, view ->
            val startMargin = productStyles?.let { sumStartMargins(it, index) } ?: 0
            val layoutParams = view.layoutParams as LayoutParams

            if (productsShouldBeAnimated) {
                // Grows from 0 to the target margin over 600 ms with a slight overshoot,
                // reassigning layoutParams on each frame so the view is laid out again.
                ValueAnimator.ofInt(0, startMargin).apply {
                    addUpdateListener {
                        layoutParams.topMargin = it.animatedValue as Int
                        view.layoutParams = layoutParams
                    }
                    interpolator = OvershootInterpolator(1f)
                    duration = 600L
                }.start()
            } else {
                (layoutParams).topMargin = startMargin
                view.layoutParams = layoutParams
            }
        }

        onProductsRenderedListener.invoke()
    }

    fun getLastProductMaxTranslation(): Int {
        // With four products this returns 3 × the pull translation; with no state it returns 0.
        return (state?.productViewStates?.lastIndex ?: 0) * productTranslationYOnPullDown
    }

    internal data class ProductsViewState(
        val productViewStates: List<ProductView.State>,
    )

    public companion object {
        const val ZERO = 0
    }
}
