// The views of layout tanker_activity_base_themed as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_activity_base_themed

import android.app.Activity
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R

val Activity.tankerToolbarActivity: TankerToolbar get() = findViewById(R.id.tankerToolbarActivity)
