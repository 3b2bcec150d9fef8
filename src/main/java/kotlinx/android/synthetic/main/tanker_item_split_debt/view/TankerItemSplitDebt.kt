// The views of layout tanker_item_split_debt as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_item_split_debt.view

import android.view.View
import ru.elranor.ui.TankerSpinnerButton
import ru.yandex.mobile.gasstations.R

val View.payOffBtn: TankerSpinnerButton get() = findViewById(R.id.payOffBtn)
