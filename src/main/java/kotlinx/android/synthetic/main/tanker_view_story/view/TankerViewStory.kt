// The views of layout tanker_view_story as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_view_story.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import ru.yandex.mobile.gasstations.R

val View.tankerCloseIv: ImageView get() = findViewById(R.id.tankerCloseIv)

val View.tankerStoryIv: ImageView get() = findViewById(R.id.tankerStoryIv)

val View.tankerProgressContainer: LinearLayout get() = findViewById(R.id.tankerProgressContainer)
