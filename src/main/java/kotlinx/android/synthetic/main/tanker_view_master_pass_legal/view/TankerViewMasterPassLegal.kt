// The views of layout tanker_view_master_pass_legal as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_master_pass_legal.view

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R

/**
 * Each getter runs findViewById afresh on every read; a missing id makes the non-null getter throw
 * instead of returning null.
 */
internal val View.tankerToolbar: TankerToolbar get() = findViewById(R.id.tankerToolbar)

internal val View.legalDescriptionTv: TextView get() = findViewById(R.id.legalDescriptionTv)

internal val View.nestedScrollView: NestedScrollView get() = findViewById(R.id.nestedScrollView)

internal val View.firstLegalCheck: CheckBox get() = findViewById(R.id.firstLegalCheck)

/**
 * Typed as View: a click listener fits as it is, but anything specific to a button needs a cast.
 */
internal val View.tankerConfirmBtn: View get() = findViewById(R.id.tankerConfirmBtn)
