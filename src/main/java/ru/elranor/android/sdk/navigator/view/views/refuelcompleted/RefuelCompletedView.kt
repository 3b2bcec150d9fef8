/*
 * Android view for the screen shown after a completed refuel. It reports a completed refuel result
 * when constructed and lays out a bill, a banner, a feedback form and an optional tips block.
 * bindState builds the view model on its first call, from the arguments, the router and a parent
 * VoiceHintsHost, and wires listeners that write user choices into savedState before asking the
 * view model to recompute. onAttachedToWindow subscribes to the view model's live data to render
 * those results. Because viewModel is lateinit, bindState must run before the view is attached.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelcompleted

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView

import bills.BillAdapter

import screens.ViewState

import clicks.onClick as doOnClick

import com.bumptech.glide.Glide

import metrics.Dimens

import livedata.observeNonNull
import livedata.subscribe as observeNullable

import refuelresult.RefuelResult

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.models.data.BillItem
import ru.elranor.android.sdk.navigator.models.data.BillItemType
import ru.elranor.android.sdk.navigator.models.data.StationFeedback
import ru.elranor.android.sdk.navigator.models.data.TipsSource
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.RatingView
import ru.elranor.android.sdk.navigator.view.views.tips.TipsScreenArguments
import ru.elranor.android.sdk.navigator.view.views.tips.TipsView
import ru.elranor.ui.ListItemComponent
import ru.elranor.ui.TankerSwitchTextView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.elranor.utils.extensions.showIf
import ru.elranor.viewmodel.BaseViewModel
import ru.elranor.voicehints.VoiceHintManager
import ru.elranor.voicehints.VoiceHintsHost

import ru.yandex.mobile.gasstations.R

import screens.NavigationScreen

import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

@SuppressLint("ViewConstructor")
internal class RefuelCompletedView(context: Context) : BaseView(context) {

    companion object {
        // Reads the screen parameters stored in the view arguments
        fun parseParams(bundle: Bundle): RefuelDoneParams {
            // API 33 and above use the typed lookup, while older versions cast with as?; a missing
            // key or a wrong type ends in a NullPointerException from the !!.
            return (
                if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getSerializable("KEY_PARAMS", RefuelDoneParams::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getSerializable("KEY_PARAMS") as? RefuelDoneParams
                }
            )!!
        }
    }

    /**
     * Assigned once, in the first bindState call.
     */
    private lateinit var viewModel: RefuelCompletedViewModel
    /**
     * Non-null once a TipsView has been added, so repeated bindState calls don't add a second one.
     */
    private var tipsView: TipsView? = null
    /**
     * Lazy, so arguments must already be set when bindState first reads params.
     */
    private val params: RefuelDoneParams by lazy {
        parseParams(arguments!!)
    }
    private val settingsStorage = SettingsPreferenceStorage(context.applicationContext)

    // Walks up the view hierarchy to the host that provides voice hints
    private val voiceHintsManager: VoiceHintManager by lazy {
        // Starts at the direct parent, so the view must already sit under a VoiceHintsHost when
        // first read; otherwise the !! throws.
        var current: ViewParent? = parent
        while (current != null && current !is VoiceHintsHost) {
            current = current.parent
        }
        (current as VoiceHintsHost?)!!.voiceHintManager!!
    }

    private val billAdapter = BillAdapter()

    init {
        id = R.id.tanker_refuel_completed
        inflate(context, R.layout.tanker_view_refuel_completed, this)
        // Runs once per view instance, at construction, before any state is bound.
        TankerSdk.paymentSessionFactory.sendResult("KEY_REFUEL_RESULT", RefuelResult.Completed)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val parent = parent
        // Stops ancestors from taking over touch gestures while this screen is attached; undone in
        // onDetachedFromWindow.
        parent.requestDisallowInterceptTouchEvent(true)

        viewModel.order.observeNonNull(this) { order ->
            findViewById<TextView>(R.id.titleTv).text = order.bill?.title
            findViewById<TextView>(R.id.subtitleTv).text = order.bill?.subtitle

            val rows = order.bill?.rows
            // A null row list counts as empty, so the details row and its divider show only for at
            // least one row.
            findViewById<ListItemComponent>(R.id.tankerDetailsView).showIf(rows.isNullOrEmpty().not())
            findViewById<View>(R.id.dividerDetails).showIf(rows.isNullOrEmpty().not())

            findViewById<LinearLayout>(R.id.feedbackContainer).showIf(order.isShowFeedback == true)

            order.banner?.getUrl(context)?.let { url ->
                findViewById<ImageView>(R.id.bannerIv).apply {
                    // Skips the Glide request if the hosting Activity is already destroyed; a
                    // non-Activity context still loads.
                    takeIf { (context as? Activity)?.isDestroyed != true }
                        ?.let { Glide.with(context).load(url) }
                        ?.let {
                            // A case-insensitive "_round." in the URL adds centre-inside plus 8dp
                            // corners, e.g. density 2.75 gives 22px.
                            val final = if (url.contains("_round.", true)) {
                                it.transform(
                                    CenterInside(),
                                    RoundedCorners((8 * Dimens.density).toInt())
                                )
                            } else it
                            final.into(this)
                        }
                }
                // Shown whenever a URL exists, even if the image load was skipped; hidden when the
                // banner or its URL is null.
                findViewById<FrameLayout>(R.id.bannerContainer).show()
            } ?: findViewById<FrameLayout>(R.id.bannerContainer).hide()

            // Only a non-empty header list replaces the adapter's headers, so an empty one leaves
            // the previous headers in place.
            order.bill
                ?.headers
                ?.takeIf { it.isNotEmpty() }
                ?.let { items ->
                    val final = order.promoText
                        ?.takeIf { it.isNotBlank() }
                        ?.let { items + BillItem(it, null, null, BillItemType.Center) }
                        ?: items
                    billAdapter.headers = final
                    // Full rebind, since the whole header list is replaced.
                    billAdapter.notifyDataSetChanged()
                }

        }

        viewModel.tagModels.observeNonNull(this) { model ->
            findViewById<FeedbackTagViewGroup>(R.id.tagsRv).showIf(model.tags.isNotEmpty())
            // Tag chips are rebuilt on every update
            val group = findViewById<FeedbackTagViewGroup>(R.id.tagsRv)
            // Old chips are dropped so a new tag list never mixes with the previous one.
            group.removeAllViews()
            model.tags.forEachIndexed { _, tag ->
                val tagView = TankerSwitchTextView(group.context, null)
                tagView.text = tag.title
                // The tag is read back from the view's tag field, which is set on the next lines.
                tagView.onCheckChange = { checkedView, isChecked ->
                    group.onTagSelected?.invoke(checkedView.tag as StationFeedback.Tag, isChecked)
                }
                tagView.tag = tag
                // Restores the checked state from the model's selected ids, so rebuilds keep the
                // user's choices.
                tagView.setChecked(model.selectedIds.contains(tag.id))
                group.addView(tagView)
            }
        }

        // A null settings value hides both toggles, which happens when the rating drops to zero.
        viewModel.feedbackSettings.observeNullable(this) { settings ->
            findViewById<TankerSwitchTextView>(R.id.anonFeedbackView).showIf(settings?.anonymous == true)
            findViewById<TankerSwitchTextView>(R.id.noRefuellerView).showIf(settings?.noRefueller == true)
        }

        // The overlay blocks input while feedback is being sent.
        viewModel.isSending.observeNonNull(this) { value ->
            findViewById<View>(R.id.blockTouchView).showIf(value)
        }

        viewModel.rating.observeNonNull(this) { value ->
            findViewById<View>(R.id.feedbackView)
                .findViewById<RatingView>(R.id.ratingBar)
                .rating = value
        }

        viewModel.isAnonymous.observeNonNull(this) { value ->
            findViewById<TankerSwitchTextView>(R.id.anonFeedbackView).setChecked(value)
        }

        viewModel.noRefueller.observeNonNull(this) { value ->
            findViewById<TankerSwitchTextView>(R.id.noRefuellerView).setChecked(value)
        }
    }

    override fun onDetachedFromWindow() {
        parent.requestDisallowInterceptTouchEvent(false)
        super.onDetachedFromWindow()
    }

    override fun bindState(state: ViewState) {
        // Later bindState calls reuse the existing view model and its state.
        if (!::viewModel.isInitialized) {
            viewModel = RefuelCompletedViewModel(
                savedState,
                router!!,
                params,
                settingsStorage,
                voiceHintsManager
            )
        }

        findViewById<RecyclerView>(R.id.billRv).apply {
            // Disabled so the bill list scrolls with its outer container instead of on its own.
            isNestedScrollingEnabled = false
            adapter = billAdapter
        }

        // Navigates only for a non-blank click URL, taken from the screen parameters rather than
        // the live order.
        findViewById<ImageView>(R.id.bannerIv).doOnClick {
            viewModel.params.data.banner
                ?.clickUrl
                ?.takeIf { it.isNotBlank() }
                ?.let { url -> viewModel.router.navigateTo(NavigationScreen(url)) }
        }

        // Passes a copy of the rows as an ArrayList; an empty or missing list does nothing.
        findViewById<ListItemComponent>(R.id.tankerDetailsView).doOnClick {
            viewModel.params.data.bill
                ?.rows
                ?.takeIf { it.isNotEmpty() }
                ?.let { rows -> viewModel.router.navigateTo(NavigationScreen(ArrayList(rows))) }
        }

        findViewById<FeedbackTagViewGroup>(R.id.tagsRv)
            .onTagSelected = { tag, isSelected ->
                if (isSelected) {
                    // Removal below matches by id, so every entry with that id is dropped.
                    viewModel.selectedTags.add(tag)
                } else {
                    viewModel.selectedTags.removeAll { it.id == tag.id }
                }
                viewModel.updateFeedbackState()
                viewModel.savedState.put("KEY_TAGS", ArrayList(viewModel.selectedTags))
            }

        findViewById<View>(R.id.feedbackView)
            .findViewById<RatingView>(R.id.ratingBar)
            .ratingChangeListener = { rating ->
                viewModel.savedState.put("KEY_RATING", rating)
                viewModel.feedbackSettings.setValue(if (rating > 0) viewModel.resolveSettings() else null)
                viewModel.applyRating(rating)
                viewModel.updateFeedbackState()
            }

        findViewById<TankerSwitchTextView>(R.id.anonFeedbackView)
            .onCheckChange = { _, isChecked ->
                viewModel.savedState.put("KEY_IS_ANONYMOUS", isChecked)
                viewModel.updateFeedbackState()
            }

        findViewById<TankerSwitchTextView>(R.id.noRefuellerView)
            .onCheckChange = { _, isChecked ->
                viewModel.savedState.put("KEY_NO_REFUELLER", isChecked)
                viewModel.updateFeedbackState()
            }

        // Visibility here comes from the screen parameters; the feedbackContainer inside follows
        // the live order's flag.
        findViewById<View>(R.id.feedbackView).showIf(params.data.isShowFeedback == true)

        // Creates the tips block at most once, only when tips are available.
        params.data.tips
            ?.takeIf { it.isAvailable && tipsView == null }
            ?.let { tipsData ->
                val view = TipsView.create(
                    context,
                    TipsScreenArguments(
                        params.orderId,
                        params.stationId,
                        tipsData,
                        params.orderBuilder.currencySymbol,
                        TipsSource.Complete
                    )
                )
                tipsView = view
                findViewById<FrameLayout>(R.id.tipsContainer).addView(view)
            }

        // Recomputed on every bind, so the container hides when tips become unavailable.
        findViewById<FrameLayout>(R.id.tipsContainer).showIf(params.data.tips?.isAvailable == true)
    }

    override fun getViewModel(): BaseViewModel {
        // Throws if called before bindState has initialised the view model.
        return viewModel
    }
}
