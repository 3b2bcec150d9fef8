package com.yandex.bank.sdk.screens.upgrade.presentation.edit

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.presentation.BaseThemeFragment
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.di.UpgradeComponentProvider
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimpleIdFormFieldEntity
import com.yandex.bank.sdk.screens.upgrade.domain.interactors.SimpleIdValidator
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.LoadableInput
import ru.yandex.mobile.gasstations.R

/**
 * A field of the upgrade form: the user types it, the validator corrects and checks it, and a valid value goes
 * into the form the upgrade's screens share before the screen closes.
 */
internal class UpgradeEditFragment(
    private val component: UpgradeComponentProvider,
    private val field: SimpleIdFormFieldEntity
) : BaseThemeFragment() {

    private val upgradeComponent by lazy { component.upgradeComponentFactory().create(component) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bank_sdk_screen_upgrade_edit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val input = view.findViewById<LoadableInput>(R.id.input)
        val error = view.findViewById<TextView>(R.id.errorText)
        val form = upgradeComponent.formHolder.state
        input.render(false) {
            copy(text = form.value.valueOf(field), hint = Text.Resource(field.title), isDigitsOnly = field.inputType == InputType.TYPE_CLASS_NUMBER)
        }
        view.findViewById<BankButtonView>(R.id.buttonDone).apply {
            render { BankButtonView.ButtonState.Content(Text.Resource(R.string.bank_sdk_uprid_button_done)) }
            setOnClickListener {
                val value = upgradeComponent.validator.formatSimpleIdFormField(field, input.editText.text.toString())
                when (val result = upgradeComponent.validator.validateField(field, value)) {
                    is SimpleIdValidator.ValidationResult.Invalid -> {
                        error.text = (result.message ?: Text.Resource(R.string.bank_sdk_uprid_notValid_error_title)).toCharSequence(requireContext())
                        error.isVisible = true
                    }
                    SimpleIdValidator.ValidationResult.Valid -> {
                        form.value = form.value.with(field, value)
                        upgradeComponent.router.exit()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        component.upgradeComponentFactory().release()
        super.onDestroy()
    }
}
