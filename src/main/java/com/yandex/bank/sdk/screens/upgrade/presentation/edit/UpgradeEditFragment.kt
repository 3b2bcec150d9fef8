/*
 * Edits a single field of the shared upgrade form. The view starts with the form's current value
 * for that field. The done button first formats the typed text with the validator and then checks
 * it, so only a formatted, valid value is written back to the form holder's state flow before the
 * router leaves. For the taxpayer-number field, the screen also lists suggestions fetched with the
 * form's current data, under a helper text that follows the search's state. The upgrade component
 * is built on first use, and the factory's release is called when the fragment is destroyed.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.edit

import android.os.Bundle
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.yandex.bank.core.presentation.BaseThemeFragment
import com.yandex.bank.core.utils.ext.toSpanned
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.screens.upgrade.domain.entities.InnSearchState
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimpleIdFormFieldEntity
import com.yandex.bank.sdk.screens.upgrade.domain.interactors.SimpleIdValidator
import com.yandex.bank.sdk.screens.upgrade.domain.mapper.SecondDocumentHelperTextMapper
import com.yandex.bank.sdk.screens.upgrade.presentation.edit.adapter.viewholder.itemUpgradeSuggestAdapterDelegate
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.LoadableInput
import di.ComponentProvider
import items.UpgradeSuggestItem
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R

/**
 * A field of the upgrade form: the user types it, the validator corrects and checks it, and a valid value goes
 * into the form the upgrade's screens share before the screen closes. The taxpayer number's screen offers the
 * numbers the bank finds for the form's data.
 */
internal class UpgradeEditFragment(
    private val component: ComponentProvider,
    private val field: SimpleIdFormFieldEntity
) : BaseThemeFragment() {

    /**
     * Created on first access and kept for the fragment's lifetime; onDestroy calls the factory's
     * release.
     */
    private val upgradeComponent by lazy { component.upgradeComponentFactory().create(component) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bank_sdk_screen_upgrade_edit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val input = view.findViewById<LoadableInput>(R.id.input)
        val error = view.findViewById<TextView>(R.id.errorText)
        val form = upgradeComponent.formHolder.state
        // Seeds the input with the value already saved in the shared form, so reopening a field
        // shows it again; number-typed fields (passport number, INN or SNILS) make the input
        // digits only.
        input.render(false) {
            copy(text = form.value.valueOf(field), hint = Text.Resource(field.title), isDigitsOnly = field.inputType == InputType.TYPE_CLASS_NUMBER)
        }
        // Only INN_OR_SNILS gets the helper text and the suggestion list; for every other field
        // those views are left untouched.
        if (field == SimpleIdFormFieldEntity.INN_OR_SNILS) showInnSuggests(view, input)
        view.findViewById<BankButtonView>(R.id.buttonDone).apply {
            render { BankButtonView.ButtonState.Content(Text.Resource(R.string.bank_sdk_uprid_button_done)) }
            setOnClickListener {
                // The raw text is formatted first, and the formatted value is what gets both
                // validated and stored, so the form never holds the unformatted input.
                val value = upgradeComponent.validator.formatSimpleIdFormField(field, input.editText.text.toString())
                when (val result = upgradeComponent.validator.validateField(field, value)) {
                    is SimpleIdValidator.ValidationResult.Invalid -> {
                        // An Invalid result without its own message falls back to the generic
                        // not-valid text.
                        error.text = (result.message ?: Text.Resource(R.string.bank_sdk_uprid_notValid_error_title)).toCharSequence(requireContext())
                        error.isVisible = true
                    }
                    SimpleIdValidator.ValidationResult.Valid -> {
                        // UpgradeViewModel collects this flow into its own state, so the form
                        // screen sees the new value; it is written before exit so it is in place
                        // when the form shows again.
                        form.value = form.value.with(field, value)
                        upgradeComponent.router.exit()
                    }
                }
            }
        }
    }

    /** Asks the bank for the taxpayer numbers of the form's data; a tap on one types it. */
    private fun showInnSuggests(view: View, input: LoadableInput) {
        // LinkMovementMethod makes the links in the spanned helper text tappable; they open
        // through the component's openLink.
        val helper = view.findViewById<TextView>(R.id.helperText).apply { movementMethod = LinkMovementMethod.getInstance() }
        // A tapped suggestion only replaces the input's text; it still goes through formatting and
        // validation when done is pressed.
        val adapter = ListDelegationAdapter(itemUpgradeSuggestAdapterDelegate { inn -> input.render(false) { copy(text = inn) } })
        view.findViewById<RecyclerView>(R.id.suggests).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Called with Searching and then with the search's outcome; each call rebuilds the helper
        // text from the form's current second-document value and type.
        fun show(state: InnSearchState) {
            val form = upgradeComponent.formHolder.state.value
            helper.text = upgradeComponent.helperTextMapper.getHelperText(
                form.innOrSnils, state, form.secondDocumentType, SecondDocumentHelperTextMapper.SecondDocumentDisplayType.EDIT
            ).toCharSequence(requireContext()).toString().toSpanned(upgradeComponent.openLink)
            // Any state other than Found empties the list.
            adapter.items = (state as? InnSearchState.Found)?.inns.orEmpty().map(::UpgradeSuggestItem)
            adapter.notifyDataSetChanged()
        }
        // Shown before the request, so the helper describes the search while it runs.
        show(InnSearchState.Searching)
        // Tied to the view's lifecycle, so the request is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            // An empty Found list becomes NotFound and any failure becomes CantFind, so the list
            // is filled only when at least one number was found.
            show(upgradeComponent.repository.getInnSuggest(upgradeComponent.formHolder.state.value).fold(
                { if (it.inns.isEmpty()) InnSearchState.NotFound else it }, { InnSearchState.CantFind }
            ))
        }
    }

    override fun onDestroy() {
        component.upgradeComponentFactory().release()
        super.onDestroy()
    }
}
