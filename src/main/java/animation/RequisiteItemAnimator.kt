package animation

import android.content.Context
import androidx.recyclerview.widget.DefaultItemAnimator

/** Animates the requisites rows coming and going; a changed row is rebound in place, so a field being typed in keeps its view. */
internal class RequisiteItemAnimator(context: Context) : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
        addDuration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }
}
