// The views of layout tanker_btn_going_on_shift_round as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_btn_going_on_shift_round.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.yandex.mobile.gasstations.R

internal val View.tankerIv: ImageView get() = findViewById(R.id.tankerIv)

internal val View.tankerTitleTv: TextView get() = findViewById(R.id.tankerTitleTv)
