package kotlinx.android.synthetic.main.fragment_master_pass_validate

import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import cardtek.masterpass.attributes.MasterPassEditText
import ru.yandex.mobile.gasstations.R

// The views of layout fragment_master_pass_validate, looked up in the fragment's view.

val Fragment.tankerOptEdit: MasterPassEditText get() = requireView().findViewById(R.id.tankerOptEdit)
val Fragment.tankerContinueBtn: Button get() = requireView().findViewById(R.id.tankerContinueBtn)
/**
 * This has the same name as loadingView in the card binding screen's package, so a file importing
 * both needs an import alias.
 */
val Fragment.loadingView: View get() = requireView().findViewById(R.id.loadingView)
