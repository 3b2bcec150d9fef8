/*
 * A vertical fuel-amount slider with sum and volume readouts and plus/minus controls, whose
 * visible children are rearranged whenever `state` is assigned. Init, Fueling and Empty show a
 * wave progress bar. Fueling may start `FuelCounter`, which writes liters and money back into the
 * two readouts. Completed freezes the final values, and Ordered enables the draggable slider and
 * edit controls. Drags and button presses are turned into integer progress on `progressRange` and
 * passed out through the `on...` callback properties. `balance`, with -1 meaning "none", is shared
 * by the balance badge, the full-tank label and `showButtons`. Every pending job and animation is
 * cancelled when the view detaches.
 */
package ru.elranor.android.sdk.navigator.view.widgets.pump

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.android.synthetic.main.tanker_view_pump.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import clicks.throttleFirstClick as setOnDebouncedClickListener
import metrics.density
import resources.colorRes
import resources.drawableRes
import resources.intRes
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.android.sdk.navigator.view.views.fueling.FuelCounter
import ru.elranor.android.sdk.navigator.view.views.order.pre.OrderItem
import ru.elranor.utils.extensions.getStringRes
import ru.elranor.utils.extensions.getStringWithArg
import ru.elranor.utils.extensions.isVisibleToUser
import ru.elranor.utils.extensions.makeGone
import ru.elranor.utils.extensions.makeInvisible
import ru.elranor.utils.extensions.makeVisible
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.setVisibleOrGone
import ru.yandex.mobile.gasstations.R
import utils.formatMoney
import kotlin.math.ceil

@SuppressLint("ClickableViewAccessibility")
class PumpView(
    context: Context,
    attrs: AttributeSet?
) : BaseEditView(context, attrs) {

    /**
     * Runs on this view's `lifecycleScope`; its `job` is cancelled when the state becomes
     * Completed and when the view detaches.
     */
    private val fuelCounter = FuelCounter(lifecycleScope)

    /**
     * Reused by `updateSliderPosition` so each progress change does not allocate a new Rect.
     */
    private val visibleRect = Rect()

    /**
     * The two readouts whose buttons are hidden together in the Fueling, Completed and Empty
     * states.
     */
    private val infoViews by lazy {
        listOf(
            editSumView,
            editVolumeView
        )
    }

    /**
     * Plus/minus icons that `showButtons` fades; a click or hold reports whether the icon was
     * fully shown.
     */
    private val buttons: List<ImageView> by lazy {
        listOf(
            tankerMinusIv,
            tankerPlusIv
        )
    }

    /**
     * Touch targets shown only in the Ordered state; every other non-null state sets them to gone.
     */
    private val editControls: List<View> by lazy {
        listOf(
            tankerMinusView,
            tankerPlusView,
            sumView,
            tankerVolumeView
        )
    }

    /**
     * -1 means no balance: the badge is then hidden, and the full-tank label can be shown.
     */
    private var balance: Int = -1

    /**
     * Only `last` scales progress, so a fraction of 0.37 with last 100 reports ceil(37.0) = 37.
     * `updateBalancePosition` checks the whole range.
     */
    internal var progressRange = 0..100

    /**
     * Assigning null only stores it and leaves views untouched. Any other value first hides the
     * progress bar, slider and full-tank label, and each branch then re-shows what it needs.
     */
    var state: State? = null
        set(value) {
            field = value
            if (value == null) return
            progressBar.makeInvisible()
            fuelAmountProgressView.makeInvisible()
            fullTankTv.makeInvisible()
            val sum = value.cost.formatMoney(false, currencySymbol)
            val volume = value.volume.formatVolume()
            when (value) {
                is State.Init -> {
                    progressBar.makeVisible()
                    editControls.forEach { it.makeGone() }
                    tankerMinusIv.makeGone()
                    tankerPlusIv.makeGone()
                    // Init only moves the stop line; the wave level itself is not updated here.
                    tankerWaveView.stopLineProgress = value.progress
                    editSumView.value = sum
                    editVolumeView.value = volume
                }
                is State.Fueling -> {
                    progressBar.makeVisible()
                    infoViews.forEach { it.hideButtons() }
                    editControls.forEach { it.makeGone() }
                    tankerMinusIv.makeGone()
                    tankerPlusIv.makeGone()
                    tankerWaveView.updateWaveProgress(value.progress)
                    // With `stopProgress` the final values are shown at once and the stop line is
                    // reset instead of starting the counter.
                    if (value.stopProgress) {
                        editSumView.value = sum
                        editVolumeView.value = volume
                        tankerWaveView.stopLineProgress = 0f
                    } else {
                        fuelCounter.costCounterStart(value.cost, value.volume) { liters, money ->
                            editSumView.value = money.formatMoney(false, currencySymbol)
                            editVolumeView.value = liters.formatVolume()
                        }
                    }
                }
                is State.Completed -> {
                    infoViews.forEach { it.hideButtons() }
                    editControls.forEach { it.makeGone() }
                    tankerMinusIv.makeGone()
                    tankerPlusIv.makeGone()
                    // Stops a running counter so its callback cannot overwrite the final values
                    // written below.
                    fuelCounter.job?.cancel()
                    fuelAmountProgressView.makeVisible()
                    fuelAmountProgressView.currentProgress = value.progress
                    editSumView.value = sum
                    editVolumeView.value = volume
                    editSumView.makeVisible()
                    editVolumeView.makeVisible()
                }
                is State.Ordered -> {
                    // The slider is created disabled in `init`; only the Ordered state enables
                    // dragging.
                    fuelAmountProgressView.isEnabled = true
                    fuelAmountProgressView.makeVisible()
                    // The full-tank label is shown only when no balance is set (and only in Fuel
                    // mode).
                    updateFullTankVisibility(balance == -1)
                    editControls.forEach { it.makeVisible() }
                    // Readouts get suffixed values, while the floating slider label below gets
                    // unsuffixed ones.
                    val orderSum = value.cost.formatMoney(true, currencySymbol)
                    val orderVolume = value.volume.formatVolume(true)
                    editSumView.value = orderSum
                    editVolumeView.value = when (value.orderItem.type) {
                        OrderType.Liters,
                        OrderType.Money -> orderVolume
                        // For a full-tank order the formatted volume replaces the "%value%"
                        // placeholder in the string resource.
                        OrderType.FullTank -> getStringRes(R.string.tanker_full_tank_value).replace("%value%", orderVolume)
                    }
                    val prSum = value.cost.formatMoney(false, currencySymbol)
                    val prVolume = value.volume.formatVolume()
                    tankerOrderSlider.price = prSum
                    tankerOrderSlider.volume = when (value.orderItem.type) {
                        OrderType.Liters, OrderType.Money -> prVolume
                        OrderType.FullTank -> tankerOrderSlider.getStringRes(R.string.tanker_full_tank_value).replace("%value%", prVolume)
                    }
                    // Only a full-tank order in Fuel mode calls `showButtons(false, 2000L)` on the
                    // volume view; any other order hides its buttons.
                    if (value.orderItem.type == OrderType.FullTank && mode == Mode.Fuel) {
                        editVolumeView.showButtons(false, 2000L)
                    } else {
                        editVolumeView.hideButtons()
                    }
                }
                is State.Empty -> {
                    progressBar.makeVisible()
                    infoViews.forEach { it.hideButtons() }
                    editControls.forEach { it.makeGone() }
                    tankerMinusIv.makeGone()
                    tankerPlusIv.makeGone()
                    // Empty has no measured value, so the wave is drawn at a fixed half level and
                    // both readouts are removed.
                    tankerWaveView.updateWaveProgress(0.5f)
                    editSumView.makeGone()
                    editVolumeView.makeGone()
                }
            }
        }

    var currencySymbol: String? = null

    var volumeUnit: String? = null

    /**
     * Coroutine that waits and then fades the icons out; cancelled by every `showButtons` call and
     * on detach.
     */
    private var buttonsJob: Job? = null

    /**
     * Holds the latest fade-out set so a new `showButtons` call can cancel a fade still running.
     */
    private var buttonsAnimator = AnimatorSet()

    /**
     * All callbacks default to no-ops. This one receives integer progress, ceil(fraction ×
     * progressRange.last).
     */
    internal var onProgressChanged: (Int) -> Unit = {}

    internal var onSlide: (Boolean) -> Unit = {}

    internal var onVolumeClick: (Boolean) -> Unit = {}

    internal var onSumClick: (Boolean) -> Unit = {}

    internal var onFullTankClick: () -> Unit = {}

    /**
     * The Boolean is whether the plus icon was visible with alpha 1 at the time of the click.
     */
    internal var onPlusClick: (Boolean) -> Unit = {}

    internal var onPlusHold: (Boolean) -> Unit = {}

    internal var onMinusClick: (Boolean) -> Unit = {}

    internal var onMinusHold: (Boolean) -> Unit = {}

    internal var onUnHold: () -> Unit = {}

    internal var onSliderTap: () -> Unit = {}

    internal var onMoveStart: (Boolean) -> Unit = {}

    /**
     * The setter does not run for the default value; `init` applies the Fuel colours directly. The
     * slider's volume text is shown only in Fuel mode.
     */
    internal var mode: Mode = Mode.Fuel
        set(value) {
            field = value
            tankerOrderSlider.findViewById<TextView>(R.id.volumeTv).setVisible(field == Mode.Fuel)
            when (value) {
                Mode.Wash -> {
                    tankerOrderSlider.cursorColor = R.color.tanker_object_car_wash
                    fuelAmountProgressView.setProgressColor(context.colorRes(R.color.tanker_car_wash_progress))
                    fuelAmountProgressView.fullProgressDrawable =
                        context.drawableRes(R.drawable.tanker_bg_edit_wash_volume_full_tank)
                }
                else -> {
                    tankerOrderSlider.cursorColor = R.color.tanker_green
                    fuelAmountProgressView.setProgressColor(context.colorRes(R.color.tanker_fuel_refilling_volume))
                    fuelAmountProgressView.fullProgressDrawable =
                        context.drawableRes(R.drawable.tanker_bg_edit_fuel_volume_full_tank)
                }
            }
        }

    /**
     * True while the user drags; it keeps the balance badge hidden during the drag.
     */
    private var isSliderActive = false

    init {
        // Must run before any synthetic child property is touched, because those views come from
        // this layout.
        View.inflate(context, R.layout.tanker_view_pump, this)
        clipChildren = false

        tankerWaveView.corners = context.intRes(R.dimen.tanker_scrolling_bar_corner_radius)

        editSumView.textGravity = Gravity.END
        editVolumeView.textGravity = Gravity.START

        // At maximum progress the label triggers `onFullTankClick`; otherwise it behaves like a
        // tap on the volume readout.
        fullTankTv.setOnDebouncedClickListener {
            if (progress == progressRange.last) {
                onFullTankClick()
            } else {
                onVolumeClick(editVolumeView.isBackViewVisible())
            }
        }

        fuelAmountProgressView.apply {
            setProgressColor(context.colorRes(R.color.tanker_fuel_refilling_volume))
            setBackColor(context.colorRes(R.color.tanker_navigateButton))
            fullProgressDrawable =
                context.drawableRes(R.drawable.tanker_bg_edit_fuel_volume_full_tank)
            radius = context.intRes(R.dimen.tanker_scrolling_bar_corner_radius)
            isEnabled = false
            topOffset = 20f * density
            bottomOffset = 20f * density
        }


        // A drag start (true) hides the icons and shows the slider label fully. Release restarts
        // the icon timer and fades the label out over 150 ms. The earlier animation is cancelled
        // first so it cannot override the alpha.
        fuelAmountProgressView.onSlide = {
            isSliderActive = it
            showButtons(isShow = !it)
            updateSliderPosition()
            tankerOrderSlider.animate().cancel()
            if (it) {
                tankerOrderSlider.alpha = 1f
            } else {
                tankerOrderSlider.animate().apply {
                    cancel()
                    setDuration(150L)
                    alpha(0f)
                    start()
                }
            }
            updateBalanceVisibility()
            onSlide(it)
        }
        // `value` is a 0..1 fraction, and full tank means exactly 1f. For example, 0.501 with last
        // 100 reports ceil(50.1) = 51.
        fuelAmountProgressView.onProgressChanged = { value ->
            updateSliderPosition()
            val fullTank = value == 1f
            fullTankTv.isSelected = fullTank && mode == Mode.Fuel
            onProgressChanged(ceil(value * progressRange.last).toInt())
        }
        fuelAmountProgressView.onSliderTap = {
            onSliderTap()
        }
        fuelAmountProgressView.onMoveStart = { onMoveStart(it) }
        // The icon state is read before `showButtons`, which makes the icons visible again.
        tankerPlusView.onClick = {
            onPlusClick(tankerPlusIv.isViewShown())
            showButtons()
        }
        tankerPlusView.onUnHold = {
            onUnHold()
            showButtons()
        }
        // `Long.MAX_VALUE` keeps the icons up for the whole hold; `onUnHold` restarts the normal
        // 5000 ms timer.
        tankerPlusView.onHold = {
            onPlusHold(tankerPlusIv.isViewShown())
            showButtons(time = Long.MAX_VALUE)
        }
        tankerMinusView.onClick = {
            onMinusClick(tankerMinusIv.isViewShown())
            showButtons()
        }

        tankerMinusView.onUnHold = {
            onUnHold()
            showButtons()
        }

        tankerMinusView.onHold = {
            onMinusHold(tankerMinusIv.isViewShown())
            showButtons(time = Long.MAX_VALUE)
        }
        // The sum and volume readouts are tappable only in Fuel mode.
        sumView.setOnDebouncedClickListener {
            if (mode == Mode.Fuel)
                onSumClick(editSumView.isBackViewVisible())
        }
        tankerVolumeView.setOnDebouncedClickListener {
            if (mode == Mode.Fuel)
                onVolumeClick(editVolumeView.isBackViewVisible())
        }
        // Tapping the badge reports the balance as progress and animates the slider to it; it does
        // nothing without a balance.
        availableBalanceBlock.setOnDebouncedClickListener {
            if (balance > -1) {
                onProgressChanged(balance)
                setProgressWithAnim(balance)
            }
        }
    }

    /**
     * A custom `volumeUnit` is appended after the number; otherwise the number is placed into the
     * `R.string.litre` resource.
     */
    private fun Double.formatVolume(withSuffix: Boolean = false): String = if (volumeUnit != null) {
        "${formatMoney(withSuffix, null)} $volumeUnit"
    } else {
        getStringWithArg(
            R.string.litre,
            formatMoney(withSuffix, null)
        )
    }

    /**
     * For example, 25 with last 100 gives 0.25.
     */
    internal fun Int.progressToFraction(): Float = (this / progressRange.last.toFloat())

    /**
     * The badge is positioned only if the slider has already been measured; otherwise the next
     * `onLayout` positions it.
     */
    fun setBalance(balanceFormatted: String, value: Int) {
        balance = value
        availableBalanceTv.text = balanceFormatted
        updateBalanceVisibility()
        if (fuelAmountProgressView.measuredHeight > 0) updateBalancePosition()
    }

    private fun updateBalanceVisibility() {
        availableBalanceBlock.setVisible(balance > -1 && !isSliderActive)
        updateFullTankVisibility(balance == -1)
    }

    /**
     * Y grows downward, so a larger balance places the badge higher. With a height of 400, a
     * balance of 25 of 100 and a badge 40 px tall: 400 − 100 − 20 = 280, plus `topOffset`. Values
     * outside the range, including -1, leave the badge where it is.
     */
    private fun updateBalancePosition() {
        if (balance in progressRange) {
            val height = fuelAmountProgressView.heightWithOffsets
            val y = height - balance.progressToFraction() * height - availableBalanceBlock.measuredHeight / 2
            availableBalanceBlock.translationY = y + fuelAmountProgressView.topOffset
        }
    }

    /**
     * The getter rounds up like `onProgressChanged`. The setter jumps without animation;
     * `setProgressWithAnim` animates.
     */
    var progress: Int
        get() = ceil(fuelAmountProgressView.currentProgress * progressRange.last).toInt()
        set(value) {
            fuelAmountProgressView.currentProgress = value.progressToFraction()
        }

    /**
     * Cancels everything that could touch views after detach: the hide timer, the fade, the
     * counter and the label animation.
     */
    override fun onDetachedFromWindow() {
        buttonsJob?.cancel()
        buttonsAnimator.cancel()
        fuelCounter.job?.cancel()
        tankerOrderSlider.animate()?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Re-anchors the badge after every layout, because slider height and offsets may have changed.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        updateBalancePosition()
    }

    /**
     * Narrows the badge to the slider width minus 32 dp. For example, at density 2 a 300 px slider
     * leaves 236 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val availableWidth = (fuelAmountProgressView.measuredWidth - 32 * density)
        if (availableBalanceBlock.measuredWidth > availableWidth) {
            availableBalanceBlock.measure(
                MeasureSpec.makeMeasureSpec(availableWidth.toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                    availableBalanceBlock.measuredHeight,
                    MeasureSpec.UNSPECIFIED
                )
            )
        }
    }

    fun setEditButtonsTextColor(color: Int) {
        editSumView.color = color
        editVolumeView.color = color
    }

    fun updateFullTankVisibility(isVisible: Boolean) {
        fullTankTv.setVisible(isVisible && mode == Mode.Fuel)
    }

    fun setProgressWithAnim(progress: Int) {
        fuelAmountProgressView.setProgressWithAnim(progress.progressToFraction())
    }

    /**
     * Every state carries volume and cost. Ordered takes them from its `OrderItem` as volume and
     * price.
     */
    sealed class State(val volume: Double, val cost: Double) {
        class Ordered(val orderItem: OrderItem) : State(orderItem.volume, orderItem.price)

        class Init(volume: Double, cost: Double, val progress: Float) : State(volume, cost)

        class Fueling @JvmOverloads constructor(
            volume: Double,
            cost: Double,
            val progress: Float,
            val stopProgress: Boolean = false
        ) : State(volume, cost)

        class Completed(volume: Double, cost: Double, val progress: Float) : State(volume, cost)

        class Empty : State(0.0, 0.0) {
            companion object {
                /**
                 * Shared instance, so callers need not allocate a new Empty state.
                 */
                val EMPTY = Empty()
            }
        }
    }

    /**
     * Centres the label vertically on the slider's highlight position, shifted by the top offset
     * and by any part of the slider scrolled out of view.
     */
    private fun updateSliderPosition() {
        fuelAmountProgressView.getLocalVisibleRect(visibleRect)
        tankerOrderSlider.translationY =
            fuelAmountProgressView.yHighlight +
                    fuelAmountProgressView.topOffset +
                    visibleRect.top -
                    tankerOrderSlider.measuredHeight / 2
    }

    /**
     * Each call cancels any pending hide and fade. With `isShow` the icons appear at full alpha,
     * stay for `time` ms and then fade over 150 ms. Otherwise they hide at once, the badge is
     * removed, and the full-tank label is shown only when `balance` is 0.
     */
    internal fun showButtons(isShow: Boolean = true, time: Long = 5000) {
        buttonsJob?.cancel()
        buttonsAnimator.cancel()
        buttons.forEach {
            it.animate()?.cancel()
        }
        if (isShow) {
            buttonsJob = lifecycleScope.launch {
                availableBalanceBlock.setVisible(balance > -1)
                buttons.forEach {
                    it.alpha = 1f
                    it.makeVisible()
                }
                delay(time)
                val scaleHideAnim = AnimatorSet()
                scaleHideAnim.playTogether(
                    buttons.map {
                        ObjectAnimator.ofFloat(it, ALPHA, 1f, 0f).apply {
                            duration = 150
                        }
                    }
                )
                scaleHideAnim.start()
                buttonsAnimator = scaleHideAnim
            }
        } else {
            buttons.forEach {
                it.makeInvisible()
            }
            updateFullTankVisibility(balance == 0)
            availableBalanceBlock.makeGone()
        }
        if (mode == Mode.Fuel) {
            editSumView.showButtons(true, time)
        }
        editSumView.setVisibleOrGone(isShow)
        editVolumeView.setVisibleOrGone(isShow && mode == Mode.Fuel)
        // At maximum progress in Fuel mode the volume view keeps its buttons for the same
        // duration; otherwise they are hidden.
        if (progress == progressRange.last && mode == Mode.Fuel) {
            editVolumeView.showButtons(false, time)
        } else {
            editVolumeView.hideButtons()
        }
    }

    /**
     * A fading or faded icon (alpha below 1) counts as not shown.
     */
    private fun View.isViewShown(): Boolean = isVisibleToUser() && alpha == 1f

    enum class Mode {
        Fuel, Wash
    }
}
