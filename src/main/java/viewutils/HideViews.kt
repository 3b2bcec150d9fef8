package viewutils

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/** Takes out of the layout each of [views] that has nothing to show: a text view without text, an image view without an image. */
fun hideViews(views: List<View>) = views.forEach { view ->
    view.visibility = when {
        view is TextView && view.text.isNullOrEmpty() -> View.GONE
        view is ImageView && view.drawable == null -> View.GONE
        else -> View.VISIBLE
    }
}
