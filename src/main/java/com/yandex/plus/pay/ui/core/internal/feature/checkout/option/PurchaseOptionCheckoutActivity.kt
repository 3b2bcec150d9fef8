/*
 * Shows the checkout screen for one purchase option. The activity reads its Arguments from the
 * launching intent, passes them to a scoped view model, and renders each state the view model
 * emits. The pay button, the close button and back presses are forwarded to the view model. A
 * Content state fills in the texts, the legals and the avatar, while a Finished state returns the
 * payment result to the caller and closes the screen. Arguments travels through a Parcel, so its
 * write order and read order must stay in step.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.option

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import binding.withId
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.common.PlusPayBaseActivity
import com.yandex.plus.pay.ui.core.internal.di.globalInject
import com.yandex.plus.pay.ui.core.internal.di.scopeInject
import com.yandex.plus.pay.ui.core.internal.di.scopeViewModel
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.utils.buildSpannable
import com.yandex.plus.ui.core.PlusAvatarImageView
import drawables.DrawableProvider
import isolation.isolatedActivityScope
import movement.LinkMovement
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.yandex.mobile.gasstations.R
import services.ImageLoader
import services.UrlLauncher
import support.ContextHolder
import support.TemplateString
import viewutils.getAttrColor
import viewutils.onClick
import windowinsets.consumeInsets
import windowinsets.doOnApplyWindowInsets
import windowinsets.systemInsets
import java.util.UUID

internal class PurchaseOptionCheckoutActivity : PlusPayBaseActivity(
    R.layout.pay_sdk_activity_checkout,
    PayUILogTag.CHECKOUT,
), KoinScopeComponent {

    override val scope: Scope by isolatedActivityScope()

    /**
     * Read lazily on first use, which is when the view model is built. A missing "checkout_args"
     * extra throws with this class name instead of leaving the screen without an option.
     */
    private val arguments: Arguments by lazy {
        intent.getParcelableExtra<Arguments>("checkout_args")
            ?: error("${PurchaseOptionCheckoutActivity::class.java.name} must contain arguments")
    }

    /**
     * Koin parameters are positional, so the scope definition receives these four values in
     * exactly this order.
     */
    private val viewModel: PurchaseOptionCheckoutViewModel by scopeViewModel {
        parametersOf(arguments.option, arguments.sessionId, arguments.analyticsParams, arguments.configuration)
    }
    private val imageLoader: ImageLoader by globalInject()
    private val urlLauncher: UrlLauncher by globalInject()
    private val eventHandler: ContextHolder by scopeInject()
    private val drawableProvider: DrawableProvider by globalInject()

    private val root: ViewGroup by withId(R.id.checkout_root)
    private val closeButton: ImageButton by withId(R.id.checkout_close_button)
    private val titleText: TextView by withId(R.id.checkout_title)
    private val cardImage: ImageView by withId(R.id.checkout_card_image)
    private val cardTitleText: TextView by withId(R.id.checkout_card_title)
    private val cardSubtitleText: TextView by withId(R.id.checkout_card_subtitle)
    private val cardText: TextView by withId(R.id.checkout_card_text)
    /**
     * Declared nullable, so every use below goes through a safe call and does nothing when the
     * view is absent.
     */
    private val legalsCard: CardView? by withId(R.id.checkout_legals_card)
    private val legalsText: TextView by withId(R.id.checkout_legals_text)
    private val buttonTopText: TextView by withId(R.id.checkout_button_top_text)
    private val button: Button by withId(R.id.checkout_button)

    private val avatarImage: PlusAvatarImageView by withId(R.id.checkout_avatar)

    /**
     * The cancel is reported before the default back handling runs. The close button calls this
     * method, so closing reports a cancel as well.
     */
    override fun onBackPressed() {
        viewModel.onCancel()
        super.onBackPressed()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        eventHandler.attach(this)

        closeButton.onClick { onBackPressed() }
        legalsText.movementMethod = LinkMovement()

        cardImage.setImageDrawable(drawableProvider.cardImageDrawable(this))
        avatarImage.setGradientDrawable(drawableProvider.avatarGradient(this))

        // Pads the root by the system bar insets so that no content is drawn under the bars.
        root.doOnApplyWindowInsets { view, insets, _ ->
            val systemInsets = insets.systemInsets()
            view.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom)
            insets.consumeInsets(5)
        }

        button.onClick { viewModel.onStartPaymentClick() }

        // The coroutine is suspended while the activity is below STARTED. States emitted in the
        // background are applied once the activity is started again.
        lifecycleScope.launchWhenStarted {
            viewModel.state.collect { setState(it) }
        }
    }

    private fun setState(state: PurchaseOptionCheckoutState) {
        when (state) {
            is PurchaseOptionCheckoutState.Content -> {
                titleText.text = state.title
                // When legals is null, the card and the text are hidden with isGone so they take
                // no space. Otherwise both are shown and the template is turned into spans.
                if (state.legals != null) {
                    legalsCard?.isVisible = true
                    legalsText.isVisible = true
                    legalsText.text = state.legals.toCheckoutSpannable()
                } else {
                    legalsCard?.isGone = true
                    legalsText.isGone = true
                }
                cardTitleText.text = state.cardTitle
                cardSubtitleText.text = state.cardSubtitle
                cardText.text = state.cardText
                buttonTopText.text = state.buttonTopText.toCheckoutSpannable()
                button.text = state.buttonText
                // With no avatar, or a null or blank url, the image is made invisible but keeps
                // its layout space. Otherwise it is loaded by url and shown with its stroke flag.
                state.avatar?.let { avatar ->
                    if (avatar.url.isNullOrBlank()) {
                        avatarImage.isInvisible = true
                    } else {
                        imageLoader.images.load(avatar.url).into(avatarImage)
                        avatarImage.setPlusStroked(avatar.plusStroked)
                        avatarImage.isVisible = true
                    }
                } ?: run {
                    avatarImage.isInvisible = true
                }
            }
            is PurchaseOptionCheckoutState.Finished -> {
                // The caller receives the result under "payment_result_key" with RESULT_OK. Every
                // state other than Content and Finished is ignored.
                val result = Intent().putExtra("payment_result_key", state.result)
                setResult(RESULT_OK, result)
                finish()
            }
            else -> Unit
        }
    }

    /**
     * Highlighted parts take the theme's highlight colour and links open through urlLauncher.
     * Legals links are clickable only because legalsText was given LinkMovement.
     */
    private fun TemplateString.toCheckoutSpannable(): Spannable = buildSpannable(
        getAttrColor(R.attr.pay_sdk_highlightTextColor),
        urlLauncher::launchUrl,
    )

    internal data class Arguments(
        val option: PurchaseOption,
        val sessionId: UUID,
        val analyticsParams: PlusPayPaymentAnalyticsParams,
        val configuration: PlusPayUIPaymentConfiguration,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        // Writes the option, then the session id as a Serializable, then the analytics params, and
        // finally the configuration inline without a class name. createFromParcel reads the same
        // fields in the same order, so any change must be made in both places.
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(option, flags)
            out.writeSerializable(sessionId)
            out.writeParcelable(analyticsParams, flags)
            configuration.writeToParcel(out, flags)
        }

        companion object CREATOR : Parcelable.Creator<Arguments> {
            /**
             * Parcelables are read with this class's loader. The !! throws if the option or the
             * params come back null.
             */
            override fun createFromParcel(`in`: Parcel): Arguments = Arguments(
                option = `in`.readParcelable<PurchaseOption>(Arguments::class.java.classLoader)!!,
                sessionId = `in`.readSerializable() as UUID,
                analyticsParams = `in`.readParcelable<PlusPayPaymentAnalyticsParams>(Arguments::class.java.classLoader)!!,
                configuration = PlusPayUIPaymentConfiguration.CREATOR.createFromParcel(`in`),
            )

            override fun newArray(size: Int): Array<Arguments?> {
                return arrayOfNulls(size)
            }
        }
    }
}
