package activitycore

import android.content.Context
import com.yandex.dsl.views.layouts.FrameLayoutScope

/** The messenger activity's root frame, built in code. */
class TouchControlLayout(context: Context) : FrameLayoutScope(context)
