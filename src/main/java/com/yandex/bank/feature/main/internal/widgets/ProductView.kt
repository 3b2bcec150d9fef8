/*
 * A card tile that draws one product from an immutable State: a background (tinted colour,
 * animation or themed image URL), an optional stroked border, icon, title, balance, an optional
 * button, one top-right accessory and an optional prize progress. render is the entry point. It
 * redraws the background only when its resolved source or the border changes, then updates every
 * child and stores the state in currentState, which the click handlers read later. The URL image
 * loads in a coroutine held in imageJob. Detaching cancels and clears it, and reattaching restarts
 * it if the state still needs the image.
 */
package com.yandex.bank.feature.main.internal.widgets

import android.animation.AnimatorInflater
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import bindings.ProductViewBinding
import cards.CardHelper
import clicks.ClickTarget.ArrowIcon
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.common.domain.entities.themedUrl
import com.yandex.bank.core.design.design.utils.setIconWithClick
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.ext.loadImage
import com.yandex.bank.core.utils.ext.view.tintWith
import com.yandex.bank.core.utils.loadImageInto
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.banners.api.view.PrizeProgressView
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.BankCardIconView
import com.yandex.bank.widgets.common.Tooltip
import com.yandex.bank.widgets.common.notifications.NotificationSmallView
import extensions.getDimen
import extensions.getThemeColor
import images.ImageModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loading.ImageResize
import layouts.NotificationEntity as ProductNotification
import ru.yandex.mobile.gasstations.R
import scaling.ImageScale
import targets.asRes

internal class ProductView(context: Context) : CardView(context) {

    /**
     * Listeners default to no-ops until the owner replaces them, so clicks before wiring do
     * nothing.
     */
    var onNotificationClickListener: ((ProductNotification) -> Unit) = {}
    var onBankCardClickListener: (() -> Unit) = {}
    /**
     * Receives currentState.buttonAction, which may be null.
     */
    var onProductButtonClickListener: ((String?) -> Unit) = {}
    var onProductPrizeClickListener: ((PrizeProgressView.State) -> Unit) = {}

    internal val binding = ProductViewBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Assigned only at the end of render, so render must run before the alert or action button is
     * clicked; reading this lateinit earlier throws.
     */
    lateinit var currentState: State
    /**
     * Copied from the last non-null prizeState; a later state without a prize leaves the old text
     * in place.
     */
    var prizeDescription: String? = null
    /**
     * A null value means no load is tracked; onAttachedToWindow uses that to decide whether to
     * restart the image load.
     */
    private var imageJob: Job? = null
    /**
     * Set by callers; dismissed and cleared when the view leaves the window.
     */
    var prizeTooltip: Tooltip? = null

    private val cornerRadius = context.getDimen(R.dimen.bank_sdk_product_corner_radius)
    private val borderWidth = context.getDimen(R.dimen.bank_sdk_product_border_width)

    init {
        CardHelper.apply(this)
        radius = context.resources.getDimension(R.dimen.bank_sdk_product_corner_radius)
        elevation = 0f
        setCardBackgroundColor(Color.TRANSPARENT)
        // Clips loaded images and tints to the background's rounded outline.
        binding.productBackground.clipToOutline = true

        // A click is forwarded only while the current top-right content is an Alert; otherwise it
        // is ignored.
        binding.productAlert.setOnClickListener {
            (currentState.topRightContent as? TopRightContent.Alert)?.let { alert ->
                onNotificationClickListener.invoke(alert.notification)
            }
        }
        binding.bankCard.setOnClickListener {
            onBankCardClickListener.invoke()
        }
        binding.productAction.setOnClickListener {
            onProductButtonClickListener.invoke(currentState.buttonAction)
        }
    }

    private fun setBackgroundAnimation(state: State) {
        loadImageInto(state.backgroundAnimation, binding.productBackground)
        drawBorder(state.borderColor)
    }

    private fun setBackgroundColor(state: State) {
        state.backgroundColor?.let {
            binding.productBackground.background.setTint(it.resolveColor(context))
        }
        drawBorder(state.borderColor)
    }

    /**
     * Cancels any earlier load so an older image cannot land on top of a newer background. A null
     * URL or a failed load leaves the tinted base background as it is.
     */
    private fun setBackgroundImageByUrl(state: State) {
        imageJob?.cancel()
        // This scope is created per call, and imageJob is the only handle to cancel the load.
        imageJob = CoroutineScope(Dispatchers.IO).launch {
            val drawable = state.backgroundImageUrl?.let { backgroundImageUrl ->
                loadImage(
                    backgroundImageUrl.themedUrl(context),
                    ImageResize(
                        imageScale = ImageScale.Fit,
                        cornerRadius = R.dimen.bank_sdk_product_corner_radius
                    ),
                    context
                )?.drawable
            }
            // Views may only be touched on the main thread
            withContext(Dispatchers.Main) {
                if (drawable != null) {
                    binding.productBackground.background = drawable
                    // Assigning the image replaces the whole background, including any border
                    // layer, so the border is drawn again on top.
                    drawBorder(state.borderColor)
                }
            }
        }
    }

    /**
     * On the first render currentState is not initialised, so the comparison is false and
     * everything is drawn. A later state with the same resolved source and border skips all work.
     */
    private fun setProductBackground(state: State) {
        // Nothing to redraw when the background source and the border stay the same
        (::currentState.isInitialized && currentState.resolveBackground() == state.resolveBackground() && currentState.borderColor == state.borderColor).let {
            if (!it) {
                binding.productBackground.run {
                    // Clears both background and image, then installs the base wallet drawable
                    // that setBackgroundColor tints.
                    background = null
                    setImageResource(0)
                    setBackgroundResource(R.drawable.bank_sdk_product_wallet_background)
                }
                setBackgroundColor(state)

                // Stops any in-flight URL load before a new source is chosen.
                imageJob?.cancel()
                // The animation wins over the URL; with neither, only the tinted colour stays.
                when {
                    state.backgroundAnimation != null -> setBackgroundAnimation(state)
                    state.backgroundImageUrl != null -> setBackgroundImageByUrl(state)
                }
            }
        }
    }

    /**
     * A null colour adds nothing. Otherwise each call wraps the current background in a new
     * LayerDrawable with a stroked outline on top.
     */
    fun drawBorder(borderColor: ColorModel?) {
        borderColor?.let {
            val shapeDrawable = ShapeDrawable()
            shapeDrawable.shape = RoundRectShape(
                FloatArray(8) { cornerRadius },
                null,
                null
            )
            shapeDrawable.paint.color = it.resolveColor(context)
            shapeDrawable.paint.style = Paint.Style.STROKE
            shapeDrawable.paint.strokeWidth = borderWidth
            val layerDrawable =
                LayerDrawable(arrayOf(binding.productBackground.background, shapeDrawable))
            binding.productBackground.background = layerDrawable
        }
    }

    /**
     * Picks the source actually shown: animation first, then the URL as a Crop image model, then
     * the colour. For example, two states with the same animation but red and blue colours resolve
     * equal, so a colour change alone is not redrawn.
     */
    private fun State.resolveBackground(): Any? {
        return backgroundAnimation ?: backgroundImageUrl?.toImageModel { url ->
            ImageModel.Url(
                url = url,
                imageScale = ImageScale.Crop
            )
        } ?: backgroundColor
    }

    fun render(state: State) {
        setProductBackground(state)
        loadImageInto(state.icon, binding.productIcon)
        binding.productTitle.text = state.title.toCharSequence(context)
        // The appearance is applied before setTextColor, because a text appearance can carry its
        // own colour and would override one set earlier.
        binding.productTitle.setTextAppearance(
            when (state.style) {
                ProductViewStyle.DEFAULT -> R.style.Widget_Bank_Text_Title2
                ProductViewStyle.SMALL -> R.style.Widget_Bank_Text_Body2
            }
        )
        // Falls back to the theme's primary text colour when the state has none.
        binding.productTitle.setTextColor(
            state.textColor?.resolveColor(context)
                ?: context.getThemeColor(R.attr.bankColor_textIcon_primary)
        )
        binding.productBalance.text = state.balance?.toCharSequence(context)
        binding.productBalance.setTextColor(
            state.textColor?.resolveColor(context)
                ?: context.getThemeColor(R.attr.bankColor_textIcon_primary)
        )
        // The button is hidden when buttonState is null, and render is given only a non-null
        // state.
        binding.productAction.isVisible = state.buttonState != null
        state.buttonState?.let { buttonState -> binding.productAction.render { buttonState } }

        // Every branch sets all three accessories' visibility, so views from the previous state do
        // not linger.
        when (val topRightContent = state.topRightContent) {
            is TopRightContent.BankCard -> {
                binding.bankCard.isVisible = true
                binding.productAlert.isVisible = false
                binding.arrow.isVisible = false
                binding.bankCard.setState(topRightContent.state)
            }
            is TopRightContent.Alert -> {
                binding.bankCard.isVisible = false
                binding.productAlert.isVisible = true
                binding.arrow.isVisible = false
                val alertView = binding.productAlert
                val alertState = topRightContent.state
                val alertBinding = alertView.binding
                // Colours are applied only when present; a null colour keeps whatever tint the
                // view already had.
                alertState.backgroundColor?.let { color ->
                    alertView.background.setTint(color.resolveColor(alertView.context))
                }
                alertState.textColor?.let { color ->
                    alertBinding.notificationText.setTextColor(color.resolveColor(alertView.context))
                }
                alertBinding.notificationText.text = alertState.text
            }
            is TopRightContent.ForwardArrow -> {
                binding.bankCard.isVisible = false
                binding.productAlert.isVisible = false
                binding.arrow.isVisible = topRightContent.isVisible
                // Tint and click are set only while the arrow is visible, and its click reuses the
                // bank-card listener.
                if (binding.arrow.isVisible) {
                    topRightContent.tint?.let { color ->
                        binding.arrow.tintWith(color.resolveColor(context))
                    }
                    binding.arrow.setIconWithClick(
                        ArrowIcon(binding.arrow).asRes()
                    ) { onBankCardClickListener.invoke() }
                }
            }
            null -> {
                binding.bankCard.isVisible = false
                binding.productAlert.isVisible = false
                binding.arrow.isVisible = false
            }
        }

        // When prizeState is null the view is hidden, but its previous listener and binding stay
        // attached.
        binding.productPrize.isVisible = (state.prizeState != null)
        state.prizeState?.let { prizeState ->
            prizeDescription = prizeState.description
            binding.productPrize.bind(prizeState)
            binding.productPrize.setOnClickListener {
                onProductPrizeClickListener.invoke(prizeState)
            }
        }
        // Stored last so that setProductBackground above compares against the previous state.
        currentState = state
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the URL load only after render has run, when no job is tracked (it was cleared
        // on detach) and the state shows a URL image rather than an animation.
        if (::currentState.isInitialized && imageJob == null &&
            currentState.backgroundAnimation == null && currentState.backgroundImageUrl != null
        ) {
            setBackgroundImageByUrl(currentState)
        }
    }

    override fun onDetachedFromWindow() {
        // Nulling the job lets the next attach see that the image must be loaded again.
        imageJob?.cancel()
        imageJob = null
        prizeTooltip?.dismiss()
        prizeTooltip = null
        super.onDetachedFromWindow()
    }

    /**
     * The animator runs on productLayout and reacts to view states such as pressed.
     */
    fun setStateAnimation(animationRes: Int) {
        binding.productLayout.stateListAnimator = AnimatorInflater.loadStateListAnimator(
            context,
            animationRes
        )
    }

    /**
     * Carries everything render needs. backgroundAnimation, backgroundImageUrl and backgroundColor
     * compete for the background in that order, and borderColor is drawn over whichever wins.
     */
    data class State(
        val backgroundColor: ColorModel?,
        val backgroundImageUrl: ThemedImageUrlEntity?,
        val icon: ImageModel?,
        val title: Text,
        val balance: Text?,
        val textColor: ColorModel?,
        val buttonAction: String?,
        val buttonState: BankButtonView.State?,
        val topRightContent: TopRightContent?,
        val backgroundAnimation: ImageModel?,
        val prizeState: PrizeProgressView.State?,
        val borderColor: ColorModel?,
        val agreementId: String?,
        val style: ProductViewStyle,
        val action: String?,
        val displayTypeName: String
    )

    enum class ProductViewStyle {
        DEFAULT, SMALL
    }

    /**
     * Selects the single accessory in the top-right corner; a null value in State hides all of
     * them.
     */
    sealed class TopRightContent {
        data class BankCard(
            val state: BankCardIconView.State
        ) : TopRightContent()

        data class Alert(
            val state: NotificationSmallView.State,
            val notification: ProductNotification
        ) : TopRightContent()

        data class ForwardArrow(
            val isVisible: Boolean,
            val tint: ColorModel?
        ) : TopRightContent()
    }

    companion object {

        private const val NO_FLAGS = 0
    }
}
