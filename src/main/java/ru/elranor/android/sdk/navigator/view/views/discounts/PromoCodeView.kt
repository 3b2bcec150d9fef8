/*
 * Screen where the user enters and activates a promo code. On attach, it wires up the toolbar,
 * input filters, text watcher and submit button, then loads the rules content in the background.
 * Tapping the button sends the code and the current point's coordinates to setCoupon, and
 * handleResponse either returns to the previous screen with a result or shows an error and shakes
 * the content. errorText is the shared error state: assigning it updates the error label, and any
 * edit resets it to null.
 */
package ru.elranor.android.sdk.navigator.view.views.discounts

import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import clicks.onClick
import viewscope.viewScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import retrofit2.Response
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.PromoCodeContent
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.ui.TankerSkeletonView
import ru.elranor.ui.TankerToolbar
import ru.elranor.utils.extensions.getStringOf
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R
import screens.WebScreen

class PromoCodeView(
    context: Context
) : BaseView(context) {

    /**
     * Set only when getPromoCodeContent succeeds. Until then, or when it has no url, the rules
     * click handler returns without doing anything.
     */
    private var promoCodeContent: PromoCodeContent? = null

    /**
     * The setter copies the value into errorTextView and hides the label when the value is null or
     * empty, so assigning null is how an error is cleared.
     */
    private var errorText: String? = null
        set(value) {
            field = value

            findViewById<TextView>(R.id.errorTextView)?.text = value

            findViewById<TextView>(R.id.errorTextView)?.visibility = if (value.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

    init {
        id = R.id.tanker_promo_code_screen
        View.inflate(context, R.layout.tanker_view_promocode, this)
        isHapticFeedbackEnabled = true
    }

    /**
     * On a 2xx response with a router, it reports success, calls onBackClick, sets
     * RESULT_PROMO_CODE_ACTIVATED and navigates back. Any other outcome falls through to the error
     * reporting below.
     */
    private fun handleResponse(promoCode: String, response: Response<*>) {
        if (response.isSuccessful) {
            Analytics.reportEvent(Constants.PromoCodeEvent.ActivationSuccess, promoCode)
            onBackClick?.invoke()
            router?.setResult("RESULT_PROMO_CODE_ACTIVATED", Unit)
            // Without a router the flow continues into the error path below
            router?.let {
                it.back()
                return
            }
        }
        // Reads the error body once. A blank body becomes null, so a 400 with an empty body shows
        // tanker_promocode_unknown.
        val message = response
            .errorBody()
            ?.string()
            ?.takeIf { it.isNotBlank() }

        Analytics.reportEvent(
            Constants.PromoCodeEvent.ActivationFailed,
            mapOf("promoCode" to promoCode, "code" to response.code(), "message" to message)
        )
        errorText = message ?: context.getString(R.string.tanker_promocode_unknown)

        // Gives tactile feedback and visually shakes the content layout so the failure is
        // noticeable.
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        AnimationUtils.loadAnimation(context, R.anim.shake)?.let { animation ->
            findViewById<ConstraintLayout>(com.yandex.passport.R.id.content)
                ?.startAnimation(animation)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Optional prefilled code from the screen arguments. A missing or blank value leaves the
        // field empty.
        val promoCodeScheme = arguments?.getString("KEY_PROMO_CODE")

        Analytics.reportEvent(Constants.PromoCodeEvent.ScreenOpened, promoCodeScheme)
        promoCodeScheme
            ?.takeIf { it.isNotBlank() }
            ?.let {
                findViewById<AppCompatEditText>(R.id.editText)
                    .setText(it, TextView.BufferType.EDITABLE)
                // Enabled explicitly because the text watcher is added later, at 157, so this
                // setText does not trigger afterTextChanged.
                findViewById<Button>(R.id.button_complite).isEnabled = true
            }

        findViewById<TankerToolbar>(R.id.tankerToolbar)
            .title = getStringOf(R.string.tanker_promocode_input)

        findViewById<TankerToolbar>(R.id.tankerToolbar).onBackClick = {
            onBackClick?.invoke()
            router?.back()
        }

        enableClose = false
        showSubtitle = false
        showHeader = false

        findViewById<Button>(R.id.button_complite)?.onClick {
            // Blank or whitespace-only input is ignored, even though the button may be enabled for
            // it.
            val promoCode = findViewById<AppCompatEditText>(R.id.editText)
                ?.text?.toString()
                ?.takeIf { it.isNotBlank() } ?: return@onClick

            viewScope().launch {
                runCatching {
                    Analytics.reportEvent(Constants.PromoCodeEvent.ActivationStarted, promoCode)
                    findViewById<Button>(R.id.button_complite)?.isEnabled = false

                    val point = TankerSdk.currentPoint
                    TankerSdk
                        .getSdkComponent()
                        .clientApi
                        .setCoupon(
                            promoCode,
                            point.lat,
                            point.lon
                        )
                }.onSuccess { response ->
                    handleResponse(promoCode, response)
                }.onFailure { ex ->
                    if (ex !is CancellationException) {
                        // Reached only for non-cancellation failures. CancellationException is
                        // skipped so that tearing down the view scope does not show a connection
                        // error. The generic connection message is both displayed and reported.
                        errorText = context.getString(R.string.tanker_error_connect)
                        Analytics.reportEvent(
                            Constants.PromoCodeEvent.ActivationFailed,
                            mapOf("promoCode" to promoCode, "error" to errorText)
                        )
                    }
                }
                findViewById<Button>(R.id.button_complite)?.isEnabled = true
            }
        }

        // Uppercases input and caps it at 20 characters, for example "abc" becomes "ABC".
        findViewById<AppCompatEditText>(R.id.editText)?.filters = arrayOf(
            InputFilter.AllCaps(),
            InputFilter.LengthFilter(20)
        )

        findViewById<AppCompatEditText>(R.id.editText)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?,
                                           start: Int,
                                           count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?,
                                       start: Int,
                                       before: Int,
                                       count: Int) {
            }

            // The button is enabled whenever the field has at least one character. Any edit also
            // clears the previous error.
            override fun afterTextChanged(s: Editable?) {
                findViewById<Button>(R.id.button_complite)?.let { btn ->
                    btn.isEnabled = (findViewById<AppCompatEditText?>(R.id.editText)?.text?.length ?: 0) > 0
                }
                errorText = null
            }
        })

        // Deferred with post so that focus and showSoftInput run after attachment completes, when
        // the field can actually take focus.
        post {
            val editText = findViewById<AppCompatEditText>(R.id.editText)
            editText?.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            editText?.let { imm.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT) }
        }

        // Sets the initial button state, which matters when no prefilled code was set.
        findViewById<Button>(R.id.button_complite)?.apply {
            isEnabled = (findViewById<AppCompatEditText?>(R.id.editText)?.text?.length ?: 0) > 0
        }

        // The skeleton placeholder stays visible until the rules content arrives, and the rules
        // text stays hidden until then.
        findViewById<TankerSkeletonView>(R.id.loadingView).show()
        findViewById<TextView>(R.id.rulesTextView).hide()
        findViewById<TextView>(R.id.rulesTextView).onClick {
            // Does nothing until the content has loaded with a url.
            val content = promoCodeContent ?: return@onClick
            val url = content.url ?: return@onClick

            Analytics.reportEvent(
                Constants.PromoCodeEvent.RulesOpened,
                findViewById<AppCompatEditText>(R.id.editText).text?.toString()
            )
            hideKeyboard()

            router?.navigateTo(WebScreen(url, content.title))
        }

        // Loads the rules. If both text and url are present, it shows the underlined text in place
        // of the skeleton. Otherwise, or on a non-cancellation failure, it hides the whole rules
        // container, skeleton included.
        viewScope().launch {
            runCatching {
                TankerSdk
                    .getSdkComponent()
                    .clientApi
                    .getPromoCodeContent()
            }.onSuccess { content ->
                promoCodeContent = content
                if (content.text != null && content.url != null) {
                    val textView = findViewById<TextView>(R.id.rulesTextView)
                    val spannable = SpannableString(content.text)
                    // The underline spans the whole text, from 0 to length.
                    spannable.setSpan(
                        UnderlineSpan(),
                        0,
                        spannable.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    textView.text = spannable
                    findViewById<TankerSkeletonView>(R.id.loadingView).hide()
                    findViewById<TextView>(R.id.rulesTextView).show()
                } else {
                    findViewById<FrameLayout>(R.id.rulesContainer).hide()
                }
            }.onFailure { ex ->
                if (ex !is CancellationException) {
                    findViewById<FrameLayout>(R.id.rulesContainer).hide()
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Runs before super so the window token is still available when the keyboard is hidden.
        hideKeyboard()
        super.onDetachedFromWindow()
    }

    fun hideKeyboard() {
        // Flags 0 means no special hide conditions apply.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    companion object
}
