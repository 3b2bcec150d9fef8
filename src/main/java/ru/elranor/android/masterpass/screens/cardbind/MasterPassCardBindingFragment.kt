/*
 * Hosts the MasterPass card binding form: it reads card number, expiry, CVN, holder name and alias
 * from the layout, checks them when the add button is clicked, and hands a CardForm to the view
 * model. onCreate builds the view model for the phone passed in the arguments and ties its loading
 * flag to each view's lifecycle. onViewCreated wires the input filters and listeners, and the add
 * button stays disabled until the checkbox is ticked.
 */
package ru.elranor.android.masterpass.screens.cardbind

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cardinput.CardHolderKeyListener
import cardinput.RangeTextWatcher

import cardtek.masterpass.attributes.MasterPassEditText

import cardform.CardForm

import kotlinx.android.synthetic.main.fragment_master_pass_card_binding.*

import livedata.subscribe

import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.masterpass.screens.MasterPassActivity
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R

import toast.ToastManager

import viewmodels.createViewModel

internal class MasterPassCardBindingFragment : Fragment() {

    /**
     * Built lazily because the synthetic view references resolve only once the view exists, and it
     * is first read inside the click listener. Number and CVN are cast to the SDK field type, so
     * the layout must declare them as MasterPassEditText.
     */
    private val editTexts by lazy {
        listOf(
            numberEdit as MasterPassEditText,
            expireMonthEdit,
            expireYearEdit,
            cvnEdit as MasterPassEditText,
            cardHolderEdit,
            cardNameEdit
        )
    }

    /**
     * Assigned in onCreate only when the host activity is MasterPassActivity, because the view
     * model needs that activity's router.
     */
    private lateinit var viewModel: MasterPassCardBindingViewModel


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_master_pass_card_binding, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val component = MasterPassComponent.get(requireContext().applicationContext)
        val hostActivity = activity
        if (hostActivity is MasterPassActivity) {
            // The phone argument is required, and the !! throws if it is absent. The same value
            // selects the manager here and later fills CardForm.phoneNumber.
            val userPhone = requireArguments().getString(KEY_USER_PHONE)!!
            viewModel = createViewModel(
                this,
                MasterPassCardBindingViewModel::class.java,
                MasterPassCardBindingViewModel.ViewModelFactory(
                    component.managerFor(userPhone),
                    hostActivity.router,
                    ToastManager(requireContext().applicationContext, Toast.LENGTH_LONG),
                    getString(R.string.master_pass_terms_and_conditions_url)
                )
            )
        }

        // Re-subscribes for each new view, so loadingView is touched only while a view exists. A
        // null owner means the view has been destroyed.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            if (owner != null) {
                viewModel.loading.subscribe(owner) {
                    loadingView.show(it)
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Only the checkbox listener below turns the button on.
        addCardBtn.isEnabled = false

        // Month and year fields accept two digits within the given range
        expireMonthEdit.apply {
            filters = arrayOf(InputFilter.LengthFilter(2))
            addTextChangedListener(RangeTextWatcher(this@MasterPassCardBindingFragment, expireMonthEdit, 1, 12))
        }

        expireYearEdit.apply {
            filters = arrayOf(InputFilter.LengthFilter(2))
            addTextChangedListener(RangeTextWatcher(this@MasterPassCardBindingFragment, expireYearEdit, 20, 99))
        }

        addCardBtn.setOnClickListener {

            // Every empty field is marked at once; any empty field ends the click after the expiry checks.
            var hasEmptyField = false
            editTexts.forEach {
                if (it.text.isNullOrEmpty()) {
                    highlightError(it)
                    hasEmptyField = true
                }
            }

            // An empty month yields null here, so that field is highlighted again and focused, and
            // the year is not checked on this click.
            val expireMonth = expireMonthEdit.text.toString().toIntOrNull()
            if (expireMonth == null) {
                highlightError(expireMonthEdit)
                expireMonthEdit.requestFocus()
                return@setOnClickListener
            }

            val expireYear = expireYearEdit.text.toString().toIntOrNull()
            if (expireYear == null) {
                highlightError(expireYearEdit)
                expireYearEdit.requestFocus()
                return@setOnClickListener
            }

            // Reached only when both expiry values parse, so any other empty field ends the click
            // without moving focus.
            if (hasEmptyField) {
                return@setOnClickListener
            }

            // Number and CVN stay in the SDK's secure fields; the expiry goes as MMYY.
            val data = CardForm(
                cardNumber = numberEdit as MasterPassEditText,
                expiryDate = "%02d%02d".format(expireMonth, expireYear),
                cvv = cvnEdit as MasterPassEditText,
                cardHolderName = cardHolderEdit.text.toString(),
                cardAlias = cardNameEdit.text.toString(),
                phoneNumber = requireArguments().getString(KEY_USER_PHONE)
            )

            // For example, month 3 and year 27 become the expiryDate "0327".
            viewModel.onRegisterCardClick(data)
        }

        tankerLicenseTv.apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
            }
        }

        // Unticking the checkbox disables the add button again.
        tankerCheckbox.setOnCheckedChangeListener { _, isChecked ->
            addCardBtn.isEnabled = isChecked
            if (isChecked) {
                cardHolderEdit.requestFocus()
            }
        }

        cardHolderEdit.apply {
            setOnKeyListener(CardHolderKeyListener(this@MasterPassCardBindingFragment))
            // Assigning the array replaces any filters from the layout. AllCaps upper-cases both
            // typed and pasted text.
            filters = arrayOf(InputFilter.AllCaps())
        }
    }

    // Tints the field background red to mark invalid input
    private fun highlightError(editText: EditText) {
        // SRC_ATOP paints the red over the drawable's opaque pixels only, so the field keeps its
        // shape. The filter stays on the background drawable until something clears it.
        editText.background.setColorFilter(
            PorterDuffColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.tanker_red
                ), PorterDuff.Mode.SRC_ATOP
            )
        )
    }

    companion object {
        /**
         * Key under which the user's phone is read, both in onCreate and in the click listener.
         */
        private const val KEY_USER_PHONE = "KEY_USER_PHONE"
    }

}
