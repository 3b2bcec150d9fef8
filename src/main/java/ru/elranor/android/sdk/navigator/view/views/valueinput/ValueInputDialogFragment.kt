/*
 * Shows a bottom-sheet dialog where the user types a whole amount within a min–max range taken
 * from the fragment arguments, with that range shown as a hint. The confirm button and the
 * keyboard Done action run the same check. An accepted value is stored and the dialog is closed
 * through the activity's router, while a rejected one shakes the field. The stored value is sent
 * under the argument-supplied result key only when the fragment is destroyed, so a back-press
 * close sends nothing.
 */
package ru.elranor.android.sdk.navigator.view.views.valueinput

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import clicks.onClick as setClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dialogs.BaseBottomDialogFragment
import format.formatWithCurrency
import java.io.Serializable
import ru.elranor.navigation.BaseRouterProvider
import navigation.Router
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.utils.extensions.hideKeyboard
import ru.elranor.utils.extensions.showKeyboard
import ru.elranor.utils.extensions.visibleIf
import ru.yandex.mobile.gasstations.R

// Reads a serializable argument, using the typed API where available; the value must be present.
private inline fun <reified T : Serializable> Bundle.getSerializableObject(key: String): T =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getSerializable(key) as? T
    }!!

internal class ValueInputDialogFragment: BaseBottomDialogFragment() {

    companion object {

        const val KEY_RESULT = "KEY_RESULT"
        const val KEY_ARGUMENTS = "KEY_ARGUMENTS"
    }

    /**
     * Null when the hosting activity is not a BaseRouterProvider, which leaves exit and result
     * delivery through the router as no-ops.
     */
    private val router: Router? by lazy { (activity as? BaseRouterProvider)?.router }
    /**
     * Resolved on first access; a missing or wrong-typed argument throws there via the helper's
     * non-null assertion.
     */
    private val args by lazy { requireArguments().getSerializableObject<ValueInputArguments>(KEY_ARGUMENTS) }
    private val resultKey by lazy { requireArguments().getSerializableObject<String>(KEY_RESULT) }
    /**
     * Stays null until a submit passes the range check; onDestroy uses it to decide whether to
     * deliver a result.
     */
    private var enteredSum: Double? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        return ValueInputDialog(requireContext()).apply {
            setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Ties the keyboard to the sheet state: it opens when the sheet is fully expanded and
            // closes in every other state.
            onDialogStateChanged = { state ->
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    findViewById<EditText>(R.id.sumEt)?.showKeyboard()
                } else {
                    findViewById<EditText>(R.id.sumEt)?.hideKeyboard()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.tanker_dialog_sum_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the placeholders in the range string with the formatted bounds, for example min
        // 100 and max 5000 with the currency symbol.
        requireView().findViewById<TextView>(R.id.tankerHintTv).text = getString(R.string.tanker_tips_range)
            .replace("<min>", args.min.formatWithCurrency(args.currencySymbol))
            .replace("<max>", args.max.formatWithCurrency(args.currencySymbol))

        requireView().findViewById<EditText>(R.id.sumEt).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                // Whitespace-only text keeps the button disabled but still hides the hint, since
                // the hint shows only for truly empty text.
                requireView().findViewById<AppCompatButton>(R.id.tankerConfirmBtn).isEnabled = editable.isNullOrBlank().not()
                requireView().findViewById<TextView>(R.id.tankerHintTv).visibleIf(editable == null || editable.isEmpty())
            }
        })

        // Returning false on Done lets the default Done handling continue after submitting; every
        // other action is reported as consumed.
        requireView().findViewById<EditText>(R.id.sumEt).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitSum()
                false
            } else true
        }
        requireView().findViewById<AppCompatButton>(R.id.tankerConfirmBtn).setClickListener {
            submitSum()
        }
    }

    override fun onDestroy() {
        // Delivers the accepted sum to both the SDK payment session factory and the router under
        // the same key.
        enteredSum?.let { sum ->
            TankerSdk.paymentSessionFactory.sendResult(resultKey, sum)
            router?.sendResult(resultKey, sum)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun submitSum() {
        // Text that does not parse as an integer, such as "12.5" or empty input, throws here and
        // is swallowed, so nothing is stored and no shake plays.
        kotlin.runCatching {
            val input = requireView().findViewById<EditText>(R.id.sumEt).text.toString().toInt()
            // Bounds are truncated toward zero before comparing, so min 99.5 becomes 99 and an
            // input of 99 is accepted.
            val shake = input.takeIf { args.min.toInt() <= input && args.max.toInt() >= input }
            // Out-of-range input, or no router to close the dialog, shakes the field.
            shake?.let {
                enteredSum = it.toDouble()
                router?.exit()
            } ?: AnimationUtils.loadAnimation(context, R.anim.shake)?.also {
                requireView().findViewById<EditText>(R.id.sumEt).startAnimation(it)
            }
        }
    }

    inner class ValueInputDialog(context: Context): TankerBottomDialog(context) {
        override fun onBackPressed() {
            // Closes without setting enteredSum, so a back press produces no result.
            router?.exit()
        }
    }
}
