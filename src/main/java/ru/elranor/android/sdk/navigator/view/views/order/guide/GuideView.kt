/*
 * Shows a looping demo of a prepaid fuel order and closes the screen when the next button is
 * tapped. While the view is attached, a progress bar, a sum, a litre count and an arm image move
 * back and forth together. The view model supplies the router, client API and auth check; it is
 * created on the first bindState, so that call must come before any tap. For authorized users the
 * training flag is sent before closing.
 */
package ru.elranor.android.sdk.navigator.view.views.order.guide

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.lifecycle.viewModelScope
import clicks.onClick
import ru.elranor.android.sdk.navigator.di.SdkComponent
import format.formatWithCurrency as formatNumber
import kotlinx.android.synthetic.main.tanker_view_pre_order_guide.view.*
import kotlinx.coroutines.launch
import metrics.density
import numbers.toRoundedDouble
import contextutils.getColorCompat as getColorAttr
import extensions.getDimen
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.UserTraining
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.utils.extensions.getFormattedString
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import screens.ViewState

class GuideView(context: Context) : BaseView(context) {
    private var animatorSet: AnimatorSet? = null
    private lateinit var viewModel: GuideViewModel

    init {
        background = ColorDrawable(context.getColorAttr(R.color.tanker_blue_10))
        inflate(context, R.layout.tanker_view_pre_order_guide, this)
        // The progress starts at 0.5, the middle of the 0.4 to 0.6 range it is later animated
        // over.
        demoView.run {
            setProgressColor(context.getColorAttr(R.color.tanker_blue_60))
            setBackColor(context.getColorAttr(R.color.tanker_grey_95))
            radius = context.getDimen(R.dimen.tanker_scrolling_bar_corner_radius)
            currentProgress = 0.5f
            // Converts 20 dp to pixels, for example 60 px at density 3.
            val distance = 20 * density
            topOffset = distance
            bottomOffset = distance
            isEnabled = false
        }

        nextView.onClick {
            // Disabling the button at once stops a second tap from starting another save or close.
            nextView.isEnabled = false
            viewModel.let {
                if (it.authProvider.isAuthorized()) {
                    it.viewModelScope.launch {
                        // The screen closes whether or not the training flag was saved
                        runCatching { it.clientApi.setTraining(UserTraining.PREPAY.rawValue) }
                        it.router.closeScreen()
                    }
                } else {
                    it.router.closeScreen()
                }
            }
        }
    }

    /**
     * Runs from 'from' to 'to' and back without end, passing each frame's value to onUpdate; the
     * duration comes from the enclosing AnimatorSet.
     */
    fun createRepeatingAnimator(from: Float, to: Float, onUpdate: (Float) -> Unit): ValueAnimator {
        return ValueAnimator.ofFloat(from, to).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener { animation ->
                onUpdate(animation.animatedValue as Float)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val animators = mutableListOf<Animator>().apply {
            add(createRepeatingAnimator(0.4f, 0.6f) {
                demoView.currentProgress = it
            })
            add(createRepeatingAnimator(1000f, 1500f) {
                // The value is rounded before it is formatted, so the sum shows a rounded number.
                sumTv.text = it.toRoundedDouble().formatNumber(null)
            })
            add(createRepeatingAnimator(20f, 30f) {
                litersTv.text = getFormattedString(R.string.litre, it.toDouble().formatNumber(null))
            })
            // Moves the arm from its current offset up to -16 dp and back, for example -32 px at
            // density 2.
            add(ObjectAnimator.ofFloat(armIv, View.TRANSLATION_Y, -16 * density).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            })
        }

        animatorSet = AnimatorSet().apply {
            // This duration is applied to every child, so each half-cycle of every animation lasts
            // 1500 ms.
            duration = 1500
            playTogether(animators)
            start()
        }
    }

    override fun onDetachedFromWindow() {
        // The animators repeat forever, so they must be cancelled here; a new set is built on the
        // next attach.
        animatorSet?.cancel()
        super.onDetachedFromWindow()
    }

    override fun bindState(state: ViewState) {
        // The view model is built only once, and router must be non-null on that first call or the
        // !! throws.
        if (!this::viewModel.isInitialized) {
            viewModel = GuideViewModel(
                router!!,
                (TankerSdk.sdkComponent as SdkComponent).clientApi
            )
        }
    }

    override fun getViewModel(): BaseViewModel = viewModel

    companion object {
        const val initialValue = 0
    }
}
