/*
 * Shows one station's details: its header, action buttons, labels, price list and feedback list.
 * bindState must run first: it builds the StationViewModel once from the router and a station id
 * in the arguments. onAttachedToWindow then subscribes to the view model. Each state emission
 * hides the content and shows the loading or error view to match. A content state goes to
 * setupContent, which fills each section and reveals the scroll container through setupNormal.
 * Click handlers wired in init read viewModel only when tapped, so they may be set before it
 * exists.
 */
package ru.elranor.android.sdk.navigator.view.views.station.info

import recycler.AddressListAdapter
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import clicks.click
import drawables.getDrawableCompat
import images.loadImageUrl
import images.setImageUrl
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import listitems.DescriptionDelegate
import livedata.observeIn
import models.StationInfoState
import pins.getFuelDrawable
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.Station
import ru.elranor.android.sdk.navigator.models.response.ShortcutResponse
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.ErrorView
import ru.elranor.android.sdk.navigator.view.views.LoadingView
import ru.elranor.android.sdk.navigator.view.views.TankerInsuranceView
import ru.elranor.android.sdk.navigator.view.views.SessionState as ViewState
import ru.elranor.android.sdk.navigator.view.views.order.post.view.PostPayLabelView
import ru.elranor.android.sdk.navigator.view.views.station.VoteButton
import ru.elranor.android.sdk.navigator.view.widgets.TitleHeaderView
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.RoundButton
import ru.elranor.ui.TankerLabelView
import ru.elranor.ui.TankerRecyclerView
import ru.elranor.utils.extensions.setGone
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.showIf
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import screens.DialogScreen
import screens.FeedbacksScreen
import screens.ViewState as SessionState
import tint.tintDrawable
import utils.toPriceWithCurrencyCode
import utils.viewScope
import viewholders.FeedbackDelegate
import viewholders.PriceInfoDelegate

class StationView(context: Context) : BaseView(context) {

    private val inflater = LayoutInflater.from(context)

    /**
     * viewModel is lateinit, so calling this before the first bindState throws
     * UninitializedPropertyAccessException.
     */
    override fun getViewModel(): BaseViewModel = viewModel
    private lateinit var viewModel: StationViewModel

    /**
     * Each call builds a separate adapter, so the feedback and price lists hold their own data
     * while sharing the same delegate factories.
     */
    private val feedbackAdapter = createAdapters()
    private val priceAdapter = createAdapters()

    /**
     * Lazy so the lookups run on first use in setupContent, after init has inflated the layout. An
     * eager initializer would run before the inflate call and find nothing. These three views are
     * shown or hidden together.
     */
    private val feedbackViews by lazy {
        listOf(
            findViewById<View>(R.id.feedbackDivider),
            findViewById<TextView>(R.id.feedbackTitle),
            findViewById<RecyclerView>(R.id.feedbackRv),
        )
    }

    init {
        inflater.inflate(R.layout.tanker_view_station_new, this)

        // Passes the negation of the value the button hands to its callback.
        findViewById<VoteButton>(R.id.voteBtn).onClick = {
            viewModel.onVoteClick(it.not())
        }

        findViewById<RecyclerView>(R.id.feedbackRv).run {
            adapter = feedbackAdapter
            addItemDecoration(
                DividerItemDecoration(
                    getDrawableCompat(context, R.drawable.tanker_divider_vertical_16)
                )
            )
            // Disabling the item animator keeps rows from animating each time a new list is
            // submitted.
            itemAnimator = null
        }

        findViewById<TankerRecyclerView>(R.id.tankerListPriceRv).run {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
            // The list does not take part in nested scrolling, and setHasFixedSize below tells it
            // that content changes do not change its own size.
            isNestedScrollingEnabled = false
            adapter = priceAdapter
            addItemDecoration(
                DividerItemDecoration(
                    getDrawableCompat(context, R.drawable.tanker_divider)
                )
            )
            setHasFixedSize(true)
        }

        findViewById<ErrorView>(R.id.errorView).onRetryClick = {
            viewModel.loadStationInfo()
        }

        findViewById<RoundButton>(R.id.tankerFuelBtn).click {
            viewModel.refuel()
        }

        findViewById<TextView>(R.id.moreFeedbacksView).click {
            // The route is opened only when the loaded station exists and has a non-blank id;
            // otherwise the tap does nothing.
            val stationInfo = viewModel.stationInfo
            val station = stationInfo?.station

            if (station != null && !station.id.isNullOrBlank()) {
                viewModel.router.navigateTo(FeedbacksScreen(station))
            }
        }

        findViewById<RoundButton>(R.id.tankerRoadBtn).click {
            viewModel.stationInfo?.let { stationInfo ->
                TankerSdk.analyticsTracker?.openRoute(stationInfo)
            }
        }

        // The store id is read from the current state value rather than from
        // viewModel.stationInfo. The tap does nothing unless the state is content holding a
        // StationInfoState with a store id.
        findViewById<RoundButton>(R.id.tankerStoreBtn).click {
            ((viewModel.state.value as? ViewState.ContentState)?.data as? StationInfoState)
                ?.stationInfo?.storeInfo?.storeId?.let {
                    TankerSdk.analyticsTracker?.openStore(it)
                }
        }
    }

    /**
     * The integer keys of the map select which delegate factory builds a row; the map is copied to
     * a mutable one for the adapter.
     */
    fun createAdapters(): AddressListAdapter {

        return AddressListAdapter(mapOf(
            26 to PriceInfoDelegate.Factory(inflater),
            27 to DescriptionDelegate.Factory(inflater),
            57 to FeedbackDelegate.Factory(inflater),
        ).toMutableMap())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The flow is collected in viewScope. Content is hidden on every emission and becomes
        // visible again only when setupNormal runs, which needs a non-null station. So a content
        // state without a station leaves all three views hidden.
        viewModel.state.onEach {
            findViewById<NestedScrollView>(R.id.tankerContainerContent).setGone()
            findViewById<LoadingView>(R.id.loadingView).showIf(it is ViewState.Loading)
            findViewById<ErrorView>(R.id.errorView).showIf(it is ViewState.Error)

            ((it as? ViewState.ContentState)?.data as? StationInfoState)?.let {
                setupContent(it)
            }

        }.launchIn(viewScope)

        // While voting is disabled the button ignores taps, but it keeps its shown data.
        viewModel.voteEnabled.observeIn(this) {
            findViewById<VoteButton>(R.id.voteBtn).isClickable = it
        }
        viewModel.likesInfo.observeIn(this) {
            setVoteInfo(it)
        }
        viewModel.dismissed.observeIn(this) {
            // A dismissed station is drawn at half opacity; any other value restores full opacity.
            alpha = if (it) 0.5F else 1F
        }
    }

    override fun bindState(state: SessionState) {

        // The view model is created only on the first bind; later binds reuse it. The router, the
        // arguments and a String station id are all required, and the !! operators throw if any is
        // missing.
        if (!::viewModel.isInitialized) {
            val router = router!!
            val arguments = arguments!!
            val stationId = (
                if (Build.VERSION.SDK_INT >= 33) {
                    arguments.getSerializable("KEY_STATION_ID", String::class.java)
                } else {
                    arguments.getSerializable("KEY_STATION_ID") as? String
                }
            )!!
            viewModel = StationViewModel(
                router,
                stationId,
                TankerSdk.sdkComponent.stationService,
                TankerSdk.sdkComponent.clientApi
            )
        }

        // The back handler is installed only when the flag is present and true; otherwise the
        // header's onBackClick is left as it was.
        if (arguments?.getBoolean("KEY_CAN_GO_BACK") == true) {
            findViewById<TitleHeaderView>(R.id.headerView).onBackClick = {
                router?.back()
            }
        }
    }

    /**
     * The title text follows the voted flag, choosing the checked string when vote.vote is true.
     */
    private fun setVoteInfo(vote: StationInfo.LikesInfo) {
        findViewById<VoteButton>(R.id.voteBtn).likes = vote.count
        findViewById<VoteButton>(R.id.voteBtn).voted = vote.vote
        findViewById<VoteButton>(R.id.voteBtn).text = context.getString(
            if (vote.vote) R.string.tanker_button_alien_checked
            else R.string.tanker_button_alien
        )
    }

    private fun setupContent(state: StationInfoState) {
        val stationInfo = state.stationInfo

        stationInfo.station?.let {
            setupNormal(it)
        }

        // The store button shows when storeInfo exists, enable is not false and no maintenance is
        // flagged; a null flag counts as allowed. In every other case the button is hidden and the
        // landing button is set up from the tab instead, so the two never come from the same pass.
        stationInfo.storeInfo
            ?.takeIf { it.enable != false && it.maintenanceInProgress != true }
            ?.let {
                findViewById<RoundButton>(R.id.tankerStoreBtn).setVisible()
            }
            ?: run {
                findViewById<RoundButton>(R.id.tankerStoreBtn).setGone()
                setupLanding(stationInfo.tab)
            }

        setupVoteBtn(stationInfo)

        setupInsurance(stationInfo)

        setupSplitLabel(stationInfo)

        val postPay = stationInfo.postPayPolling == true
        findViewById<PostPayLabelView>(R.id.postPayLabel).showIf(postPay)
        findViewById<Space>(R.id.postPaySpace).showIf(postPay)
        findViewById<TankerLabelView>(R.id.refuellerLabel).showIf(stationInfo.hasRefueller == true)
        findViewById<Space>(R.id.refuellerSpace).showIf(stationInfo.hasRefueller == true)

        // An empty feedback list hides the divider, the title, the list and the more button alike.
        feedbackAdapter.submitList(state.feedbacks)
        findViewById<TextView>(R.id.moreFeedbacksView).showIf(state.feedbacks.isNotEmpty())
        feedbackViews.forEach {
            it.showIf(state.feedbacks.isNotEmpty())
        }

        priceAdapter.submitList(state.prices)
        findViewById<TankerRecyclerView>(R.id.tankerListPriceRv).showIf(state.prices.isNotEmpty())
    }

    private fun setupLanding(shortcutInfo: ShortcutResponse?) {
        // A landing is used only if both its title and shotcutUrl are non-blank; otherwise the
        // landing button is hidden.
        shortcutInfo?.landing?.takeIf {
            !it.title.isNullOrBlank() && !it.shotcutUrl.isNullOrBlank()
        }?.let { landing ->
            findViewById<RoundButton>(R.id.landingBtn)?.run {
                // Inside run, findViewById searches the button's own children for its icon. A
                // missing or blank icon URL clears the image with resource 0, so an icon from an
                // earlier landing is not left behind.
                val iconUrl = landing.iconUrl?.takeIf { it.isNotBlank() }
                if (iconUrl != null) {
                    setImageUrl(findViewById<AppCompatImageView>(R.id.imageView), iconUrl)
                } else {
                    findViewById<AppCompatImageView>(R.id.imageView).setImageResource(0)
                }
            }
            landing.backgroundColor?.takeIf { it.isNotBlank() }?.let {
                findViewById<RoundButton>(R.id.landingBtn)?.setBackgroundColor(it)
            }
            landing.title?.takeIf { it.isNotBlank() }?.let {
                findViewById<RoundButton>(R.id.landingBtn).setTitle(it)
            }
            // The screen is looked up at tap time from the current stationInfo. Nothing happens if
            // there is no station info or the provider returns no screen.
            findViewById<RoundButton>(R.id.landingBtn)?.click {
                viewModel.stationInfo?.let {
                    TankerSdk.sdkComponent.landingScreenProvider().getScreen(it)?.let { screen ->
                        viewModel.router.navigateTo(DialogScreen(screen))
                    }
                }
            }
            findViewById<RoundButton>(R.id.landingBtn)?.setVisible()
        } ?: findViewById<RoundButton>(R.id.landingBtn)?.setGone()
    }

    private fun setupNormal(station: Station) {
        findViewById<TitleHeaderView>(R.id.headerView).setTitle(station.name)
        findViewById<TitleHeaderView>(R.id.headerView).setSubtitle(station.address)
        // The route button shows only when a tracker exists and its enableRoute() returns a
        // non-null value.
        findViewById<RoundButton>(R.id.tankerRoadBtn).showIf(
            TankerSdk.analyticsTracker?.enableRoute() != null
        )
        findViewById<RoundButton>(R.id.tankerFuelBtn).showIf(ObjectType.getFuel(station.objectType))
        findViewById<TextView>(R.id.feedbackTitle).setText(
            if (station.objectType == ObjectType.CarWash.rawValue) R.string.tanker_recent_washes
            else R.string.tanker_last_feedback
        )

        // Фон кнопки заправки окрашивается в цвет пина, если цвет удалось разобрать
        station.pin?.color
            ?.takeIf { it.isNotBlank() }
            ?.let {
                // parseColor throws on strings it cannot read; runCatching turns that into null.
                // The fuel button then falls back to the plain drawable for the object type, just
                // as it does for a missing or blank color.
                runCatching { Color.parseColor(it) }.getOrNull()
            }
            ?.let { color ->
                val background = getDrawableCompat(context, getFuelDrawable(station.objectType, true))
                tintDrawable(background, color)
                findViewById<RoundButton>(R.id.tankerFuelBtn).setBackgroundFrame(background)
            }
            ?: findViewById<RoundButton>(R.id.tankerFuelBtn)
                .setBackground(getFuelDrawable(station.objectType, true))

        // The label text is replaced only for non-blank warnings. The visibility below uses the
        // same test, so a blank warning hides the label and its spacer.
        station.warningText?.takeIf { it.isNotBlank() }?.let {
            findViewById<TankerLabelView>(R.id.warningLabel).title = it
        }
        val warning = !station.warningText.isNullOrBlank()
        findViewById<TankerLabelView>(R.id.warningLabel).showIf(warning)
        findViewById<Space>(R.id.warningSpace).showIf(warning)

        findViewById<RoundButton>(R.id.tankerFuelBtn).setTitle(
            when (station.objectType) {
                ObjectType.ElectroStation.rawValue -> R.string.tanker_button_charge
                ObjectType.CarWash.rawValue -> R.string.tanker_button_start_wash
                else -> R.string.tanker_button_fuel
            }
        )

        findViewById<NestedScrollView>(R.id.tankerContainerContent).setVisible()
    }

    private fun setupSplitLabel(stationInfo: StationInfo) {
        // The balance is the Pro account's available balance when positive, else the limit
        // balance, else zero. For example, with available 0, limit 500 and split 800, the label
        // shows 800; with split 300 it stays hidden.
        val balance = stationInfo.yaProAccountInfo?.availableBalance?.takeIf { it > .0 } ?: stationInfo.limit?.balance ?: .0
        stationInfo.yaProAccountInfo?.splitBalance
            ?.takeIf { it > .0 && it > balance }
            ?.let {
                findViewById<TextView>(R.id.splitLabel).text = String.format(
                    context.getString(R.string.tanker_split_available_label),
                    it.toPriceWithCurrencyCode(stationInfo.currencySymbol)
                )
                findViewById<TextView>(R.id.splitLabel).setVisible()
                findViewById<Space>(R.id.splitSpace).setVisible()
            } ?: findViewById<TextView>(R.id.splitLabel).run {
            setGone()
        }.also {
            findViewById<Space>(R.id.splitSpace).setGone()
        }
    }

    private fun setupInsurance(stationInfo: StationInfo) {
        findViewById<TankerInsuranceView>(R.id.insurance).apply {
            // The view is filled even when insurance is null, but it and its spacer are then
            // hidden.
            insurance = stationInfo.insurance
            event = Constants.InsuranceOpenEvent.Station
            showIf(stationInfo.insurance != null)
        }
        findViewById<Space>(R.id.insuranceSpace).showIf(stationInfo.insurance != null)
    }

    private fun setupVoteBtn(stationInfo: StationInfo) {

        if (stationInfo.station?.objectType == ObjectType.FuelStationAlien.rawValue) {
            // Станция не работает и помечена на отдельной UI.
            // Cкрываем кнопки сверху и кусок адреса
            findViewById<TitleHeaderView>(R.id.headerView).isEnabled = false
            findViewById<TitleHeaderView>(R.id.headerView)
                .findViewById<TextView>(R.id.subtitleTv).showIf(false)

            // показываем кнопку голосования и заполняем ее данными
            stationInfo.insurance?.iconItem?.getUrl(context)?.let {
                findViewById<ImageView>(R.id.stationTurnedOffIv).run {
                    loadImageUrl(this, it)
                    setVisible()
                }
            }
            stationInfo.like?.let {
                setVoteInfo(it)
            }
            findViewById<VoteButton>(R.id.voteBtn).setVisible()
        } else {
            // The else branch undoes every change of the branch above: the header is enabled, the
            // subtitle shown, the icon and vote button hidden. A view reused across stations of
            // different types is therefore restored.
            findViewById<TitleHeaderView>(R.id.headerView).isEnabled = true
            findViewById<TitleHeaderView>(R.id.headerView)
                .findViewById<TextView>(R.id.subtitleTv).showIf(true)

            // убираем иконку отключённой станции и кнопку голосования
            findViewById<ImageView>(R.id.stationTurnedOffIv).setGone()
            findViewById<VoteButton>(R.id.voteBtn).setGone()
        }
    }

    companion object {
    }
}
