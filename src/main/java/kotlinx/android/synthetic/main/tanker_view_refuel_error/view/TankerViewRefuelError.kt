// The views of layout tanker_view_refuel_error as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_refuel_error.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import ru.yandex.mobile.gasstations.R

val View.titleTv: TextView get() = findViewById(R.id.titleTv)

val View.retryBtn: Button get() = findViewById(R.id.retryBtn)

val View.supportBtn: Button get() = findViewById(R.id.supportBtn)
