/*
 * Runs the amount step of a transfer: it builds the screen, wires the amount and comment fields
 * and a paged row of action buttons, and forwards taps to the view model, which owns the state.
 * onViewCreated rebuilds the view model state from the shared transfer data and validates it.
 * render then draws each new state, and consumeSideEffect plays one-off events such as wiggles,
 * hiding the keyboard or debounced validation. The fragment remembers the last drawn state and the
 * open comment tooltip so that a repeated state does no work, and onDestroyView clears both.
 */
package com.yandex.bank.feature.transfer.internal.screens.amount.presentation

import amount.AmountInputTextWatcher
import amount.AmountPageChangeListener
import amount.CommentFocusListener
import amountstate.AmountValidation
import amount.TransferAmountSideEffect
import amount.TransferAmountViewState
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import animations.playAnimation
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.transfer.utils.AmountResizeTextWatcher
import com.yandex.bank.core.transfer.utils.CommentTextWatcher
import com.yandex.bank.core.transfer.utils.debounceValidation
import com.yandex.bank.core.utils.text.DigitsTextWatcher
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons.StadiumButtonState
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons.StadiumButtonsAdapter
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons.StadiumButtonsIndicator
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons.StadiumPageTransformer
import com.yandex.bank.widgets.common.StadiumButtonView
import com.yandex.bank.widgets.common.Tooltip
import com.yandex.bank.widgets.common.keyboard.bindToEditText
import databinding.TransferAmountInputBinding
import com.yandex.bank.core.mvp.SideEffect
import input.InputFieldUtils
import input.InputStyle
import keyboard.hideKeyboard
import kotlinx.coroutines.launch
import javax.inject.Provider
import amountmapping.toTransferAmountViewState
import com.yandex.bank.feature.transfer.internal.screens.amount.domain.ValidationType
import ru.yandex.mobile.gasstations.R
import transferdata.DataManager
import dimensions.dpi as dp

/**
 * The provider creates the view model. The data manager supplies the amount and comment saved in
 * the transfer data, so they can be put back into the fields.
 */
internal class TransferAmountInputFragment internal constructor(
    private val viewModelFactory: Provider<TransferAmountViewModel>,
    private val transferProcessDataManager: DataManager,
) : BaseMvvmFragment<TransferAmountInputBinding, TransferAmountViewState, TransferAmountViewModel>(
    viewModelClass = TransferAmountViewModel::class.java
) {

    /**
     * Created with the fragment rather than with the view. Each tap on a pager page comes back
     * through onStadiumButtonClicked.
     */
    private val stadiumButtonsAdapter = StadiumButtonsAdapter(::onStadiumButtonClicked)

    /**
     * The last state drawn by render. It is null before the first render and after onDestroyView,
     * so the next render always redraws.
     */
    private var viewState: TransferAmountViewState? = null
    private var tooltip: Tooltip? = null
    /**
     * The message of the open tooltip, kept so the same message does not rebuild the tooltip.
     */
    private var tooltipText: String? = null

    private fun onStadiumButtonClicked(clicked: StadiumButtonState, clickedPart: StadiumButtonView.ClickedPart) {
        with(viewModel) {
            when (clicked) {
                StadiumButtonState.Back -> {
                    // The check is reset before leaving, so the state holds no stale validation result.
                    setState(getState().copy(validation = AmountValidation.None))
                    router.exit()
                }
                is StadiumButtonState.Stadium -> {
                    // Tapping the whole button leaves the screen as it is, without resetting
                    // validation as Back does.
                    when (clickedPart) {
                        StadiumButtonView.ClickedPart.FULL_BUTTON -> router.exit()
                        StadiumButtonView.ClickedPart.RIGHT_PART -> {
                            val validation = getState().validation
                            // The transfer is sent only when the check passed while the input was
                            // already in Confirming. That happens after a tap that reached the
                            // else branch below.
                            if (validation is AmountValidation.Valid && getState().amountInput == ValidationType.Confirming) {
                                navigateToResult()
                            } else if (validation is AmountValidation.TooMuch || validation == AmountValidation.Failed) {
                                emitSideEffect(TransferAmountSideEffect.WiggleAmount)
                            } else if (validation is AmountValidation.TooLittle) {
                                emitSideEffect(TransferAmountSideEffect.WiggleAmount)
                                showTooLittleTooltip(validation)
                            } else {
                                // Sending waits for the amount's check with its fee, which then sends it.
                                setState(getState().copy(amountInput = ValidationType.Confirming, isSubmitRequested = true))
                                validateAmount()
                            }
                        }
                    }
                }
                // A None button ignores taps.
                StadiumButtonState.None -> {
                }
            }
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): TransferAmountInputBinding {
        val binding = TransferAmountInputBinding.inflate(
            inflater,
            container,
            false
        )
        // Side padding with clipToPadding off lets neighbouring pages show at the edges, and an
        // offscreenPageLimit of 2 keeps them laid out. The composite transformer applies the
        // margin first, then the stadium transform.
        binding.transferAmountStadiumButtons.apply {
            adapter = stadiumButtonsAdapter
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            clipToPadding = false
            clipChildren = false
            offscreenPageLimit = 2
            val pageMargin = 24.dp
            val offset = 10.dp
            setPadding(pageMargin, 0, pageMargin, 0)
            val transformer = CompositePageTransformer()
            transformer.addTransformer(MarginPageTransformer(offset))
            transformer.addTransformer(StadiumPageTransformer())
            setPageTransformer(transformer)
            // ViewPager2's first child is its inner list; turning off its overscroll removes the
            // edge glow.
            getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
            registerOnPageChangeCallback(AmountPageChangeListener(this@TransferAmountInputFragment))
        }
        // Tapping empty space takes focus from both fields.
        binding.root.setOnClickListener {
            binding.transferAmountInput.clearFocus()
            binding.transferAmountAddComment.clearFocus()
        }
        binding.keyboard.bindToEditText(binding.transferAmountInput)
        // TextView runs its watchers in the order they were added, so these three see each change
        // in this order.
        binding.transferAmountInput.addTextChangedListener(AmountInputTextWatcher(this))
        binding.transferAmountInput.addTextChangedListener(DigitsTextWatcher())
        binding.transferAmountInput.addTextChangedListener(
            AmountResizeTextWatcher(
                context = requireContext(),
                editText = binding.transferAmountInput,
                currencyView = binding.transferInputAmountCurrency,
                container = binding.root as ConstraintLayout,
            )
        )
        // The saved amount is set after the watchers are attached, so they process it like typed
        // input. It is written as plain digits.
        transferProcessDataManager.transferProcessData.transferringAmount?.let { amount ->
            binding.transferAmountInput.setText(amount.toPlainString())
        }

        // Wiggles the comment field and gives it the error style when CommentTextWatcher calls it.
        val markError = {
            binding.transferAmountAddComment.run {
                playAnimation(R.anim.bank_sdk_animation_wiggle)
                InputFieldUtils.setStyle(this, InputStyle.Error)
            }
        }

        // Replaces transferProcessData with a copy that carries the new comment, so the rest of
        // the transfer reads the latest text.
        val onCommentChanged = { comment: String ->
            val dataManager = viewModel.dataManager
            dataManager.transferProcessData = dataManager.transferProcessData.copy(comment = comment)
        }
        val commentValidator = CommentTextWatcher(
            binding.transferAmountAddComment,
            markError,
            onCommentChanged
        )
        binding.transferAmountAddComment.addTextChangedListener(commentValidator)
        binding.transferAmountAddComment.onFocusChangeListener = CommentFocusListener(this, binding)
        // The comment is restored after CommentTextWatcher is attached, so it is validated, and
        // onCommentChanged writes it back into transferProcessData.
        transferProcessDataManager.transferProcessData.comment?.let { comment ->
            binding.transferAmountAddComment.setText(comment)
        }

        return binding
    }

    /**
     * The state is rebuilt from the transfer data each time the view is created, so returning to
     * the screen shows the saved amount and comment, checked again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val model = viewModel
        model.setState(model.dataManager.transferProcessData.toTransferAmountViewState())
        model.validateAmount()
        // Report the state to analytics only when it differs from the last reported one
        val analytics = model.amountAnalyticsInteractor
        val state = model.getState()
        if (state != analytics.lastState) {
            analytics.trackState(state, analytics.screenParams)
            // Storing the tracked state means that recreating the view with an unchanged state
            // does not report it twice.
            analytics.lastState = state
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The amount field gets focus on every resume, so the bound keyboard is ready.
        binding.transferAmountInput.requestFocus()
    }

    override fun onDestroyView() {
        // Hides any open tooltip and clears its text. Clearing viewState makes the next view's
        // first render draw everything.
        showCommentTooltip(null)
        viewState = null
        // The adapter outlives the view, so the pager is detached from it before the view goes away.
        binding.transferAmountStadiumButtons.adapter = null
        super.onDestroyView()
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Other side effects are left alone here, and the else branch covers the remaining
        // TransferAmountSideEffect cases.
        if (sideEffect !is TransferAmountSideEffect) return
        when (sideEffect) {
            TransferAmountSideEffect.HideKeyboard -> hideKeyboard(view)
            // Validation is debounced rather than run on every keystroke.
            TransferAmountSideEffect.ValidateAmount -> debounceValidation(this, null, viewModel::validateAmount)
            // The amount and its currency sign wiggle together.
            TransferAmountSideEffect.WiggleAmount -> {
                binding.transferAmountInput.run {
                    playAnimation(R.anim.bank_sdk_animation_wiggle)
                }
                binding.transferInputAmountCurrency.run {
                    playAnimation(R.anim.bank_sdk_animation_wiggle)
                }
            }
            else -> Unit
        }
    }

    override fun render(viewState: TransferAmountViewState) {
        // Equal states are skipped, so repeated emissions cause no transitions or adapter
        // refreshes.
        if (this.viewState != viewState) {
            val previousFee = this.viewState?.fee
            val nextFee = viewState.fee
            TransitionManager.beginDelayedTransition(
                binding.root as ViewGroup,
                TransitionSet().apply {
                    setOrdering(TransitionSet.ORDERING_TOGETHER)
                    addTransition(Fade(Fade.OUT))
                    addTransition(ChangeBounds())
                    addTransition(Fade(Fade.IN))
                    // excludeTarget with true leaves a view out of the transition. When the fee is
                    // unchanged, the amount and currency views are excluded; when it changes (for
                    // example from null to a value), they animate with the layout. The pager is
                    // always excluded.
                    excludeTarget(R.id.transferAmountInput, previousFee == nextFee)
                    excludeTarget(R.id.transferInputAmountCurrency, previousFee == nextFee)
                    excludeTarget(R.id.transferAmountStadiumButtons, true)
                }
            )
            stadiumButtonsAdapter.items = viewState.buttons
            // The whole list is refreshed, since the items are replaced at once.
            stadiumButtonsAdapter.notifyDataSetChanged()

            // Attach the indicator to the pager and size it by the page count
            val indicator: StadiumButtonsIndicator = binding.transferAmountButtonsIndicator
            val pager = binding.transferAmountStadiumButtons
            // The helper is removed from the previous pager before it is added again. Without
            // this, each render would register one more callback, and after three renders the dots
            // would react three times.
            indicator.viewPager?.unregisterOnPageChangeCallback(indicator.indicatorHelper)
            indicator.viewPager = pager
            pager.registerOnPageChangeCallback(indicator.indicatorHelper)
            val dotsAdapter = indicator.adapter
            val pageCount = checkNotNull(pager.adapter) { "Adapter is missing" }.itemCount
            // A single page hides the dots but keeps their space, because INVISIBLE still takes
            // part in layout; two or more pages show them.
            indicator.visibility = if (pageCount < 2) View.INVISIBLE else View.VISIBLE
            dotsAdapter.itemCount = pageCount
            dotsAdapter.notifyDataSetChanged()

            binding.transferAmountToolbar.title = viewState.title
            binding.transferInputAmountCurrency.text = viewState.currency
            binding.transferAmountFee.run {
                // A null fee removes the fee line from the layout.
                visibility = if (viewState.fee == null) View.GONE else View.VISIBLE
                text = viewState.fee
            }

            // A null error closes the tooltip, and a new error replaces it.
            showCommentTooltip(viewState.commentError)

            // Stored last, so the equality check above compares against what is really on screen.
            this.viewState = viewState
        }
    }

    /**
     * Each call takes a view model from the provider.
     */
    override fun createViewModel(): TransferAmountViewModel = viewModelFactory.get()

    private fun showCommentTooltip(message: String?) {
        // For example, showing "A" twice leaves the first tooltip open, "A" then "B" swaps it, and
        // "A" then null closes it. The new tooltip opens above tooltipAnchor.
        if (tooltipText == message) return
        tooltipText = message
        tooltip?.hide()
        tooltip = null
        message?.let {
            tooltip = Tooltip.Builder.create(binding.root.context)
                .title(Text.from(message))
                .position(Tooltip.PreferredPosition.TOP)
                .build().also { it.show(binding.tooltipAnchor) }
        }
    }
}
