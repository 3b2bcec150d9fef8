// The views of layout tanker_view_pre_order_guide as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_pre_order_guide.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.elranor.android.sdk.navigator.view.widgets.ScrollingProgressBarView
import ru.yandex.mobile.gasstations.R

val View.demoView: ScrollingProgressBarView get() = findViewById(R.id.demoView)
val View.nextView: View get() = findViewById(R.id.nextView)
val View.sumTv: TextView get() = findViewById(R.id.sumTv)
val View.litersTv: TextView get() = findViewById(R.id.litersTv)
val View.armIv: ImageView get() = findViewById(R.id.armIv)
