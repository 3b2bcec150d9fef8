/*
 * Shows the savings dashboard screen: a collapsing header with title, description and a
 * spoiler-hidden balance ticker, above a single-column list of savings cells, plus error and
 * loading states. The view model comes from a Provider. render maps each view state onto the
 * binding, while consumeSideEffect, click listeners and the refresh gesture send events back to
 * the view model. A Content render fills the header, hands the cells to the delegation adapter
 * and, once the list is laid out, decides whether the app bar may scroll. Drag-and-drop is
 * attached once per view, tracked by hasData, which onDestroyView clears along with the adapter.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.design.spoiler.SpoilerFrameLayout
import com.yandex.bank.core.design.spoiler.SpoilerTextView
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.utils.loadInto
import com.yandex.bank.core.utils.ext.view.isAppBarExpanded
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.savings.internal.entities.CellType
import com.yandex.bank.feature.savings.internal.entities.SavingProductType
import com.yandex.bank.feature.savings.internal.views.SavingsAccountTickerView
import com.yandex.bank.widgets.common.DashboardDrawableTextView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.dashboard.DashboardCollapsingBalanceView
import com.yandex.bank.widgets.common.dashboard.DashboardViewLayout
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import config.SavingsRemoteConfig
import dashboard.AppBarOffsetListener
import dashboard.DashboardSideEffects
import savingsdashboard.SavingsDashboardViewState
import databinding.SavingsDashboardBinding
import delegateadapter.DelegationAdapter
import drag.CellDecoration
import drag.CellDragCallback
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.presentation.BackPressHandler
import javax.inject.Provider
import ru.yandex.mobile.gasstations.R
import sideeffects.SideEffectConsumer
import ticker.TickerSideEffect
import viewutils.hideViews

internal class SavingsDashboardFragment(
    private val viewModelProvider: Provider<SavingsDashboardViewModel>,
    private val savingsRemoteConfig: SavingsRemoteConfig,
) : BaseMvvmFragment<
    SavingsDashboardBinding,
    SavingsDashboardViewState,
    SavingsDashboardViewModel
    >(true, viewModelClass = SavingsDashboardViewModel::class.java),
    SideEffectConsumer,
    BackPressHandler {

    // Bundle kept across recreation under KEY_RECYCLERS_STATES_BUNDLE: onCreate restores it and
    // onSaveInstanceState writes it back. It starts as an empty Bundle when there is no saved
    // state.
    private var innerRecyclersStates: Bundle = Bundle()

    // Views passed to hideViews after every render. It is filled in onViewCreated and set back to
    // null in onDestroyView, so a render outside that window skips the call.
    private var views: List<View>? = null

    override fun createViewModel(): SavingsDashboardViewModel = viewModelProvider.get()

    // Inflates the layout without attaching it, then looks up each required child in a fixed
    // order. missingId is set before each lookup, so when one lookup returns null the exception
    // names exactly that id. For example, if savingsTitle is absent the message ends with the full
    // resource name in Android's "package:id/savingsTitle" form. The lookups for
    // collapsingToolbarContent and toolbarIconsContainer only have to succeed; their results are
    // not passed to the binding.
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SavingsDashboardBinding {
        val view = inflater.inflate(R.layout.bank_sdk_savings_dashboard_fragment, container, false)
        var missingId = R.id.collapsingToolbarContent
        run {
            ViewBindings.findChildViewById<DashboardCollapsingBalanceView>(view, missingId) ?: return@run
            missingId = R.id.dashboardView
            val dashboardView = ViewBindings.findChildViewById<DashboardViewLayout>(view, missingId) ?: return@run
            missingId = R.id.errorView
            val errorView = ViewBindings.findChildViewById<ErrorView>(view, missingId) ?: return@run
            missingId = R.id.savingsBalanceView
            val savingsBalanceView =
                ViewBindings.findChildViewById<SavingsAccountTickerView>(view, missingId) ?: return@run
            // The root view is cast to FrameLayout, so the layout's root must be one.
            val root = view as FrameLayout
            missingId = R.id.savingsDescription
            val savingsDescription =
                ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@run
            missingId = R.id.savingsDescriptionBalance
            val savingsDescriptionBalance =
                ViewBindings.findChildViewById<SpoilerTextView>(view, missingId) ?: return@run
            missingId = R.id.savingsTitle
            val savingsTitle = ViewBindings.findChildViewById<DashboardDrawableTextView>(view, missingId) ?: return@run
            missingId = R.id.shimmer
            val shimmer = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, missingId) ?: return@run
            missingId = R.id.spoilerSavingsBalanceView
            val spoilerSavingsBalanceView =
                ViewBindings.findChildViewById<SpoilerFrameLayout>(view, missingId) ?: return@run
            missingId = R.id.toolbarIconSupport
            val toolbarIconSupport =
                ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: return@run
            missingId = R.id.toolbarIconsContainer
            ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            return SavingsDashboardBinding(
                root,
                dashboardView,
                errorView,
                savingsBalanceView,
                savingsDescription,
                savingsDescriptionBalance,
                savingsTitle,
                shimmer,
                spoilerSavingsBalanceView,
                toolbarIconSupport,
            )
        }
        // Reached only when a lookup inside run returned early; a full success returns from
        // createBinding before this point.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Only these two effects have any effect here: the first ends the pull-to-refresh
        // indicator and the second stops the ticker animation. Any other SideEffect is ignored.
        when (sideEffect) {
            DashboardSideEffects.RefreshFinished -> binding.dashboardView.setRefreshing(false)
            TickerSideEffect.StopTicker -> binding.savingsBalanceView.stopAnimation()
        }
    }

    // Reports the return-click event before routing back, and always returns true.
    override fun onBackPressed(): Boolean {
        val model = viewModel
        model.interactor.analyticsReporter.reporter.reportEvent("savings.dashboard.return.click", null)
        model.router.back()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        innerRecyclersStates =
            savedInstanceState?.getBundle(KEY_RECYCLERS_STATES_BUNDLE) ?: Bundle()
    }

    // Clearing hasData lets the next view attach its own drag helper and decoration. Detaching the
    // adapter keeps the recycler of the destroyed view from holding on to it.
    override fun onDestroyView() {
        views = null
        hasData = false
        binding.dashboardView.recycler.adapter = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBundle(KEY_RECYCLERS_STATES_BUNDLE, innerRecyclersStates)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        val model = viewModel
        val loadingJob = model.loadJob
        // Coming back to the screen reloads it quietly once its last load has completed. A null
        // job never triggers one.
        if (loadingJob != null && loadingJob.isCompleted) {
            model.loadData(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These three pixel values set the thresholds and collapsed text size used by the app bar
        // offset listener while the header collapses.
        val appBarOffsetThreshold = requireContext().resources
            .getDimensionPixelSize(R.dimen.bank_sdk_dashboard_collapsed_balance_margin)
        val appBarOffsetPlusThreshold = requireContext().resources
            .getDimensionPixelSize(R.dimen.bank_sdk_dashboard_collapsed_plus_top_margin)
        val dashboardCollapsedTextSize =
            requireContext().resources.getDimensionPixelSize(R.dimen.bank_sdk_textsize_body3).toFloat()

        binding.dashboardView.addAppBarOffsetListener(
            AppBarOffsetListener(this, appBarOffsetThreshold, appBarOffsetPlusThreshold, dashboardCollapsedTextSize)
        )

        binding.dashboardView.recycler.adapter = adapter
        // A span count of 1 makes the grid a single-column list.
        binding.dashboardView.recycler.layoutManager = GridLayoutManager(requireContext(), 1)

        // With no item animator, list updates from setItems are applied without change animations.
        binding.dashboardView.recycler.itemAnimator = null

        binding.savingsBalanceView.setOnClickListener {
            viewModel.onBackClick()
        }

        // This callback always answers false, whatever the child's scroll position.
        binding.dashboardView.setOnChildScrollUpCallback { _, _ ->
            false
        }

        binding.errorView.setPrimaryButtonOnClickListener(viewModel::retryClicked)
        // Pull-to-refresh reloads with the same false argument that onStart uses. The spinner is
        // stopped later by the RefreshFinished side effect.
        binding.dashboardView.setOnRefreshListener {
            viewModel.loadData(false)
        }
        binding.savingsDescription.setOnClickListener { viewModel.onLinkClick() }
        binding.toolbarIconSupport.setOnClickListener { viewModel.onToolbarIconSupportClick() }

        // The header views and the list, in this order, form the set handed to hideViews on each
        // render.
        views = listOf(
            binding.toolbarIconSupport,
            binding.savingsTitle,
            binding.spoilerSavingsBalanceView,
            binding.savingsDescription,
            binding.dashboardView.recycler
        )
    }

    // Error and Loading only switch visibility. Content also fills the header texts, colour,
    // image, ticker and cells. hideViews then runs for every state while the view exists.
    override fun render(viewState: SavingsDashboardViewState) {
        when (viewState) {
            is SavingsDashboardViewState.Error -> {
                updateVisibility(viewState)
            }

            is SavingsDashboardViewState.Loading -> {
                updateVisibility(viewState)
            }

            is SavingsDashboardViewState.Content -> {
                updateVisibility(viewState)
                binding.savingsDescription.setTextColor(viewState.header.color.resolveColor(requireContext()))
                binding.savingsBalanceView.setAnimationEnabled(viewState.animationEnabled)
                binding.savingsBalanceView.setText(viewState.button.text)
                binding.savingsTitle.setText(viewState.title)
                binding.savingsTitle.setImage(viewState.image)
                // A null description falls back to empty text. A null balance description sets the
                // text to null.
                binding.savingsDescription.text =
                    (viewState.description ?: Text.Empty.EMPTY).toCharSequence(requireContext())
                binding.savingsDescriptionBalance.text = viewState
                    .balanceDescription
                    ?.toCharSequence(requireContext())
                // Inside this block the list is scrolled back to the top when the app bar is not
                // expanded. The app-bar scroll check is deferred to the recycler's next layout, so
                // visible positions and item coordinates reflect the new items.
                adapter.setItems(viewState.items) {
                    if (!binding.dashboardView.binding.appBarLayout.isAppBarExpanded) {
                        binding.dashboardView.recycler.scrollToPosition(0)
                    }
                    binding.dashboardView.recycler.doOnLayout {
                        updateAppBarScrollEnabled(viewState)
                    }
                    val recycler = binding.dashboardView.recycler
                    // Drag-and-drop of cells is attached only once per view
                    if (viewState.isDraggable && !hasData) {
                        val decoration = CellDecoration(recycler.context)
                        val itemTouchHelper = ItemTouchHelper(
                            CellDragCallback(recycler, ::changeCellPosition, adapter, decoration)
                        )
                        recycler.addItemDecoration(decoration)
                        itemTouchHelper.attachToRecyclerView(recycler)
                        hasData = true
                    }
                }
                viewState.toolbarIcon?.loadInto(binding.toolbarIconSupport)
                // The listener is set again on each Content render. It keeps the accessibility
                // descriptions in line with whether the balance is hidden.
                binding.savingsDescriptionBalance.setSpoilerStateListener(::updateAccessibility)
            }
        }
        views?.let { hideViews(it) }
    }

    private fun changeCellPosition(from: Int, to: Int) {
        viewModel.onChangeCellPosition(from, to)
    }

    // The description is read out together with the balance description. The spoiler container
    // announces either a fixed hidden-amount phrase or the ticker's current text, depending on
    // isHidden.
    private fun updateAccessibility(isHidden: Boolean) {
        binding.savingsDescription.contentDescription =
            "${binding.savingsDescription.text} ${binding.savingsDescriptionBalance.contentDescription}"
        binding.spoilerSavingsBalanceView.contentDescription = when (isHidden) {
            true -> getString(R.string.bank_sdk_spoilers_accessibility_spoiler_hidden_amount)
            false -> binding.savingsBalanceView.text.toString()
        }
    }

    // Each state sets the views as follows. Loading hides both the dashboard and the error view
    // and disables the screen. Error shows only the error view. Content shows only the dashboard.
    // The remote config decides whether the shimmer follows the state's shimmerState or is simply
    // shown for Loading alone.
    private fun updateVisibility(
        viewState: SavingsDashboardViewState,
    ) {
        binding.dashboardView.isVisible = viewState is SavingsDashboardViewState.Content
        binding.errorView.isVisible = viewState is SavingsDashboardViewState.Error
        setEnabled(viewState !is SavingsDashboardViewState.Loading)
        if (savingsRemoteConfig.isShimmerEnabled) {
            binding.shimmer.setLoadingState(viewState.shimmerState)
        } else {
            binding.shimmer.isVisible = viewState is SavingsDashboardViewState.Loading
        }
    }

    // Sends analytics based on the cell type, then always resolves the deeplink. EXISTING cells
    // report the account event with the deeplink and, when a product type is given, its analytics
    // value. SUGGEST_TO_CREATE cells report the new-account event. Other types send nothing. For
    // example, a deposit account cell sends both "deeplink" and the DEPOSIT value under "type".
    private val onCellClick: (String, CellType, SavingProductType?) -> Unit = { action, type, productType ->
            val deeplink = action
            val model = viewModel
            when (type) {
                CellType.EXISTING -> {
                    val reporter = model.interactor.analyticsReporter
                    val accountType = when (productType) {
                        null -> null
                        SavingProductType.SAVER -> AppAnalyticsReporter.SavingsDashboardAccountType.SAVER
                        SavingProductType.DEPOSIT -> AppAnalyticsReporter.SavingsDashboardAccountType.DEPOSIT
                    }
                    // The insertion-ordered map sends "deeplink" first, then "type" if present.
                    val params = LinkedHashMap<String, Any>(2)
                    params["deeplink"] = deeplink
                    if (accountType != null) {
                        params["type"] = accountType.originalValue
                    }
                    reporter.reporter.reportEvent("savings.dashboard.account", params)
                }

                CellType.SUGGEST_TO_CREATE -> {
                    val reporter = model.interactor.analyticsReporter
                    val params = LinkedHashMap<String, Any>(1)
                    params["deeplink"] = deeplink
                    reporter.reporter.reportEvent("savings.dashboard.new_account", params)
                }

                else -> Unit
            }
            model.deeplinkResolver.resolve(deeplink)
            Unit
    }

    // Set after the first draggable Content render attaches the drag helper. It stops a second
    // helper and decoration from being added to the same recycler.
    private var hasData = false

    /** Each cell shows its title and main line; a tap opens the cell's link. */
    private val adapter = DelegationAdapter(
        object : DiffUtil.ItemCallback<SavingsCell>() {
            // Both checks use full equality, so a cell with any changed field counts as a
            // different item rather than as an update of the same one.
            override fun areItemsTheSame(oldItem: SavingsCell, newItem: SavingsCell) = oldItem == newItem
            override fun areContentsTheSame(oldItem: SavingsCell, newItem: SavingsCell) = oldItem == newItem
        },
        adapterDelegateViewBinding<SavingsCell, SavingsCell, ViewBinding>({ inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_savings_dashboard_account_cell_item, parent, false)
            // The binding simply wraps the inflated view as its root. Child views are looked up by
            // id in bind.
            ViewBinding { view }
        }) {
            bind {
                // Each cell kind supplies its own title and second line. A NoAccountsCell, for
                // instance, shows its button text as the subtitle. Any other cell kind shows empty
                // texts.
                val (title, text) = when (val cell = item) {
                    is AccountCell -> cell.title to cell.balance
                    is CreateAccountCell -> cell.titleText to cell.mainText
                    is NoAccountsCell -> cell.title to cell.buttonText
                    else -> Text.Empty.EMPTY to Text.Empty.EMPTY
                }
                binding.root.findViewById<TextView>(R.id.title).text = title.toCharSequence(context)
                binding.root.findViewById<TextView>(R.id.subtitle).text = text.toCharSequence(context)
                // item is read when the tap happens, so the cell currently bound to the holder is
                // used. An AccountCell maps isDeposit to DEPOSIT and otherwise to SAVER. A
                // NoAccountsCell is always reported as SUGGEST_TO_CREATE. Other kinds do nothing
                // on tap.
                binding.root.setOnClickListener {
                    when (val cell = item) {
                        is AccountCell -> onCellClick(cell.action, cell.cellType, if (cell.isDeposit) SavingProductType.DEPOSIT else SavingProductType.SAVER)
                        is CreateAccountCell -> onCellClick(cell.action, cell.cellType, null)
                        is NoAccountsCell -> onCellClick(cell.action, CellType.SUGGEST_TO_CREATE, null)
                    }
                }
            }
        },
    )

    private fun updateAppBarScrollEnabled(
        viewState: SavingsDashboardViewState.Content,
    ) {
        // Null when the layout manager is not a GridLayoutManager, which leads to the disabling
        // branch.
        val position =
            (binding.dashboardView.recycler.layoutManager as? GridLayoutManager)?.findLastVisibleItemPosition()
        val lastPosition = viewState.items.lastIndex
        // App bar scrolling is enabled only if three things hold: the app bar is collapsed, the
        // last visible position is the last index, and that item's bottom fits inside the visible region. With
        // empty items, lastIndex is -1.
        if (position != null && position == lastPosition &&
            !binding.dashboardView.binding.appBarLayout.isAppBarExpanded
        ) {
            val point = IntArray(2)
            val view = binding.dashboardView.recycler
                .findViewHolderForAdapterPosition(position)
                ?.itemView
            if (view != null) {
                view.getLocationInWindow(point)
                // The bottom edge is the item's top in window coordinates plus its height. For
                // example, a top at 1500 and a height of 200 give 1700. With a window bottom of
                // 2400 and a 120 px system-bar inset, the limit is 2280, so scrolling is enabled.
                val bottomLastElement = point[1] + view.height
                val visibleScrollRegionHeight: Int
                // From API 30 the limit is the window bottom minus the system-bar inset. Older
                // versions fall back to the display height in pixels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val windowMetrics = requireActivity().windowManager.currentWindowMetrics
                    val bottomInset = windowMetrics.windowInsets
                        .getInsets(WindowInsets.Type.systemBars())
                        .bottom
                    visibleScrollRegionHeight = windowMetrics.bounds.bottom - bottomInset
                } else {
                    visibleScrollRegionHeight = requireContext().resources.displayMetrics.heightPixels
                }
                binding.dashboardView.setAppBarScrollEnabled(bottomLastElement <= visibleScrollRegionHeight)
            }
        } else {
            binding.dashboardView.setAppBarScrollEnabled(false)
        }
    }

    private companion object {
        /**
         * Key under which innerRecyclersStates is stored in the saved-state bundle.
         */
        private const val KEY_RECYCLERS_STATES_BUNDLE = "inner_recyclers_states_bundle"
    }
}
