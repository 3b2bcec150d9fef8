/*
 * Card view that shows one product from a State value: a title, an expanded or collapsed subtitle,
 * an icon, and an optional background image, bank card icon and action button. Callers create it,
 * register click listeners and then call bind with each new State. bind fills the views, updates
 * accessibility and only then stores the state, so the accessibility code can compare the incoming
 * State with the previous one. Click handlers and custom accessibility actions read the stored
 * state when they fire, so they do nothing before the first bind.
 */
package com.yandex.bank.feature.main.internal.widgets

import android.animation.AnimatorInflater
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import com.yandex.bank.core.design.spoiler.SpoilerTextView
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.bindImage
import com.yandex.bank.core.utils.ext.html
import com.yandex.bank.core.utils.ext.view.boldToMediumStyle
import com.yandex.bank.core.utils.ext.view.bindTextColor
import com.yandex.bank.core.utils.ext.view.setHtml
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.BankCardIconView
import ft.ProductCardBinding
import j8.ViewBindings
import n1.ViewAccessibility
import qo.ImageModel
import ru.yandex.mobile.gasstations.R

/**
 * Built from code with only a Context. The constructor inflates the card layout into this view and
 * makes the whole card clickable and focusable.
 */
internal class ProductCardView(context: Context) : ConstraintLayout(context, null, 0) {

    private val binding: ProductCardBinding

    /**
     * Last State passed to bind, or null until the first bind. Listeners and accessibility actions
     * read it at the moment they run, not when they were registered.
     */
    var state: State? = null
    /**
     * Maps ACTION_BUTTON_KEY and BANK_CARD_ICON_KEY to the ids returned when custom accessibility
     * actions were added to the root, so each action can be removed before it is added again.
     */
    private val accessibilityActionIds = mutableMapOf<String, Int>()

    /**
     * Kept as a field so the bank card accessibility action can call the same listener as a tap;
     * setOnBankCardIconClickListener sets it.
     */
    var bankCardIconClickListener: ((State) -> Unit)? = null

    /**
     * Kept as a field so the action button accessibility action can call the same listener as a
     * tap; setOnActionButtonClickListener sets it.
     */
    var actionButtonClickListener: ((State) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_product_card_view, this)
        // Looks up the required child views; fails with the id of the first missing one.
        binding = run {
            var missingViewId = R.id.actionButton
            val actionButton: BankButtonView? = ViewBindings.findChildViewById(this, R.id.actionButton)
            if (actionButton != null) {
                missingViewId = R.id.backgroundImage
                val backgroundImage: ImageView? = ViewBindings.findChildViewById(this, R.id.backgroundImage)
                if (backgroundImage != null) {
                    missingViewId = R.id.bankCard
                    val bankCard: BankCardIconView? = ViewBindings.findChildViewById(this, R.id.bankCard)
                    if (bankCard != null) {
                        missingViewId = R.id.expandedSubtitle
                        val expandedSubtitle: TextView? =
                            ViewBindings.findChildViewById(this, R.id.expandedSubtitle)
                        if (expandedSubtitle != null) {
                            missingViewId = com.yandex.passport.R.id.icon
                            val icon: ImageView? =
                                ViewBindings.findChildViewById(this, com.yandex.passport.R.id.icon)
                            if (icon != null) {
                                missingViewId = com.yandex.passport.R.id.title
                                val title: TextView? =
                                    ViewBindings.findChildViewById(this, com.yandex.passport.R.id.title)
                                if (title != null) {
                                    missingViewId = R.id.unexpandedSubtitle
                                    val unexpandedSubtitle: SpoilerTextView? =
                                        ViewBindings.findChildViewById(this, R.id.unexpandedSubtitle)
                                    if (unexpandedSubtitle != null) {
                                        return@run ProductCardBinding(
                                            this,
                                            actionButton,
                                            backgroundImage,
                                            bankCard,
                                            expandedSubtitle,
                                            icon,
                                            title,
                                            unexpandedSubtitle
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(missingViewId)
            )
        }
        // bind tints this background with the State's backgroundColor.
        setBackgroundResource(R.drawable.bank_sdk_product_card_view_background)
        stateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                context,
                R.animator.bank_sdk_click_transition_y_animator
            )
        isClickable = true
        isFocusable = true

        // The card itself is announced as one accessible element, using the content description
        // that the spoiler listener below sets on the root.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * Runs from bind before this.state is updated, so this.state here is the previous State.
     * Example: the first expanded bind with button A adds the action because the previous state is
     * null. A second bind with the same A, and the key present, leaves it alone. A collapsed bind
     * removes every action, and expanding again with A re-adds it because the key is gone.
     */
    private fun setAccessibilityState(state: State) {
        val spoilerHiddenAmountAccessibilityText =
            context?.getString(R.string.bank_sdk_spoilers_accessibility_spoiler_hidden_amount)
        val titleAccessibilityText = state.contentDescription?.let { accessibilityContentDescription ->
            accessibilityContentDescription.toCharSequence(context)?.toString()?.html()
        }
        // The listener is replaced on every bind and captures this State. The root description
        // becomes the title plus either the hidden-amount string or the subtitle text, depending
        // on whether the spoiler currently hides the amount.
        binding.unexpandedSubtitle.setSpoilerStateListener { isHidden ->
            binding.root.contentDescription = if (isHidden) {
                "$titleAccessibilityText $spoilerHiddenAmountAccessibilityText"
            } else {
                "$titleAccessibilityText ${state.subtitle?.toCharSequence(context)}"
            }
        }
        if(state.isCardExpanded) {
            // Re-adds the action only when the button state changed or no action is registered
            // yet. The label is the button's text after bind has already rendered it.
            if (state.actionButton != this.state?.actionButton || !accessibilityActionIds.containsKey(ACTION_BUTTON_KEY)) {
                removeAccessibilityAction(binding.root, ACTION_BUTTON_KEY)
                val closeDescription = binding.actionButton.text?.toCharSequence(context)
                // With no button text, no action is added. The key stays absent, so the next
                // expanded bind tries again.
                if (closeDescription != null) {
                    accessibilityActionIds[ACTION_BUTTON_KEY] = ViewAccessibility.addAccessibilityAction(
                        binding.root,
                        closeDescription
                    ) { _, _ ->
                        this@ProductCardView.state?.let { actionButtonClickListener?.invoke(it) }
                        true
                    }
                }
            }
            if (state.bankCard != this.state?.bankCard || !accessibilityActionIds.containsKey(BANK_CARD_ICON_KEY)) {
                removeAccessibilityAction(binding.root, BANK_CARD_ICON_KEY)
                // If the card view has no content description, the whole method returns here and
                // no card action is registered.
                val cardDescription = binding.bankCard.contentDescription ?: return
                accessibilityActionIds[BANK_CARD_ICON_KEY] = ViewAccessibility.addAccessibilityAction(
                    binding.root,
                    cardDescription
                ) { _, _ ->
                    this@ProductCardView.state?.let { bankCardIconClickListener?.invoke(it) }
                    true
                }
            }
        } else {
            // Collapsed cards expose no custom actions. Every stored id is removed and the map is
            // emptied, which forces both actions to be re-added on the next expanded bind.
            accessibilityActionIds.values.forEach {
                ViewAccessibility.removeAccessibilityActionById(binding.root, it)
            }
            accessibilityActionIds.clear()
        }

    }

    /**
     * Does nothing when no id is stored for key. Otherwise it removes the action by its id,
     * notifies accessibility of the change and forgets the id.
     */
    fun removeAccessibilityAction(view: View, key: String) {
        accessibilityActionIds[key]?.let { actionId ->
            ViewAccessibility.removeActionWithId(actionId, view)
            ViewAccessibility.notifyAccessibilityStateChanged(view, IMPORTANT_FOR_ACCESSIBILITY_AUTO)
            accessibilityActionIds.remove(key)
        }
    }

    /**
     * Order matters here. The bank card and button are rendered before setAccessibilityState, so
     * their text and description are current. The state is stored last, so the comparison sees the
     * old value.
     */
    fun bind(state: State) {
        background.setTint(state.backgroundColor.resolveColor(context))
        bindImage(state.icon, binding.icon)
        binding.title.setHtml(state.title, context.boldToMediumStyle())
        binding.title.bindTextColor(state.titleColor)

        binding.expandedSubtitle.setHtml(state.subtitle, context.boldToMediumStyle())
        binding.expandedSubtitle.bindTextColor(state.subtitleColor)

        binding.unexpandedSubtitle.setHtml(state.collapsedSubtitle, context.boldToMediumStyle())
        binding.unexpandedSubtitle.bindTextColor(state.subtitleColor)

        bindImage(state.backgroundImage, binding.backgroundImage)

        // A null bank card leaves the previous render in place; the view is only hidden below.
        state.bankCard?.let {
            binding.bankCard.render(it)
        }

        state.actionButton?.let {
            binding.actionButton.render(it)
        }

        setAccessibilityState(state)

        // isInvisible keeps hidden views in the layout, so the card's size stays the same between
        // the expanded and collapsed forms.
        binding.expandedSubtitle.isInvisible = !state.isCardExpanded

        binding.unexpandedSubtitle.run {
            isInvisible = state.isCardExpanded
            // A new spoiler is created on every bind. The second argument tells it whether there
            // is a collapsed subtitle to cover.
            spoiler = spoilerFactory.createSpoiler(
                state.spoilerParticleColor,
                state.collapsedSubtitle != null,
                spoilerParams,
            )
        }
        // Optional parts show only when present and the card is expanded. For example, an expanded
        // card with a null backgroundImage still hides the image view.
        binding.bankCard.isInvisible = (state.bankCard == null || !state.isCardExpanded)
        binding.actionButton.isInvisible = (state.actionButton == null || !state.isCardExpanded)
        binding.backgroundImage.isInvisible = (state.backgroundImage == null || !state.isCardExpanded)

        this.state = state
    }

    /**
     * Stores the listener for the accessibility action and also wires the button tap. Both pass
     * the current State and do nothing before the first bind.
     */
    fun setOnActionButtonClickListener(listener: (State) -> Unit) {
        actionButtonClickListener = listener
        binding.actionButton.setOnClickListener { state?.let { listener(it) } }
    }

    fun setOnBankCardIconClickListener(listener: (State) -> Unit) {
        bankCardIconClickListener = listener
        binding.bankCard.setOnClickListener { state?.let { listener(it) } }
    }

    /**
     * Handles a tap on the card as a whole, passing the stored State.
     */
    fun setOnProductActionClickListener(listener: (State) -> Unit) {
        setOnClickListener { state?.let { listener(it) } }
    }

    /**
     * Immutable input for bind, with a new instance for each update. Equality of the nested
     * bankCard and actionButton states decides whether their accessibility actions are rebuilt.
     */
    data class State(
        val id: String,
        val isCardExpanded: Boolean,
        val title: Text,
        val titleColor: ColorModel,
        val subtitle: Text?,
        val collapsedSubtitle: Text?,
        val subtitleColor: ColorModel,
        val contentDescription: Text?,
        val icon: ImageModel?,
        val backgroundColor: ColorModel,
        val backgroundImage: ImageModel?,
        val productDeeplink: String,
        val bankCard: BankCardIconView.State?,
        val actionButton: BankButtonView.State?,
        val actionButtonDeeplink: String?,
        val agreementId: String?,
        val spoilerParticleColor: ColorModel
    )

    private companion object {
        const val INITIAL_VALUE = 0
        const val ACTION_BUTTON_KEY = "ActionButton"
        const val BANK_CARD_ICON_KEY = "BankCardIcon"
    }
}
