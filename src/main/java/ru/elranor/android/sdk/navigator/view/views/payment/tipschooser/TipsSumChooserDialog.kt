/*
 * Lets the user pick a tip amount from a horizontal list in a bottom sheet that wraps its content.
 * The fragment reads TipsSettings from its arguments and passes them, along with itself as owner,
 * into the DI component that supplies the view model. Once a view exists, it observes the view
 * model's tip list, submits the list to the adapter, and scrolls the checked item into view. A tap
 * is matched by item title: the no-tips title clears the selection, the custom title opens a
 * value-input dialog keyed "KEY_RESULT_TIPS", and any other title selects that tip.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.tipschooser

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import components.TipsSumChooserComponentProvider
import dialogs.BaseBottomDialogFragment
import items.CheckableTipItem
import javax.inject.Inject
import recycler.AddressListAdapter
import livedata.observe
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.TipsViewHolder
import ru.elranor.android.sdk.navigator.view.navigation.ValueInputDialogScreen
import ru.elranor.android.sdk.navigator.view.views.valueinput.ValueInputArguments
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.yandex.mobile.gasstations.R

internal class TipsSumChooserDialog : BaseBottomDialogFragment() {

    private val tipsSettings by lazy {
        requireArguments().readTipsSettings()
    }

    private val customTipsTitle by lazy {
        getString(R.string.tanker_tips_value_custom)
    }

    private val noTipsTitle by lazy {
        getString(R.string.tanker_tips_value_empty)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both dialog factories set the sheet height to WRAP_CONTENT, so the sheet is only as tall
        // as the layout.
        return super.createBottomDialog(savedInstanceState).apply {
            setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        return super.createBottomDialog(savedInstanceState).apply {
            setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private val tipsAdapter by lazy {
        // Taps are told apart by comparing titles with the two localized strings, so a regular tip
        // whose title equals one of them is handled as that special case.
        AddressListAdapter(
            mapOf(
                32 to TipsViewHolder.TipsFactory(layoutInflater) { model ->
                    when (model.title) {
                        noTipsTitle -> {
                            viewModel.selectTips(null)
                        }
                        customTipsTitle -> {
                            // If either bound is missing, the tap does nothing: the view model is
                            // not notified and no input dialog opens. For example, min 50 with max
                            // null returns here.
                            val min = viewModel.tipsSettings.min?.toDouble() ?: return@TipsFactory
                            val max = viewModel.tipsSettings.max?.toDouble() ?: return@TipsFactory
                            viewModel.onCustomTipsRequested()
                            viewModel.router.navigateTo(
                                ValueInputDialogScreen(ValueInputArguments(min, max, null), "KEY_RESULT_TIPS")
                            )
                        }
                        else -> {
                            viewModel.selectTips(model)
                        }
                    }
                }
            )
        )
    }

    @Inject
    lateinit var viewModel: TipsSumChooserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as TipsSumChooserComponentProvider)
            .tipsSumChooserComponent()
            .viewModelModule(tipsSettings)
            .owner(this)
            .build()
            .inject(this)
        // Subscribing from onCreate through the view lifecycle LiveData ties each tips observer to
        // one view instance. A null value, which happens while no view exists, is skipped.
        viewLifecycleOwnerLiveData.observe(this) {
            it ?: return@observe
            viewModel.tipsLiveData.observe(it) { list ->
                tipsAdapter.submitList(list)
                // The lookup is safe to do here because the observer only runs while the view
                // lifecycle is active.
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                val selected = list.indexOfFirst {
                    it is CheckableTipItem && it.isChecked
                }
                // indexOfFirst returns -1 when no item is checked, and in that case nothing is
                // scrolled.
                val select = selected.takeIf {
                    it > -1
                } ?: return@observe
                // Bring the selected tip into view when it lies beyond the reported position
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return@observe
                // Example: the last fully visible item is 2 and the checked item is 5, so the list
                // scrolls to 5. If the checked item is 1, it stops here. A result of -1, meaning
                // no item is fully visible, also leads to a scroll.
                layoutManager.findLastCompletelyVisibleItemPosition().takeIf {
                    it < select
                } ?: return@observe
                layoutManager.scrollToPosition(select)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // With no item animator, resubmitted lists, such as a change in which tip is checked,
            // update without animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // Turning off nested scrolling keeps this horizontal list out of the sheet's nested
            // scroll handling.
            isNestedScrollingEnabled = false
            adapter = tipsAdapter
            addItemDecoration(DividerItemDecoration(
                ColorResolver.getDrawable(context, R.drawable.tanker_divider_horizontal_16_dp),
                null,
                12
            ))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated layout must contain R.id.recyclerView, which both onViewCreated and the
        // tips observer look up.
        return layoutInflater.inflate(R.layout.tanker_dialog_tips_sum_chooser, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val KEY_DATA = "KEY_DATA"

        /**
         * API 33 and later use the typed getSerializable. Older versions fall back to the untyped
         * call with a safe cast. The !! throws when the key is missing or holds another type.
         */
        private fun Bundle.readTipsSettings(): PaymentCheckout.TipsSettings =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSerializable(KEY_DATA, PaymentCheckout.TipsSettings::class.java)
            } else {
                @Suppress("DEPRECATION")
                getSerializable(KEY_DATA) as? PaymentCheckout.TipsSettings
            })!!
    }
}
