/*
 * Shows an upsale offer inside a payment flow. The view model is built from an upsale suggestion
 * taken from the fragment arguments, and the fragment renders each state it emits. onCreateView
 * inflates the layout. onViewCreated then sets up the benefits adapter, the accept button
 * background and the click handlers, and starts collecting state. Each state sets the texts, picks
 * theme-dependent images and colors, and replaces the benefit list. Views are resolved lazily
 * through withId, so they can only be read once the view exists.
 */
package com.yandex.plus.pay.ui.internal.feature.upsale

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import base.BasePaymentFragment
import com.google.android.play.core.assetpacks.v0_2
import com.yandex.plus.pay.ui.core.api.feature.payment.option.PlusPayPaymentState
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.KoinPaymentDependencies
import com.yandex.plus.pay.ui.internal.utils.paymentViewModels
import drawables.withCornerRadius
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.collectLatest
import ru.yandex.mobile.gasstations.R
import themes.isDarkTheme
import themes.resolveColor
import uiutils.dimension
import uiutils.onClick
import upsalemodel.PaymentUpsaleBenefit
import upsalemodel.PaymentUpsaleViewModel
import viewbinding.LazyViewProperty

internal class PaymentUpsaleFragment : BasePaymentFragment() {

    /**
     * The factory runs when viewModel is first read. requireArguments throws if the fragment has
     * no arguments, and the elvis throws IllegalStateException if there is no parcelable under
     * ARGS_KEY.
     */
    private val viewModel: PaymentUpsaleViewModel by paymentViewModels {
        val keyValue = requireArguments().getParcelable<PlusPayPaymentState.UpsaleSuggestion>(ARGS_KEY)
            ?: throw IllegalStateException("Arguments not found")
        PaymentUpsaleViewModel(
            paymentInteractor = it.paymentInteractor,
            analytics = it.analytics,
            upsaleSuggestion = keyValue,
        )
    }

    /**
     * Like every withId property here, this is resolved on first access through requireView, so
     * reading it before onCreateView returns throws.
     */
    private val root by withId<CardView>(R.id.upsale_root)

    private val headingImageView by withId<ImageView>(R.id.upsale_image)

    private val title by withId<TextView>(R.id.upsale_title)

    private val rejectButton by withId<TextView>(R.id.upsale_reject_button)

    private val acceptButton by withId<TextView>(R.id.upsale_accept_button)

    private val buySubtitle by withId<TextView>(R.id.upsale_buy_subtitle)

    private val benefitsCard by withId<CardView>(R.id.upsale_benefits_card)

    private val benefitsRecycler by withId<RecyclerView>(R.id.upsale_benefits_recycler)

    private val backgroundImageView by withId<ImageView>(R.id.upsale_background_image)

    /**
     * A non-null url is loaded into the view through the configured image loader and the view is
     * shown. A null url sets the view to GONE, so it takes no layout space.
     */
    private fun bindImage(view: ImageView, url: String?) {
        if (url != null) {
            (dependencies as KoinPaymentDependencies).paymentConfig.imageLoader.load(url).into(view)
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context

        val adapter = PaymentUpsaleBenefitsAdapter()
        benefitsRecycler.adapter = adapter

        // Ripple in the pay_sdk_ripple color over the configured button style background with
        // rounded corners. With a null mask, the ripple is masked against that content drawable.
        val background = RippleDrawable(
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.pay_sdk_ripple)),
            (dependencies as KoinPaymentDependencies).paymentButtonStyle().background(context)
                .withCornerRadius(context.dimension(R.dimen.pay_sdk_button_corner_radius)),
            null,
        )
        acceptButton.background = background

        acceptButton.onClick { viewModel.onAccept() }
        rejectButton.onClick { viewModel.onReject() }

        // collectLatest cancels a render still running when a newer state arrives, and
        // launchWhenStarted suspends collection while the fragment's view is below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collectLatest { state ->
                val context = requireContext()
                val theme = (dependencies as KoinPaymentDependencies).paymentConfig.theme.value
                // Colors that fail to resolve fall back to a black background and white text.
                val backgroundColor = resolveColor(theme, context, state.backgroundColor) ?: Color.BLACK
                val textColor = resolveColor(theme, context, state.textColor) ?: Color.WHITE
                // The dark theme selects the dark variant. A null image pair gives null, which
                // bindImage turns into a hidden view.
                val backgroundImage = state.backgroundImage?.let { if (isDarkTheme(theme, context)) it.dark else it.light }
                val headingImage = state.headingImage?.let { if (isDarkTheme(theme, context)) it.dark else it.light }
                title.text = state.title
                acceptButton.text = state.acceptText
                rejectButton.text = state.rejectText
                // Sets the subtitle view from state.subtitle through v0_2.l0.
                v0_2.l0(buySubtitle, state.subtitle)

                bindImage(backgroundImageView, backgroundImage)
                bindImage(headingImageView, headingImage)

                root.setCardBackgroundColor(backgroundColor)
                // The card takes the text color at 10% alpha: 255 * 0.1 = 25.5, which roundToInt
                // makes 26.
                benefitsCard.setCardBackgroundColor(
                    ColorUtils.setAlphaComponent(textColor, (255 * 0.1f).roundToInt())
                )
                title.setTextColor(textColor)
                rejectButton.setTextColor(textColor)
                buySubtitle.setTextColor(textColor)

                // Alpha handed to each benefit item: 0.15 in the dark theme, 0.05 otherwise.
                val alpha = if (isDarkTheme(theme, requireContext())) .15f else .05f
                // Clearing first makes each state replace the list rather than append to it.
                // refresh is called only after the new items are in place.
                adapter.items.clear()
                adapter.items += state.benefits.map { PaymentUpsaleBenefit(it, textColor, alpha) }
                adapter.refresh()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.pay_sdk_fragment_plus_payment_upsale, container, false)
    }

    companion object {
        /**
         * Key under which the view model factory reads the upsale suggestion from the arguments.
         */
        private const val ARGS_KEY = "ARGS_KEY"
    }
}

// Resolves the view with the given id from the fragment's view on first access.
private inline fun <reified T : View> Fragment.withId(viewId: Int): LazyViewProperty<T> =
    LazyViewProperty { property ->
        try {
            // A view of a different type makes this cast throw ClassCastException, which is
            // rethrown below with the property named in the message.
            requireView().findViewById<View>(viewId) as T
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
