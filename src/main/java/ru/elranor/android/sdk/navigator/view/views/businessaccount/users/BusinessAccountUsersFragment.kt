/*
 * Shows a list of business account users and, when the view model reports a settings screen, an
 * editor for a day and a month limit with a save button. onCreate builds the view model from the
 * host activity's router, manager and permission helper plus a screen source read from the
 * arguments, then subscribes to its LiveData once for each view lifecycle owner. onViewCreated
 * sets up the adapter and the limit-type picker. LiveData delivers only once that owner is
 * started, which is after onViewCreated has assigned recyclerAdapter. All view lookups go through
 * a per-view cache that is emptied in onDestroyView.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.users

import recycler.AddressListAdapter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import businessflow.LimitHintsFormatter
import clicks.onClick
import drawables.getDrawableCompat
import formatutils.decimalFormat
import viewholders.ErrorViewHolder
import viewholders.ProgressViewHolder
import livedata.subscribe as observeWith
import ru.elranor.android.sdk.navigator.models.data.BusinessAccount
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.ListItemViewHolder
import ru.elranor.android.sdk.navigator.view.views.businessaccount.BusinessAccountActivity
import ru.elranor.android.sdk.navigator.view.views.businessaccount.ScreenSource
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.ListItemComponent
import ru.elranor.ui.TankerSpinnerButton
import ru.elranor.utils.extensions.clearError
import ru.elranor.utils.extensions.disable
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import viewmodels.createViewModel

class BusinessAccountUsersFragment : Fragment() {

    /**
     * These three lazy lookups cast the host activity, so the fragment must be hosted by
     * BusinessAccountActivity or the first access throws ClassCastException.
     */
    private val router by lazy { (requireActivity() as BusinessAccountActivity).routerInstance }
    private val manager by lazy { (requireActivity() as BusinessAccountActivity).manager }
    private val permissionHelper by lazy { (requireActivity() as BusinessAccountActivity).permissionHelper }

    private lateinit var viewModel: BusinessAccountUsersViewModel
    private lateinit var recyclerAdapter: AddressListAdapter

    /**
     * Read once from the arguments on first use; a missing key yields null, which is passed on to
     * setTitle unchanged.
     */
    private val title by lazy {
        requireArguments().getString("KEY_TITLE")
    }

    /**
     * A single lazy instance lets the limit observer remove and re-add exactly the same listener.
     * Any edit to either limit field re-enables the save button.
     */
    private val limitTextWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                findViewCached<TankerSpinnerButton>(R.id.saveBtn)?.isEnabled = true
            }
        }
    }

    // Views looked up by id, kept until the view is destroyed
    private val viewCache = mutableMapOf<Int, View?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel(
            this,
            BusinessAccountUsersViewModel::class.java,
            BusinessAccountUsersViewModel.ViewModelFactory(
                manager = manager,
                router = router,
                source = readScreenSource(requireArguments()),
                permissionHelper = permissionHelper
            )
        )
        // The owner is null while no view exists. Subscribing per owner ties each set of observers
        // to one view instance, so a recreated view gets fresh subscriptions.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            if (owner == null) return@observe
            viewModel.items.observeWith(owner) {
                recyclerAdapter.submitList(it)
            }

            viewModel.isSettingsScreen.observeWith(owner) {
                findViewCached<LinearLayout>(R.id.limitContainer)!!.setVisible(it)
            }

            viewModel.limit.observeWith(owner) { limitModel ->
                findViewCached<EditText>(R.id.monthLimitEt)!!.removeTextChangedListener(limitTextWatcher)
                findViewCached<EditText>(R.id.dayLimitEt)!!.removeTextChangedListener(limitTextWatcher)

                val limitType: BusinessAccount.LimitType? = limitModel.limitType
                findViewCached<TextView>(R.id.dayLimitHint)!!.text =
                    LimitHintsFormatter.dayHint(limitType)

                findViewCached<TextView>(R.id.monthLimitHint)!!.text =
                    LimitHintsFormatter.monthHint(limitType)

                findViewCached<ListItemComponent>(R.id.limitTypeView)!!.let {
                    // Any type other than Sum, including null, gets the litres title.
                    val title = if (limitType == BusinessAccount.LimitType.Sum) "Ограничение по сумме"
                    else "Ограничение по литрам"
                    it.setTitle(title)
                }

                // A null month leaves whatever text the field already holds.
                limitModel.month?.let {
                    findViewCached<EditText>(R.id.monthLimitEt)!!.setText(
                        it.decimalFormat(null),
                        TextView.BufferType.EDITABLE
                    )
                }

                limitModel.day?.let {
                    findViewCached<EditText>(R.id.dayLimitEt)!!.setText(
                        it.decimalFormat(null),
                        TextView.BufferType.EDITABLE
                    )
                }

                // This reads the current flag instead of observing it, so it relies on
                // isSettingsScreen already having a value when a limit arrives.
                if (viewModel.isSettingsScreen.value == true) {
                    findViewCached<EditText>(R.id.monthLimitEt)!!.addTextChangedListener(
                        limitTextWatcher
                    )
                    findViewCached<EditText>(R.id.dayLimitEt)!!.addTextChangedListener(
                        limitTextWatcher
                    )
                    findViewCached<TankerSpinnerButton>(R.id.saveBtn)!!.onClick {
                        // The button stays disabled after a save until the next edit fires the
                        // text watcher.
                        findViewCached<TankerSpinnerButton>(R.id.saveBtn)!!.disable()
                        findViewCached<EditText>(R.id.monthLimitEt)!!.clearError()
                        findViewCached<EditText>(R.id.dayLimitEt)!!.clearError()

                        val dayLimit = parseAmount(findViewCached<EditText>(R.id.dayLimitEt)!!.text)
                        val monthLimit = parseAmount(findViewCached<EditText>(R.id.monthLimitEt)!!.text)

                        // The non-null assertion relies on limit having emitted, which is what
                        // triggered this observer.
                        viewModel.onSaveClick(viewModel.limit.value!!.limitType, dayLimit, monthLimit)
                    }
                }
            }

            viewModel.loading.observeWith(owner) {
                findViewCached<FrameLayout>(R.id.tankerLoadingView)!!.setVisible(it)
            }

            viewModel.isSettingsScreen.observeWith(owner) {
                findViewCached<LinearLayout>(R.id.limitContainer)!!.setVisible(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.setTitle(title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adapter view types mapped to the factories creating their holders
        val viewHolderFactories = mapOf(
            18 to ListItemViewHolder.Factory(
                inflater = layoutInflater,
                onItemClick = viewModel::onItemClick
            ),
            20 to ProgressViewHolder.Factory(
                inflater = layoutInflater
            ),
            19 to ErrorViewHolder.ErrorBuilder(
                inflater = layoutInflater,
                onRetry = viewModel::onRetryClick
            )
        )
        // The adapter builds holders from the map above, keyed by item view type.
        recyclerAdapter =
            AddressListAdapter(viewHolderFactories)
        findViewCached<RecyclerView>(R.id.recyclerView)!!.let {
            it.setHasFixedSize(true)
            it.adapter = recyclerAdapter
            // A null animator disables change animations when submitList replaces items.
            it.itemAnimator = null
            it.addItemDecoration(
                DividerItemDecoration(
                    divider = getDrawableCompat(requireContext(), R.drawable.divider_business_account_user),
                    predicate = DividerItemDecoration.Mode.Middle,
                    dividerStartMargin = 10
                )
            )
        }
        findViewCached<ListItemComponent>(R.id.limitTypeView)!!.onClick {
            val singleItems = arrayOf("Ограничение по сумме", "Ограничение по литрам")

            // The limit type's ordinal is used directly as the index into singleItems, so
            // LimitType's declaration order must match the array: 0 for sum, 1 for litres. A
            // missing limit preselects 0.
            val checkedItem: Int = viewModel.limit.value?.limitType?.ordinal ?: 0

            AlertDialog.Builder(requireContext())
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .setSingleChoiceItems(
                    singleItems,
                    checkedItem
                ) { dialog, which ->
                    findViewCached<ListItemComponent>(R.id.limitTypeView)!!.setTitle(singleItems[which])
                    // Maps the chosen position back to a type by the same ordinal order.
                    viewModel.onLimitTypeChanged(BusinessAccount.LimitType.values()[which])
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * Returns null for null text and for any failure while parsing, because every Throwable is
     * caught.
     */
    private fun parseAmount(text: CharSequence?): Double? {
        return try {
            text?.toString()?.toDouble()
        } catch (_: Throwable) {
            null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tanker_fragment_business_account_users, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing drops references to views of the destroyed hierarchy, so a recreated view is
        // looked up afresh.
        viewCache.clear()
    }

    /**
     * getOrPut stores a null result but treats it as a miss, so ids not found (or looked up before
     * the view exists) are searched again on the next call. The unchecked cast means a wrong T
     * fails with ClassCastException where the value is used.
     */
    private fun <T : View> findViewCached(id: Int): T? {
        return viewCache
            .getOrPut(id) { view?.findViewById(id) }
            ?.let {
                @Suppress("UNCHECKED_CAST")
                it as T
            }
    }

    companion object {
        /**
         * From API 33 the typed getSerializable is used, and older versions use the untyped call
         * with a safe cast. A missing "KEY_FROM" entry or a value of another type ends in a
         * NullPointerException from the assertion.
         */
        fun readScreenSource(bundle: Bundle): ScreenSource {
            return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("KEY_FROM", ScreenSource::class.java)
            } else {
                bundle.getSerializable("KEY_FROM") as? ScreenSource
            })!!
        }
    }
}
