package viewextensions

import android.view.View
import androidx.lifecycle.LifecycleOwner
import views.ActivityDrawables

/** The lifecycle owner of the screen that shows this view. */
val View.lifecycleOwner: LifecycleOwner get() = ActivityDrawables.findLifecycleOwner(this)
