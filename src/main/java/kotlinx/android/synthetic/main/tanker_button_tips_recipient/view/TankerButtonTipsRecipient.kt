// The views of layout tanker_button_tips_recipient as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_button_tips_recipient.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.yandex.mobile.gasstations.R

val View.iconIv: ImageView get() = findViewById(R.id.iconIv)

val View.tankerTipsBtnTitleTv: TextView get() = findViewById(R.id.tankerTipsBtnTitleTv)
