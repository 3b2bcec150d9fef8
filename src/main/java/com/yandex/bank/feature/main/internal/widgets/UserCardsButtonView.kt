/*
 * Shows a button-like frame holding a row of overlapping bank logos, and reads the state's text to
 * accessibility services as the button's description. render passes logo items to an adapter that
 * diffs lists in the background. setBackgroundProvider stores a provider whose colour stream tints
 * the container. Each logo view also collects that colour when it attaches to the window. The
 * frame takes all touches itself and passes its pressed state down to the logos, so their press
 * animators play together. Set the provider before logos attach, because a logo that attaches
 * earlier is never tinted.
 */
package com.yandex.bank.feature.main.internal.widgets

import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.view.forEach
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import background.BackgroundProvider
import background.RoundedOutlineProvider
import buttonbinding.UserCardsButtonBinding
import colormodel.applyColorModel
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.utils.ext.collectIn
import com.yandex.bank.core.utils.loadInto
import com.yandex.bank.core.utils.text.Text
import ru.elranor.recycler.SpacingItemDecoration
import com.yandex.bank.core.utils.text.toCharSequence
import dimens.dpToPx
import dimens.dpToPxFloat
import images.ImageModel
import imageloading.ImageRequests
import logobinding.BankLogoItemBinding
import ru.yandex.mobile.gasstations.R
import viewscope.viewScope

internal class UserCardsButtonView constructor(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs, 0) {

    /**
     * Inflating with this view as the parent puts the layout straight inside the frame, with no
     * extra wrapper.
     */
    private val binding: UserCardsButtonBinding =
        UserCardsButtonBinding.inflate(LayoutInflater.from(context), this)

    private var backgroundProvider: BackgroundProvider? = null

    /**
     * Both diff checks use whole-item equality, so a logo whose image changes counts as one
     * removal plus one insertion, not as a rebind of the same row.
     */
    private val adapter = AsyncListDifferDelegationAdapter(
        AsyncDifferConfig.Builder(getLogosItemDiffCallback()).build(),
        adapterDelegateViewBinding<LogoItem, LogoItem, BankLogoItemBinding>(
            { inflater, parent ->
                BankLogoItemBinding.inflate(inflater, parent, false)
            }
        ) {
            binding.bankLogoImage.setCornerRadius(13.dpToPxFloat)
            binding.bankLogoImage.stateListAnimator = AnimatorInflater.loadStateListAnimator(
                this@UserCardsButtonView.context,
                R.animator.bank_sdk_card_logo_press_animator
            )

            // The stored provider is read at attach time, so a logo only picks up a tint if
            // setBackgroundProvider ran before it attached.
            onViewAttachedToWindow {
                backgroundProvider?.let {
                    it.backgroundColor
                        ?.collectIn(binding.root.viewScope) { background ->
                            binding.root.applyColorModel(background)
                        }
                }
            }

            bind {
                item.image.loadInto(binding.bankLogoImage)
            }

            // Clearing the image request here stops a slow load from landing on a holder that is
            // already showing a different logo.
            onViewRecycled {
                ImageRequests.forView(binding.bankLogoImage).clear()
            }
        }
    )

    /**
     * Accessibility services announce this frame as a button, even though it is a FrameLayout.
     */
    override fun getAccessibilityClassName(): CharSequence {
        return Button::class.java.name
    }

    init {
        binding.dataContainer.setCornerRadius(20.dpToPxFloat)

        // With three children, drawing step 0 returns child 2 and step 2 returns child 0, so the
        // first logo is drawn last and sits on top.
        with(binding.logosList) {
            addItemDecoration(SpacingItemDecoration(5.dpToPx))
            // Reversed drawing order so that earlier logos overlap later ones
            setChildDrawingOrderCallback { childCount, i ->
                childCount - i - 1
            }
            adapter = this@UserCardsButtonView.adapter
        }
    }

    /** Shows the logos of the user's cards' banks, with [State.Data.text] read out for the button. */
    fun render(state: State) {
        // Any state other than Data, Empty included, clears the list and sets the content
        // description to null.
        adapter.items = (state as? State.Data)?.logoItems.orEmpty()
        contentDescription = (state as? State.Data)?.text?.toCharSequence(context)
    }

    /**
     * Here only the container is tinted; each logo is tinted separately when it attaches.
     */
    fun setBackgroundProvider(provider: BackgroundProvider) {
        this.backgroundProvider = provider
        provider.backgroundColor
            .collectIn(viewScope) { background ->
                binding.dataContainer.applyColorModel(background)
            }
    }

    /**
     * Only the logos that are attached right now get the pressed flag, which makes their press
     * animators run while the frame itself is held.
     */
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        binding.logosList.forEach { child -> child.isPressed = pressed }
    }

    // Clips the view to an outline with rounded corners of the given radius
    private fun View.setCornerRadius(radius: Float) {
        clipToOutline = true
        outlineProvider = RoundedOutlineProvider(radius)
    }

    private fun getLogosItemDiffCallback() = object : DiffUtil.ItemCallback<LogoItem>() {

        override fun areItemsTheSame(
            oldItem: LogoItem,
            newItem: LogoItem
        ): Boolean {
            // Here identity means full equality, so two entries with equal images count as the
            // same item.
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: LogoItem,
            newItem: LogoItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    // Children never receive touches; the whole view handles them itself
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    sealed interface State {

        data class Data(
            val logoItems: List<LogoItem> = emptyList(),
            val text: Text? = null,
        ) : State

        object Empty : State
    }

    data class LogoItem(val image: ImageModel)
}
