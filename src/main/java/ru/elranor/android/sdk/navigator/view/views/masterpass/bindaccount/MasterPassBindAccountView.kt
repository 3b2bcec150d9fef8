/*
 * Collects a phone number under a fixed +90 mask, saves it through the repository and routes by
 * the account status that comes back. The confirm button launches the request in the view model's
 * scope and toggles the loading overlay around it. Linked goes on to the order flow or a phone
 * check, and Unlinked raises an event that the attached view turns into a confirm dialog.
 * NoAccount opens its own screen, and any other status or error shows a generic message. The view
 * model is created on the first state update, which must come before attach and confirm, and the
 * typed text survives through the saved-state bundle.
 */
package ru.elranor.android.sdk.navigator.view.views.masterpass.bindaccount

import androidx.lifecycle.viewModelScope

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton

import phonebinding.ConfirmDialogListener
import phonebinding.ConfirmEditorActionListener
import phonebinding.LayoutListener
import phonebinding.MasterPassBindAccountRouter

import messaging.ErrorMessenger

import kotlinx.coroutines.launch

import screenstate.ScreenState

import livedata.observe

import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.navigation.CheckPhoneScreen
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.utils.Patterns
import ru.elranor.utils.extensions.getStringRes
import ru.elranor.utils.extensions.hideKeyboard
import ru.elranor.utils.extensions.hideView
import ru.elranor.utils.extensions.setVisible
import ru.elranor.viewmodel.BaseViewModel
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.slots.PredefinedSlots
import ru.tinkoff.decoro.slots.Slot
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

import ru.yandex.mobile.gasstations.R

import screens.MainScreen

import routing.OrderScreen

import ru.elranor.android.sdk.navigator.view.views.fuel.OrderBuilderProvider

import java.util.concurrent.CancellationException

@SuppressLint("ViewConstructor")
internal class MasterPassBindAccountView(
    context: Context
) : BaseView(context) {

    private lateinit var viewModel: MasterPassBindAccountViewModel

    /**
     * Resolved on first use, so it reflects the parent at that moment; null when the parent is not
     * an OrderBuilderProvider.
     */
    private val orderBuilder: OrderBuilder? by lazy {
        (parent as? OrderBuilderProvider)?.orderBuilder
    }

    private val masterPassRouter: MasterPassBindAccountRouter by lazy {
        router as MasterPassBindAccountRouter
    }

    /**
     * The format gives 19 slots: 10 digit slots for the underscores, and fixed slots for the 9
     * other characters, including the +90 prefix.
     */
    private val phoneMask: MaskImpl = run {
        val format = "+90 (___) ___-__-__"
        if (TextUtils.isEmpty(format)) {
            throw IllegalArgumentException("String representation of the mask's slots is empty")
        }
        // '_' is a digit slot, any other character is fixed
        val slots = Array<Slot>(format.length) { i ->
            val c = format[i]
            if (c == '_') PredefinedSlots.digit() else PredefinedSlots.hardcodedSlot(c)
        }
        // The true flag makes the mask terminated, so input stops once every slot is filled.
        MaskImpl(slots, true)
    }
    private var dialog: Dialog? = null
    /**
     * Set on the first attach so a later reattach does not install a second mask and text watcher
     * on the same field.
     */
    private var phoneWatchersInstalled = false

    init {
        setId(R.id.tanker_bind_account)
        LayoutInflater.from(context).inflate(R.layout.tanker_view_master_pass_input_phone, this, true)
        title = getStringRes(R.string.master_pass_enter_phone_number)
        enableClose = false
        findViewById<TextView>(R.id.tanker_subtitle)?.hideView()

        // Makes the view clickable so touches on empty areas stop here rather than reaching views
        // beneath it.
        setOnClickListener {}
        findViewById<AppCompatButton>(R.id.tankerConfirmBtn).setOnClickListener {
            confirmPhone()
        }
    }

    fun confirmPhone() {
        findViewById<EditText>(R.id.phoneEditText).hideKeyboard()
        val raw = findViewById<EditText>(R.id.phoneEditText).text.toString()
        // Keeps digits only, so "+90 (532) 123-45-67" becomes "905321234567", country code
        // included.
        val phone = raw.replace("[^0-9]".toRegex(), "")

        viewModel.viewModelScope.launch {
            val result = runCatching {
                // Set inside the block, so the overlay shows before the save and the status
                // request run in order.
                viewModel.loading.value = true
                viewModel.masterPassRepository.savePhone(phone)
                val status = viewModel.masterPassRepository.getAccountStatus()
                status
            }
            if (result.isSuccess) {
                when (val status = result.getOrThrow()) {
                    MasterPass.AccountStatus.Linked -> {
                        viewModel.orderBuilder?.apply {
                            masterPassUserPhone = phone
                            // apply returns the non-null builder, so the fallback below runs only
                            // when orderBuilder is null. The root is reset first, so OrderScreen is
                            // pushed on top of MainScreen.
                            viewModel.router.newRootScreen(MainScreen())
                            viewModel.router.navigateTo(OrderScreen(null))
                        } ?: viewModel.router.navigateTo(CheckPhoneScreen(phone))
                    }
                    MasterPass.AccountStatus.Unlinked -> {
                        viewModel.phone = phone
                        viewModel.unlinkedEvent.value = Unit
                    }
                    MasterPass.AccountStatus.NoAccount -> {
                        viewModel.router.openNoAccount(phone)
                    }
                    else ->
                        viewModel.errorMessenger.show(R.string.tanker_car_info_search_generic_error_text)
                }
            }
            result.exceptionOrNull()?.let {
                if (it !is CancellationException) {
                    viewModel.errorMessenger.show(R.string.tanker_car_info_search_generic_error_text)
                }
            }
            // Reached after success, error and caught cancellation alike, because runCatching
            // catches every exception.
            viewModel.loading.value = false
        }
    }

    override fun getViewModel(): BaseViewModel = viewModel

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        findViewById<EditText>(R.id.phoneEditText).requestFocus()

        // takeIf yields null once watchers are installed, which skips both the mask watcher and
        // the button-enabling listener in one step.
        findViewById<EditText>(R.id.phoneEditText)
            .takeIf { !phoneWatchersInstalled }
            ?.also { MaskFormatWatcher(phoneMask).installOn(it); phoneWatchersInstalled = true }
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The button is enabled only while the masked text fully matches
                    // TUR_PHONE_NUMBER, and it is re-checked after each edit.
                    findViewById<AppCompatButton>(R.id.tankerConfirmBtn).isEnabled =
                        Patterns.TUR_PHONE_NUMBER.matcher(s.toString()).matches()
                }
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        findViewById<EditText>(R.id.phoneEditText)
            .setOnEditorActionListener(ConfirmEditorActionListener(this))

        viewModel.loading.observe(this) { showLoading ->
            findViewById<FrameLayout>(R.id.loadingView).setVisible(showLoading)
        }
        viewModel.unlinkedEvent.observe(this) {
            viewModel.unlinkedEvent.value = null
            // Kept so onDetachedFromWindow can dismiss a dialog still showing when the view leaves
            // the window.
            dialog = AlertDialog.Builder(context)
                .setMessage(R.string.master_pass_link_account_message)
                .setPositiveButton(android.R.string.ok, ConfirmDialogListener(this@MasterPassBindAccountView))
                .setNegativeButton(android.R.string.cancel) { _, _ -> }
                .create()
                .also { it.show() }
        }

        // Added on each attach and removed on detach, so the same listener instance is never
        // registered twice in a row.
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        findViewById<EditText>(R.id.phoneEditText).hideKeyboard()
        dialog?.dismiss()
    }

    /**
     * A lateinit view model, so onAttachedToWindow and confirmPhone throw if they run before this
     * first update.
     */
    override fun onStateUpdate(state: ScreenState) {
        if (!this::viewModel.isInitialized) {
            viewModel = MasterPassBindAccountViewModel(
                orderBuilder, masterPassRouter, ErrorMessenger(context.applicationContext)
            )
        }
        // Re-set on every state update and always routes back through the MasterPass router.
        setOnBackClickListener { masterPassRouter.goBack() }
    }

    override fun onRestoreState(savedState: Bundle) {
        // A blank or missing value leaves the field untouched. Otherwise the phone is fed into the
        // mask first and then into the field.
        savedState.getString(KEY_PHONE)?.takeIf { it.isNotBlank() }?.let { phone ->
            phoneMask.insertFront(phone)
            findViewById<EditText>(R.id.phoneEditText).setText(phone, TextView.BufferType.EDITABLE)
        }
    }

    override fun onSaveState(outState: Bundle) {
        // The saved text is the masked form, with prefix and separators, as it appears in the
        // field.
        findViewById<EditText>(R.id.phoneEditText).text.toString()
            .takeIf { it.isNotBlank() }
            ?.let { phone -> outState.putString(KEY_PHONE, phone) }
    }

    val visibleRect = Rect()
    val windowRect: Rect = Rect()
    /**
     * Created after the init block, but only used in attach and detach, which run later.
     */
    private val layoutListener = LayoutListener(this)

    companion object {
        private const val KEY_PHONE = "KEY_PHONE"
    }
}
