/*
 * Shows one past order in a bottom dialog: bill lines and total, station name and icon, end date,
 * a static map of the station, an error note for orders that are not completed, and an optional
 * tips block. The fragment builds its view model in onCreate from the order id in its arguments.
 * It then collects the view model's state once per view lifecycle and redraws every section on
 * each emission. Button clicks go back to the view model's router and data. The tips holder is
 * created once per fragment and moved into each newly inflated layout.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history.details

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import bills.BillAdapter
import borders.BorderTransformation
import clicks.throttleFirstClick as setDebouncedClickListener
import com.bumptech.glide.Glide
import contextutils.getColorCompat as resolveColor
import contextutils.getDrawableCompat as resolveDrawable
import com.bumptech.glide.load.resource.bitmap.RoundedCorners as RoundedCornersTransformation
import holders.RouterViewHolder
import kotlin.math.max
import kotlinx.coroutines.launch
import ru.elranor.navigation.BaseRouterProvider
import placeholders.PlaceholderTransformation
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryRouter
import ru.elranor.android.sdk.navigator.models.data.OrderHistoryDetails
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.data.TipsSource
import ru.elranor.android.sdk.navigator.utils.DateFormatter
import ru.elranor.android.sdk.navigator.view.views.ErrorView
import ru.elranor.android.sdk.navigator.view.views.SessionState as ISessionState
import ru.elranor.android.sdk.navigator.view.views.LoadingView
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import ru.elranor.android.sdk.navigator.view.views.tips.TipsScreenArguments
import ru.elranor.android.sdk.navigator.view.views.tips.TipsView
import ru.elranor.ui.ListItemComponent
import ru.elranor.ui.RoundButton
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R
import dialogs.BaseBottomDialogFragment as BaseFragment
import metrics.Dimens
import viewmodels.createViewModel

/**
 * Needs the order id and source arguments written under KEY_ORDER_ID and KEY_SOURCE, and a host
 * activity that implements BaseRouterProvider.
 */
internal class OrderHistoryDetailsFragment : BaseFragment() {

    /**
     * Read on first use; if the argument is absent, getString returns null and the non-null
     * assertion throws.
     */
    private val orderId: String by lazy { requireArguments().getString(KEY_ORDER_ID)!! }

    /**
     * Decoded by the companion's Bundle.getSource, which also throws when the value is missing.
     */
    private val source: OrderHistorySource by lazy { requireArguments().getSource() }

    /**
     * The host's router is cast to OrderHistoryRouter; any other router type fails with a
     * ClassCastException.
     */
    private val router: OrderHistoryRouter by lazy {
        (requireActivity() as BaseRouterProvider).router as OrderHistoryRouter
    }

    /**
     * Assigned in onCreate, so the click handlers in onViewCreated and the state collector can
     * rely on it.
     */
    private lateinit var viewModel: OrderHistoryDetailsViewModel

    /**
     * One adapter for the fragment's whole life, so a recreated RecyclerView is given the same
     * instance.
     */
    private val billAdapter: BillAdapter by lazy { BillAdapter() }

    /**
     * Looked up in the current view on each use, which requires the view to exist at that point.
     */
    private val orderDetailsViews
        get() = listOf<View>(
            requireView().findViewById(R.id.divider1),
            requireView().findViewById<ListItemComponent>(R.id.rideDetailsView),
            requireView().findViewById(R.id.divider2)
        )

    /**
     * Outlives individual views; onCreateView moves it into each new layout, and its child count
     * records whether tips were already added.
     */
    private val routerViewHolder: RouterViewHolder by lazy {
        RouterViewHolder(requireContext(), router)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = createViewModel(
            this,
            OrderHistoryDetailsViewModel::class.java,
            OrderHistoryDetailsViewModel.OrderHistoryDetailsViewModelFactory(
                router,
                orderId
            )
        ) as OrderHistoryDetailsViewModel

        // Collection is tied to the view lifecycle rather than the fragment, so it stops on
        // onDestroyView and restarts with the next view, and requireView inside it has a view to
        // return.
        viewLifecycleOwnerLiveData.observe(this) { lifecycleOwner ->
            if (lifecycleOwner != null) {
                // lifecycleScope is cancelled when that view lifecycle is destroyed, which ends
                // this collect.
                lifecycleOwner.lifecycleScope.launch {
                    viewModel.state.collect { state ->
                        requireView().findViewById<LoadingView>(R.id.loadingView).setVisible(
                            state is ISessionState.Loading
                        )
                        requireView().findViewById<ErrorView>(R.id.errorView).setVisible(
                            state is ISessionState.Error
                        )
                        // Content visibility depends only on the state type; a content state whose
                        // payload is not OrderHistoryDetails still shows the content container but
                        // fills nothing.
                        val contentVisible = state is ISessionState.ContentState
                        val content = (state as? ISessionState.ContentState)?.content
                        val details = content as? OrderHistoryDetails

                        if (details != null) {
                            // A missing order or bill yields an empty header list, which clears
                            // stale rows.
                            billAdapter.headers = details.order?.bill?.headers ?: emptyList()
                            billAdapter.notifyDataSetChanged()
                            requireView().findViewById<TextView>(R.id.sumTv).text =
                                details.order?.bill?.title
                            requireView().findViewById<RoundButton>(R.id.receiptBtn).setVisible(
                                !details.bills.isNullOrEmpty()
                            )

                            requireView().findViewById<TextView>(R.id.stationNameTv).text =
                                details.station.brandName

                            // Without an end date the date text keeps whatever it showed before.
                            details.order?.dateEnd?.let { dateEnd ->
                                requireView().findViewById<TextView>(R.id.dateTv).text =
                                    DateFormatter.format(dateEnd)
                            }

                            // Null or empty bill rows hide the two dividers and the ride details
                            // item, so rideDetailsView is only clickable when rows exist.
                            val rideInfoVisible =
                                !details.order?.bill?.rows.isNullOrEmpty()
                            orderDetailsViews.forEach { it.setVisible(rideInfoVisible) }

                            // An absent status counts as success. Any other non-Completed status
                            // shows the error text and colours the sum red.
                            if (details.data?.status != null
                                && details.data?.status != StatusOrder.Completed
                            ) {
                                requireView().findViewById<TextView>(R.id.errorTv).run {
                                    // A blank description such as "  " becomes null through
                                    // ifBlank and falls back to the generic unknown-error string.
                                    text = details.errorDescription?.ifBlank { null }
                                        ?: getString(R.string.tanker_order_history_unknown_error)
                                    show()
                                }
                                requireView().findViewById<TextView>(R.id.sumTv).run {
                                    setTextColor(
                                        requireContext().resolveColor(R.color.tanker_errorTextColor)
                                    )
                                }
                            } else {
                                requireView().findViewById<TextView>(R.id.sumTv).run {
                                    setTextColor(
                                        requireContext().resolveColor(R.color.tanker_text_primary)
                                    )
                                }
                                requireView().findViewById<TextView>(R.id.errorTv).hide()
                            }

                            var mapWidth = resources.displayMetrics.widthPixels
                            // The map height is 180 dp converted to pixels with Dimens.density,
                            // while the scale parameter below uses the display metrics density.
                            var mapHeight = (180 * Dimens.density).toInt()

                            val density = resources.displayMetrics.density

                            // Scales the static map down to 1000 px on its longer side, keeping the aspect ratio
                            if (max(mapWidth, mapHeight) > 1000.0) {
                                // Example: 1080 x 540 gives ratio 2.0; the width is the longer
                                // side, so the size becomes 1000 x 500.
                                val ratio = mapWidth.toDouble() / mapHeight
                                if (mapWidth > mapHeight) {
                                    mapWidth = 1000.0.toInt()
                                    mapHeight = (1000.0 / ratio).toInt()
                                } else {
                                    mapHeight = 1000.0.toInt()
                                    mapWidth = (1000.0 * ratio).toInt()
                                }
                            }

                            // The request URL carries the scaled size, the density as scale and
                            // the station's longitude/latitude as the marker point; a null GPS
                            // value is interpolated as the text "null".
                            val locationUrl =
                                "https://static-maps.yandex.ru/1.x/?l=map&z=15&scale=$density" +
                                    "&size=$mapWidth,$mapHeight" +
                                    "&pt=${details.station.stationGps?.toStringLonLat()}" +
                                    ",comma&lg=0&cr=0&key=YOUR_STATIC_MAPS_API_KEY"

                            // A fuel id of "carwash" selects the wash icon; every other id, or a
                            // missing fuel, gets the station placeholder.
                            val placeholder = if (details.order?.fuel?.id == "carwash") {
                                R.drawable.tanker_ic_wash
                            } else {
                                R.drawable.tanker_ic_station_placeholder
                            }

                            // The map is center-cropped first and then given 16 dp rounded
                            // corners, so the corners follow the cropped bounds.
                            Glide.with(requireView().findViewById<AppCompatImageView>(R.id.locationIv))
                                .load(locationUrl)
                                .centerCrop()
                                .transform(
                                    RoundedCornersTransformation(
                                        (16 * Dimens.density).toInt()
                                    )
                                )
                                .into(
                                    requireView().findViewById<AppCompatImageView>(R.id.locationIv)
                                )

                            // The station icon gets a divider-coloured border, and the placeholder
                            // drawable is shown while the image loads.
                            Glide.with(requireView().findViewById<AppCompatImageView>(R.id.stationIconIv))
                                .load(details.station.iconUrl)
                                .transform(
                                    BorderTransformation(requireContext().resolveColor(R.color.tanker_divider))
                                )
                                .placeholder(
                                    PlaceholderTransformation(
                                        requireContext(),
                                        requireContext().resolveDrawable(placeholder)
                                    )
                                )
                                .into(
                                    requireView().findViewById<AppCompatImageView>(R.id.stationIconIv)
                                )

                            // Tips are added only when they are available and the holder is still
                            // empty, so repeated state emissions and recreated views never stack a
                            // second tips view.
                            details
                                .order
                                ?.tips
                                ?.let { tips ->
                                    if (!tips.isAvailable || routerViewHolder.childCount > 0) {
                                        null
                                    } else {
                                        tips
                                    }
                                }
                                ?.let { tips ->
                                    val tipsSource = when (source) {
                                        OrderHistorySource.Push -> TipsSource.SystemPush
                                        OrderHistorySource.DeferredPush -> TipsSource.AppPush
                                        else -> TipsSource.History
                                    }
                                    val tipsView = TipsView.create(
                                        requireContext(),
                                        TipsScreenArguments(
                                            orderId,
                                            details.station.stationId,
                                            tips,
                                            null,
                                            tipsSource
                                        )
                                    )
                                    routerViewHolder.addView(tipsView)
                                }
                            // The tips block is shown here but never hidden, so once it is visible
                            // it stays visible for that view.
                            if (routerViewHolder.childCount > 0) {
                                requireView().findViewById<FrameLayout>(R.id.tipsBlock).show()
                            }
                        }
                        // Runs for every state, including loading and error, and hides the content
                        // unless the state is a content state.
                        requireView().findViewById<LinearLayout>(R.id.contentView).setVisible(
                            contentVisible
                        )
                    }
                }
            }
        }
    }

    /**
     * Inflates with the fragment's own layoutInflater rather than the parameter and does not
     * attach to the container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(
            R.layout.tanker_fragment_order_history_details,
            container,
            false
        ).apply {
            (routerViewHolder.parent as? ViewGroup)?.removeView(routerViewHolder)
            // A View may have only one parent, so the shared holder is first detached from the
            // previous view's tips block before being added to this one.
            findViewById<FrameLayout>(R.id.tipsBlock).addView(routerViewHolder)
        }
    }

    /**
     * Clears collapseOnDismiss on the dialog when it is a TankerBottomDialog, before the base
     * class tears the view down.
     */
    override fun onDestroyView() {
        (dialog as? TankerBottomDialog)?.collapseOnDismiss = false
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.billRv).apply {
            adapter = billAdapter
            // Nested scrolling is turned off so the bill list scrolls with its parent instead of
            // on its own.
            isNestedScrollingEnabled = false
        }

        // Reads the view model's current details at click time, so nothing happens until details
        // have loaded and contain rows.
        requireView().findViewById<ListItemComponent>(R.id.rideDetailsView).setDebouncedClickListener {
            viewModel.details?.order?.bill?.rows?.let {
                viewModel.router.showBillRows(it)
            }
        }

        requireView().findViewById<RoundButton>(R.id.supportBtn).setDebouncedClickListener {
            viewModel.router.openSupport(viewModel.orderId)
        }

        // Repeats the bills check from the visibility rule, so a click can only open receipts that
        // exist.
        requireView().findViewById<RoundButton>(R.id.receiptBtn).setDebouncedClickListener {
            viewModel.details?.let {
                if (!it.bills.isNullOrEmpty()) viewModel.router.showReceipts(it)
            }
        }

        // Retrying reloads through the view model; the resulting states reach the collector set up
        // in onCreate.
        requireView().findViewById<ErrorView>(R.id.errorView).onRetryClick = {
            viewModel.loadOrderDetails()
        }
    }

    companion object {
        private const val KEY_ORDER_ID = "KEY_ORDER_ID"
        private const val KEY_SOURCE = "KEY_SOURCE"

        /**
         * Suppresses the warning for the untyped getSerializable that is still used below API 33.
         */
        @Suppress("DEPRECATION")
        fun Bundle.getSource(): OrderHistorySource = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the typed overload returns null for a missing value or a different
                // class.
                getSerializable(KEY_SOURCE, OrderHistorySource::class.java)
            } else {
                // Before API 33 the safe cast gives null for a wrong type, so in both branches a
                // bad argument ends at the non-null assertion.
                getSerializable(KEY_SOURCE) as? OrderHistorySource
            }
            )!!
    }
}
