/*
 * Shows a bottom sheet that lists corporate vehicles for one payment, with a search field and
 * paged loading. onCreate builds the view model from the PaymentActivity's payment component and
 * the payment id argument. Whenever a view exists, it collects uiState into the adapter.
 * onViewCreated wires up the list, keyboard handling and text input: typed text goes to
 * queryInput, scrolling to the end calls onLoadMore, and tapping a vehicle exits the router and
 * sends that vehicle's id as a result.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.corp

import recycler.AddressListAdapter
import recycler.ListItem
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dialogs.BaseBottomDialogFragment as BaseBottomSheetFragment
import metrics.Dimens
import display.KeyboardInsetsListener
import kotlinx.android.synthetic.main.tanker_fragment_vehicle_select.*
import kotlinx.coroutines.launch
import modules.CorpVehicleListModule
import resources.drawableRes as tankerDrawable
import resources.intRes as tankerDimen
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.VehicleInfoViewHolder
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R
import listitems.ErrorState
import listitems.LoadingState
import viewholders.CardFactory
import viewholders.ErrorViewHolder
import viewholders.ProgressViewHolder
import viewmodels.createViewModel

internal class CorpVehicleListFragment : BaseBottomSheetFragment() {

    /**
     * Each integer key selects the holder factory for items of that view type. The map is built
     * lazily, so layoutInflater and the click lambdas are first touched once the list is bound. A
     * vehicle tap calls exit before sending its vehicleId under RESULT_VEHICLE_SELECTED, and an
     * error item's retry calls reload.
     */
    private val recyclerAdapter by lazy {
        AddressListAdapter(
            mapOf(
                20 to ProgressViewHolder.Factory(layoutInflater),
                21 to CardFactory.Factory(layoutInflater),
                68 to VehicleInfoViewHolder.VehicleInfoFactory(
                    layoutInflater,
                    onVehicleClick = { vehicle ->
                        viewModel.router.exit()
                        viewModel.router.sendResult("RESULT_VEHICLE_SELECTED", vehicle.vehicleId)
                    }
                ),
                19 to ErrorViewHolder.ErrorBuilder(
                    layoutInflater,
                    onRetry = { viewModel.reload() }
                ),
            )
        )
    }

    /**
     * Lazy, so a single drawable instance is shared by every emission; requireContext throws if it
     * is first read while detached.
     */
    private val recyclerBackgroundDrawable by lazy {
        requireContext().tankerDrawable(R.drawable.tanker_background_panel_round)
    }

    /**
     * Assigned in onCreate. The adapter callbacks, the scroll listener and the text watcher all
     * read it, so any use before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: CorpVehicleListViewModel

    /**
     * Calls the base createBottomDialog, not the override below, so the offset is applied here as
     * well. For example, 80 dp at density 2.75 gives a top offset of 220 px.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.createBottomDialog(savedInstanceState).apply {
            this.setTopOffset(TOP_OFFSET * Dimens.density)
        }
    }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        return super.createBottomDialog(savedInstanceState).apply {
            this.setTopOffset(TOP_OFFSET * Dimens.density)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.tanker_fragment_vehicle_select, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // PaymentActivity.
        val activity: PaymentActivity = activity as PaymentActivity
        // requireArguments throws if there are no arguments, and the !! throws if KEY_PAYMENT_ID
        // is absent.
        val pid: String = requireArguments().getString(KEY_PAYMENT_ID)!!

        viewModel = createViewModel(
            this,
            CorpVehicleListViewModel::class.java,
            CorpVehicleListModule().viewModelFactory(activity.paymentComponent, this, pid)
        )

        // Collection is tied to each view's lifecycleScope. It stops when that view is destroyed
        // and restarts for a recreated view. A null owner means there is no view, so nothing is
        // launched.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            if (owner != null) {
                owner.lifecycleScope.launch {
                    viewModel.uiState.collect { content ->
                        // Keep the scroll position across list updates
                        val oldState = recyclerView.layoutManager?.onSaveInstanceState()
                        recyclerAdapter.setItems(content)
                        recyclerView.layoutManager?.onRestoreInstanceState(oldState)
                        // An emitted state may be empty, in which case there is no last item.
                        // The last item decides whether the search field and
                        // panel background are shown.
                        val currentState : ListItem? = content.lastOrNull()
                        queryInputContainer.showIf(
                            currentState !is ErrorState &&
                            currentState !is LoadingState
                        )
                        // A LoadingState last item hides the search field but keeps the panel
                        // background; only an ErrorState removes it.
                        recyclerView.background = when (currentState) {
                            !is ErrorState -> recyclerBackgroundDrawable
                            else -> null
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On API 30 and above the insets listener handles the keyboard. Older versions resize the
        // dialog window instead.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                view.setOnApplyWindowInsetsListener(KeyboardInsetsListener(view))
            }
            else -> {
                dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
        recyclerView.apply {
            itemAnimator = null
            adapter = recyclerAdapter
            isNestedScrollingEnabled = false
            setCorners(context.tankerDimen(R.dimen.tanker_basic_padding))
            addItemDecoration(DividerItemDecoration(context.tankerDrawable(R.drawable.tanker_divider_vertical)))
            addOnScrollListener(LoadMoreScrollListener(view = this, fragment = this@CorpVehicleListFragment))
        }
        // A null Editable is skipped; any other text, including empty text after clearing, is sent
        // as the new query.
        editText.addTextChangedListener(afterTextChanged = {
            it?.let { editable ->
                viewModel.queryInput.tryEmit(editable.toString())
            }
        })
    }

    private class LoadMoreScrollListener(
        private val view: RecyclerView,
        private val fragment: CorpVehicleListFragment,
    ) : RecyclerView.OnScrollListener() {

        /**
         * Runs on every scroll event, so onLoadMore is called again on each event while the end
         * stays in view.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val manager = view.layoutManager as LinearLayoutManager
            val visibleItemCount = manager.childCount
            val totalItemCount = manager.itemCount
            val firstVisibleItem = manager.findFirstVisibleItemPosition()
            // For example, 5 visible items starting at position 15 of 20 gives 5 + 15 >= 20, so
            // the end is reached, and 20 >= 20 passes the size check below, so more items are
            // requested.
            val isEndReached =
                visibleItemCount + firstVisibleItem >= totalItemCount
            // Only page further once at least one full page (20 items) is loaded
            val validItemCount =
                firstVisibleItem >= 0 && totalItemCount >= 20
            if (isEndReached && validItemCount) {
                fragment.viewModel.onLoadMore()
            }
        }
    }

    companion object {
        /**
         * Measured in dp and multiplied by Dimens.density to get pixels.
         */
        private const val TOP_OFFSET = 80
        private const val KEY_PAYMENT_ID = "KEY_PAYMENT_ID"
    }
}
