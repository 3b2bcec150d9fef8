// The views of layout tanker_view_plus_switcher as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_plus_switcher.view

import android.view.View
import android.widget.TextView
import ru.yandex.mobile.gasstations.R

val View.containerView: View get() = findViewById(R.id.containerView)

val View.slider: View get() = findViewById(R.id.slider)

val View.storeTv: TextView get() = findViewById(R.id.storeTv)

val View.spendTv: TextView get() = findViewById(R.id.spendTv)
