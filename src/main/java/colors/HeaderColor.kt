package colors

import android.content.Context
import ru.yandex.mobile.gasstations.R

/** The background of the SDK's screen headers. */
fun getHeaderColor(context: Context): Int = context.resolveColor(R.color.tanker_backgroundColorNew)
