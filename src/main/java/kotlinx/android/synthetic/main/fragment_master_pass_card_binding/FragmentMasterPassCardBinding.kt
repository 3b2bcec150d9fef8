/*
 * Getters for the card binding form: the number, the separate expiry month and year, the CVN, the
 * holder and card names, the add button, the licence text with its checkbox, and the loading view.
 * Each one calls requireView, so use it only between onCreateView and onDestroyView. Each read
 * repeats the findViewById search.
 */
package kotlinx.android.synthetic.main.fragment_master_pass_card_binding

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.yandex.mobile.gasstations.R

// The views of layout fragment_master_pass_card_binding, looked up in the fragment's view.

val Fragment.numberEdit: EditText get() = requireView().findViewById(R.id.numberEdit)
val Fragment.expireMonthEdit: EditText get() = requireView().findViewById(R.id.expireMonthEdit)
val Fragment.expireYearEdit: EditText get() = requireView().findViewById(R.id.expireYearEdit)
val Fragment.cvnEdit: EditText get() = requireView().findViewById(R.id.cvnEdit)
val Fragment.cardHolderEdit: EditText get() = requireView().findViewById(R.id.cardHolderEdit)
val Fragment.cardNameEdit: EditText get() = requireView().findViewById(R.id.cardNameEdit)
val Fragment.addCardBtn: Button get() = requireView().findViewById(R.id.addCardBtn)
val Fragment.tankerLicenseTv: TextView get() = requireView().findViewById(R.id.tankerLicenseTv)
val Fragment.tankerCheckbox: CheckBox get() = requireView().findViewById(R.id.tankerCheckbox)
val Fragment.loadingView: View get() = requireView().findViewById(R.id.loadingView)
