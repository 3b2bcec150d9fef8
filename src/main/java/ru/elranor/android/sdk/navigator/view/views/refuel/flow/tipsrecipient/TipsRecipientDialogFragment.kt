/*
 * Shows a bottom-sheet dialog where the user picks a tips recipient, either by typing a Russian
 * phone number or by tapping a contact in a list. onCreate builds a TipsRecipientViewModel. Once a
 * view lifecycle exists, it mirrors the view model's contactItems into the recycler adapter. Each
 * edit of the masked phone field filters the view model's contactsByPhone map and writes the
 * result back to contactItems, so the list refreshes through that one observer. Both paths store a
 * TipsRecipient on viewModel.recipient and then dismiss the dialog.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.tipsrecipient

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView

import javax.inject.Inject
import ru.elranor.android.sdk.navigator.TankerSdk

import kotlinx.coroutines.launch

import livedata.observe as observeChanges

import clicks.onClick

import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.TipsRecipientViewHolder
import ru.elranor.android.sdk.navigator.view.views.tips.TipsRecipient
import ru.elranor.utils.Patterns
import ru.elranor.utils.extensions.enable
import ru.elranor.utils.extensions.hide
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.slots.PredefinedSlots
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

import ru.yandex.mobile.gasstations.R

import viewholders.HeaderViewHolder
import viewholders.ProgressViewHolder

import ru.elranor.navigation.BaseRouterProvider

import listitems.TipsRecipientItem as ContactItem

import dialogs.BaseBottomDialogFragment as BaseDialogFragment

import viewmodels.createViewModel

import recycler.AddressListAdapter

internal class TipsRecipientDialogFragment : BaseDialogFragment() {

    lateinit var viewModel: TipsRecipientViewModel
    private val router by lazy { (requireActivity() as BaseRouterProvider).router }

    /**
     * Item view types map to their factories here; tapping a contact row wraps it in
     * TipsRecipient.Contact before dismissing.
     */
    private val recyclerAdapter: AddressListAdapter by lazy {
        AddressListAdapter(mutableMapOf(
            33 to TipsRecipientViewHolder.TipsRecipientFactory(layoutInflater) {
                viewModel.recipient = TipsRecipient.Contact(it)
                dismiss()
            },
            23 to HeaderViewHolder.Factory(layoutInflater),
            20 to ProgressViewHolder.Factory(layoutInflater)
        ))
    }

    // Read by the global layout listener
    val layoutRect = Rect()
    val previousLayoutRect = Rect()

    @Inject
    internal lateinit var clientApi: ClientApi
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The injected field is assigned directly from the SDK component, so it is set before the
        // view model factory below receives it.
        clientApi = TankerSdk.sdkComponent.clientApi

        // requireArguments throws if the fragment has no arguments; only a missing key falls back
        // to the default.
        val stationId = requireArguments().getString(KEY_STATION_ID, "")

        viewModel = createViewModel(
            this,
            TipsRecipientViewModel::class.java,
            TipsRecipientViewModel.TipsRecipientViewModelFactory(stationId, router, clientApi)
        ) as TipsRecipientViewModel

        // Observing viewLifecycleOwnerLiveData ties the contactItems observer to each view
        // instance, so a recreated view gets a fresh observer; the null emitted after the view is
        // destroyed is skipped.
        viewLifecycleOwnerLiveData.observe(this) {
            it ?: return@observe
            viewModel.contactItems.observeChanges(it) { items ->
                recyclerAdapter.setItems(items)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val slots = PredefinedSlots.RUS_PHONE_NUMBER
        val formatWatcher = MaskFormatWatcher(
            MaskImpl.createTerminated(slots)
        )
        // The mask is installed before the watcher below is added, so it is registered as a
        // listener first.
        formatWatcher.installOn(view.findViewById<EditText>(R.id.phoneEditText))
        view.findViewById<EditText>(R.id.phoneEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val similarContactsLabel = view.findViewById<TextView>(R.id.subtitleTv)
                similarContactsLabel.hide()
                // For example, an unformatted text of +7912 gives value 912, and only contacts
                // whose phone key contains 912 stay listed.
                val value = formatWatcher.mask.toUnformattedString().removePrefix("+7")
                if (value.isNotBlank() && viewModel.contactsByPhone.isNotEmpty()) {
                    // Cancelling the previous job keeps a filter launched for an earlier keystroke
                    // from overwriting newer results.
                    viewModel.job?.cancel(null)
                    viewModel.job = viewModel.viewModelScope.launch {
                        viewModel.contactItems.setValue(
                            viewModel.contactsByPhone.filterKeys { value in it }.values.map { ContactItem(it) }
                        )
                    }
                } else {
                    // Blank input, or an empty contact map, shows every contact, which is an empty
                    // list when the map is empty.
                    viewModel.contactItems.setValue(viewModel.contactsByPhone.values.map { ContactItem(it) })
                }

                // Re-evaluated on every edit, so the button is enabled only while the whole
                // formatted text matches the phone pattern.
                view.findViewById<AppCompatButton>(R.id.tankerConfirmBtn).enable(
                    Patterns.RUS_PHONE_NUMBER.matcher(s.toString()).matches()
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Stops the keyboard's full-screen extract editor, which would otherwise cover the dialog
        // in landscape.
        view.findViewById<EditText>(R.id.phoneEditText).imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI

        // tankerConfirmBtn
        view.findViewById<AppCompatButton>(R.id.tankerConfirmBtn).onClick {
            // The recipient phone keeps the mask's formatting, unlike the unformatted digits used
            // for filtering.
            val phone = view.findViewById<EditText>(R.id.phoneEditText).text.toString()
            viewModel.recipient = TipsRecipient.Phone(phone)
            dismiss()
        }

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = recyclerAdapter
            // The list is replaced on each keystroke, and with no animator the rows change without
            // animating.
            itemAnimator = null
        }

        view.findViewById<AppCompatImageView>(R.id.backIv).onClick {
            dismiss()
        }

        view.findViewById<EditText>(R.id.phoneEditText).requestFocus()
        // The listener gets both the view and this fragment, which gives it access to the layout
        // rects.
        view.viewTreeObserver.addOnGlobalLayoutListener(
            GlobalLayoutListener(view, this)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.tanker_dialog_tips_input_phone_number, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Argument key under which the station id is read in onCreate.
         */
        private const val KEY_STATION_ID = "KEY_STATION_ID"
    }

}
