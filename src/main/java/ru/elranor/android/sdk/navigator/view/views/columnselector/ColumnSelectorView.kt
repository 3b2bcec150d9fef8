/*
 * Shows the order's columns as a horizontal, snapping, centered list and passes the picked column
 * to a view model, with a header, a sound toggle for voice hints and an optional insurance icon.
 * The order builder and voice hint manager are taken from ancestor views, so both work only once
 * the view sits under those hosts. bindState creates the view model, and onAttachedToWindow
 * subscribes to its LiveData, so bindState has to run first. onMeasure centers the list and hides
 * the car and insurance icons when space is short; onLayout then anchors the list above whichever
 * of the car image or bottom title is in use.
 */
package ru.elranor.android.sdk.navigator.view.views.columnselector

import recycler.AddressListAdapter
import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewParent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.LinearSnapHelper
import clicks.onClick as setOnClick
import columns.ColumnSpacingDecoration
import columns.ColumnSpacingHelper
import columns.ColumnTouchListener
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowRouter
import ru.elranor.android.sdk.navigator.view.views.fuel.OrderBuilderProvider as OrderBuilderHost
import livedata.subscribe as observeAndToggle
import livedata.subscribe as observeValue
import metrics.Dimens
import providers.ContextProvider
import common.color
import common.dimension as dimen
import contextutils.getDrawableCompat as drawable
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.api.TankerOrderScreenConfig.Columns
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.ColumnViewHolder
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.widgets.SoundControlButton
import ru.elranor.android.sdk.navigator.view.widgets.TitleHeaderView
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.CenterLayoutManager
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.setVisibleIf
import ru.elranor.utils.extensions.show
import ru.elranor.viewmodel.BaseViewModel
import ru.elranor.voicehints.VoiceHintManager
import ru.elranor.voicehints.VoiceHintsHost
import ru.yandex.mobile.gasstations.R
import screens.WebScreen
import sound.toEvent
import screens.ViewState

@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
internal class ColumnSelectorView(context: Context) : BaseView(context) {

    /**
     * Backs findCachedView: each id is looked up once and then served from this map. Ids that were
     * not found are not stored, so they are searched again on the next call.
     */
    private val viewCache = LinkedHashMap<Int, View>()
    /**
     * Lazy, so the parent chain is walked on first read, not at construction, when parent is still
     * null. Throws a NullPointerException if no ancestor is an OrderBuilderHost or if its
     * orderBuilder is null.
     */
    private val orderBuilder: OrderBuilder by lazy {
        // Walk up the view hierarchy to the host that owns the order
        var host: ViewParent? = parent
        while (host != null && host !is OrderBuilderHost) {
            host = host.parent
        }
        (host as OrderBuilderHost?)!!.orderBuilder!!
    }
    /**
     * Same ancestor walk as orderBuilder, for VoiceHintsHost. It also throws when no host is found
     * or the host's manager is null.
     */
    private val voiceHintsManager: VoiceHintManager by lazy {
        var host: ViewParent? = parent
        while (host != null && host !is VoiceHintsHost) {
            host = host.parent
        }
        (host as VoiceHintsHost?)!!.voiceHintManager!!
    }
    private val settingsStorage by lazy {
        SettingsPreferenceStorage(context.applicationContext)
    }

    /**
     * False when arguments are missing or hold no KEY_CAN_GO_BACK.
     */
    private val canGoBack: Boolean by lazy {
        arguments?.getBoolean("KEY_CAN_GO_BACK") ?: false
    }

    /**
     * Requires arguments holding a Columns under KEY_COLUMNS_CONFIG and throws otherwise. On API
     * 33+ the typed getSerializable overload is used; older versions cast the untyped result.
     */
    private val columnsScreenConfig: Columns by lazy {
        arguments.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it!!.getSerializable("KEY_COLUMNS_CONFIG", Columns::class.java)!!
            } else {
                (it!!.getSerializable("KEY_COLUMNS_CONFIG") as? Columns)!!
            }
        }
    }

    /**
     * Clones contentView's constraints on first use in onLayout. Later connect calls change this
     * copy and re-apply it, so earlier edits carry over.
     */
    private val constraintSet by lazy { ConstraintSet().apply { clone(contentView) } }
    private lateinit var viewModel: ColumnSelectorViewModel

    /**
     * Single view type registered under key 54. A click records the position for re-scrolling in
     * onVisibilityChanged and reports it to the view model.
     */
    private val columnsAdapter = AddressListAdapter(
        mapOf(
            54 to ColumnViewHolder.ColumnFactory(LayoutInflater.from(context)) {
                selectedColumnPosition = it.index
                viewModel.selectColumn(it.index)
            }
        )
    )

    /**
     * Also used in onMeasure to work out the side padding that centers one column.
     */
    private val columnWidth: Int = context.dimen(R.dimen.tanker_station_item_width_v2).toInt()
    private val columnSpacingHelper = ColumnSpacingHelper(
        context,
        columnWidth,
        context.dimen(R.dimen.tanker_item_station_height).toInt()
    )
    /**
     * Not attached at start; the hasRefueller observer adds or removes it.
     */
    private val columnSpacingDecoration = ColumnSpacingDecoration(columnSpacingHelper)

    /**
     * -1 means nothing clicked yet; onVisibilityChanged ignores values of 0 or less.
     */
    private var selectedColumnPosition = -1
    /**
     * At most one pulse runs at a time: it is cancelled before a new one starts and on detach.
     */
    private var pulseAnimator: ObjectAnimator? = null

    private val recyclerView: RecyclerView
        get() = findCachedView(R.id.recyclerView) as RecyclerView
    private val insuranceIv: ImageView
        get() = findCachedView(R.id.insuranceIv) as ImageView
    private val selectColumnTopTv: TextView
        get() = findCachedView(R.id.selectColumnTopTv) as TextView
    private val selectColumnBottomTv: TextView
        get() = findCachedView(R.id.selectColumnBottomTv) as TextView
    private val tankerCarIv: ImageView
        get() = findCachedView(R.id.tankerCarIv) as ImageView
    private val headerView: TitleHeaderView
        get() = findCachedView(R.id.headerView) as TitleHeaderView
    private val contentView: ConstraintLayout
        get() = findCachedView(R.id.contentView) as ConstraintLayout

    /**
     * Inflates the layout into this view, so every cached-view getter below resolves only after
     * this line.
     */
    init {
        id = R.id.tanker_column_selector
        LayoutInflater.from(context).inflate(R.layout.tanker_view_column_selection, this)
        setWillNotDraw(false)

        recyclerView.apply {
            // A null animator turns off the item change animations that submitList updates would
            // otherwise play.
            itemAnimator = null
            adapter = columnsAdapter
            setHasFixedSize(true)
            setOnTouchListener(ColumnTouchListener(this@ColumnSelectorView))
            layoutManager = object : CenterLayoutManager(context) {
                override fun createSmoothScroller(context: Context) = CenteringSmoothScroller(context, useDefaultScrollSpeed)
            }

            // This divider is the first and only decoration at start. The hasRefueller observer
            // relies on a count of 1 meaning that only the divider is present.
            addItemDecoration(
                DividerItemDecoration(
                    context.drawable(R.drawable.tanker_divider_horizontal_8_dp),
                    null
                )
            )
        }

        // Does nothing without insurance. With insurance, the event is logged every time, but a
        // web screen opens only for a non-blank actionUrl.
        insuranceIv.setOnClick {
            val insurance = viewModel.orderBuilder.insurance
            if (insurance != null) {
                Analytics.logEvent(
                    Constants.InsuranceOpenEvent.Pre,
                    order = viewModel.orderBuilder,
                )
                insurance.actionUrl?.takeIf { it.isNotBlank() }?.let {
                    viewModel.router.push(WebScreen(it, insurance.description, null))
                }
            }
        }

        (findCachedView(R.id.button_close_image) as ImageView?)?.hide()
        (findCachedView(R.id.button_close) as Button?)?.hide()

        // Snaps the column nearest the center into the middle; with the side padding from
        // onMeasure, the first and last columns can also be centered.
        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Car-wash orders swap both titles and the car image for the box variants.
        if (orderBuilder.isCarWash) {
            selectColumnTopTv.setText(R.string.tanker_select_a_box)
            selectColumnBottomTv.setText(R.string.tanker_select_a_box)
            tankerCarIv.setImageResource(R.drawable.tanker_ic_dirty_car)
        }

        viewModel.columnItems.observeValue(this) { items ->
            columnsAdapter.submitList(items)

            // selectedColumn is treated as 1-based: with 5 items, a value of 3 scrolls to list
            // index 2. A value of 0 or 6, or a null list (range 1..0), causes no scroll.
            viewModel.selectedColumn.value
                ?.takeIf { it in 1..(items?.size ?: 0) }
                ?.let { recyclerView.smoothScrollToPosition(it - 1) }
        }
        // Shows the icon only when the insurance yields an icon URL; otherwise hides it. onMeasure
        // can hide it again when space is short.
        viewModel.insurance.observeValue(this) {
            it?.iconItem?.getUrl(context)?.let { url ->
                images.load(insuranceIv, url)
                insuranceIv.show()
            } ?: insuranceIv.hide()
        }
        viewModel.hasRefueller.observeAndToggle(this) { hasRefueller ->
            if (hasRefueller == true) {
                // Count checks make this idempotent. With only the divider (count 1) the spacing
                // is added; with more than one decoration it is removed, and repeated values
                // change nothing.
                if (recyclerView.itemDecorationCount == 1) {
                    recyclerView.addItemDecoration(columnSpacingDecoration)
                }
            } else if (recyclerView.itemDecorationCount > 1) {
                recyclerView.removeItemDecoration(columnSpacingDecoration)
            }
        }
        viewModel.soundControlState.observeValue(this) {
            headerView.setSoundButtonState(it)
        }
        // Pressing Disable turns sound off, stops hints and shows Enable. Enable or Restart turns
        // sound on, starts a hint and shows Disable. Hidden stays as it is. Analytics is sent only
        // when toEvent maps the state to an event.
        headerView.setOnSoundButtonClick {
            val event = toEvent(it)
            if (event != null) {
                Analytics.logSoundEvent(event)
            }
            viewModel.soundControlState.setValue(
                when (it) {
                    SoundControlButton.State.Disable -> {
                        viewModel.settingsStorage.setHintsSoundOn(false)
                        viewModel.voiceHintsManager.stop()
                        SoundControlButton.State.Enable
                    }
                    SoundControlButton.State.Enable,
                    SoundControlButton.State.Restart -> {
                        viewModel.settingsStorage.setHintsSoundOn(true)
                        viewModel.startHint()
                        SoundControlButton.State.Disable
                    }
                    SoundControlButton.State.Hidden -> it
                }
            )
        }

        // Only the two pulsing styles animate; every other style gets no animator.
        when (columnsScreenConfig.selectColumnTitleStyle) {
            Columns.SelectColumnTitleStyle.PulsingBottom -> selectColumnBottomTv
            Columns.SelectColumnTitleStyle.PulsingTop -> selectColumnTopTv
            else -> null
        }?.also { startPulseAnimation(it) }
    }

    /**
     * The animator repeats forever, so it is stopped here. A later attach starts it again from
     * onAttachedToWindow.
     */
    override fun onDetachedFromWindow() {
        pulseAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * The view model is built only once, even across repeated bindState calls. The router must be
     * a FuelFlowRouter or the cast throws. Reading orderBuilder here needs the view to be under
     * its hosts already.
     */
    override fun bindState(state: ViewState) {
        if (!::viewModel.isInitialized) {
            viewModel = ColumnSelectorViewModel(
                orderBuilder = orderBuilder,
                router = router as FuelFlowRouter,
                resources = ContextProvider(context.applicationContext),
                savedState = savedState,
                settingsStorage = settingsStorage,
                voiceHintsManager = voiceHintsManager
            )
        }

        // The back listener is set only when allowed; if not, none is registered here.
        if (canGoBack) {
            setOnBackClickListener {
                router?.back()
            }
        }
        // When the screen can be closed, the sound button moves to the left.
        val soundButtonState =
            if (arguments?.getBoolean("KEY_CAN_CLOSE") == true) TitleHeaderView.SoundButtonPositionState.Left
            else TitleHeaderView.SoundButtonPositionState.Right
        headerView.setSoundButtonPositionState(soundButtonState)

        when (columnsScreenConfig.selectColumnTitleStyle) {
            Columns.SelectColumnTitleStyle.PulsingBottom -> {
                selectColumnTopTv.hide()
                selectColumnBottomTv.show()
            }

            Columns.SelectColumnTitleStyle.PulsingTop -> {
                selectColumnTopTv.show()
                selectColumnBottomTv.hide()
            }

            // The bold font is loaded on API 26+. Any failure there, and all older versions, fall
            // back to the bold style of the default typeface.
            Columns.SelectColumnTitleStyle.BoldTop -> {
                selectColumnTopTv.show()
                selectColumnBottomTv.hide()

                selectColumnTopTv.apply {
                    runCatching {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            typeface = resources.getFont(R.font.ya_bold)
                        } else {
                            setTypeface(null, Typeface.BOLD)
                        }
                    }.onFailure {
                        setTypeface(null, Typeface.BOLD)
                    }
                    setTextColor(context.color(R.color.tanker_textColorAlpha100))
                }
            }

            Columns.SelectColumnTitleStyle.Hidden -> {
                selectColumnTopTv.hide()
                selectColumnBottomTv.hide()
            }

            else -> Unit
        }

        // Without station info, both header lines get null.
        val station = orderBuilder.stationInfo?.station
        when (val headerStyle = columnsScreenConfig.headerStyle) {
            is Columns.HeaderStyle.NetworkNameAndAddress -> {
                headerView.setTitle(station?.name)
                headerView.setSubtitle(station?.address)
            }

            is Columns.HeaderStyle.CustomTitleAndNetworkName -> {
                headerView.setTitle(headerStyle.customTitle)
                headerView.setSubtitle(station?.name)
            }
        }
    }

    /**
     * Alpha goes from 0.75 to 0.25 in 700 ms and back, so one full cycle takes 1.4 s and repeats
     * until cancelled.
     */
    fun startPulseAnimation(target: TextView) {
        pulseAnimator?.cancel()
        target.alpha = 0.75F

        pulseAnimator = ObjectAnimator.ofFloat(target, View.ALPHA, 0.75F, 0.25F).apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            duration = 700
            start()
        }
    }

    /**
     * Runs only when the bounds change. The list is anchored to the car image while it is not
     * GONE, and otherwise to the bottom title. The image's visibility was already set in
     * onMeasure.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            constraintSet.apply {
                connect(
                    recyclerView.id,
                    ConstraintSet.BOTTOM,
                    if (tankerCarIv.visibility != View.GONE) tankerCarIv.id else selectColumnBottomTv.id,
                    ConstraintSet.TOP
                )
                applyTo(contentView)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Pads both sides with half the spare width: a list 1080 px wide with 300 px columns gets
        // 390 px on each side, so one column sits centered. The value is negative if the list is
        // narrower than a column.
        val padding = (recyclerView.measuredWidth - columnWidth) / 2
        recyclerView.setPadding(
            padding,
            0,
            padding,
            0
        )

        // True when the car image plus the list fit in the content height left after the header,
        // the bottom title and a 24-unit margin.
        val height = tankerCarIv.measuredHeight +
                recyclerView.measuredHeight <
                contentView.measuredHeight -
                headerView.measuredHeight -
                selectColumnBottomTv.measuredHeight -
                24 * Dimens.unit

        // Without room, the car image is always hidden. With room, it shows unless the station
        // sets hideCarIcon. The insurance icon shows only with room and a loaded insurance icon.
        if (!height) {
            tankerCarIv.hide()
        } else {
            tankerCarIv.setVisible(orderBuilder.stationInfo?.hideCarIcon != true)
        }
        // Reads viewModel, so a measure pass before bindState would throw.
        insuranceIv.setVisibleIf(height && viewModel.insurance.value?.iconItem?.getUrl(context) != null)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Runs only for a clicked position above 0 when the view becomes visible. The list index
        // passed is one less than the stored position.
        if (selectedColumnPosition > 0 && visibility == View.VISIBLE) {
            recyclerView.smoothScrollToPosition(selectedColumnPosition - 1)
        }
    }

    /**
     * Looks in the cache first and stores only non-null results from findViewById.
     */
    override fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)
            ?.also { viewCache[id] = it }
    }

    /**
     * Throws if bindState has not created the view model yet.
     */
    override fun getViewModel(): BaseViewModel = viewModel

    companion object {

        /**
         * Header with the network name and address, and a pulsing title below the list.
         */
        @JvmField
        val DEFAULT_COLUMNS = Columns(
            headerStyle = Columns.HeaderStyle.NetworkNameAndAddress,
            selectColumnTitleStyle = Columns.SelectColumnTitleStyle.PulsingBottom,
        )
    }
}
