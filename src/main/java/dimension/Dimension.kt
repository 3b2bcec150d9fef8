package dimension

import android.content.res.Resources

/** [dp] in pixels of this device's screen. */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
