package listeners

import android.view.View
import android.widget.CompoundButton
import ru.yandex.mobile.gasstations.R

/** The MasterPass terms' check: the confirm button of [view] works only while the terms are accepted. */
class LegalCheckedChangeListener(private val view: View) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        view.findViewById<View>(R.id.tankerConfirmBtn).isEnabled = isChecked
    }
}
