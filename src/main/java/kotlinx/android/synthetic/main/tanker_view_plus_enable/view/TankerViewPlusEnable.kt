// The views of layout tanker_view_plus_enable as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_plus_enable.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import ru.yandex.mobile.gasstations.R

val View.tankerPlusTv: TextView get() = findViewById(R.id.tankerPlusTv)

val View.tankerTitleTv: TextView get() = findViewById(R.id.tankerTitleTv)

val View.tankerSubtitleTv: TextView get() = findViewById(R.id.tankerSubtitleTv)

val View.tankerSwitchView: SwitchCompat get() = findViewById(R.id.tankerSwitchView)

val View.tankerConnectTv: TextView get() = findViewById(R.id.tankerConnectTv)
