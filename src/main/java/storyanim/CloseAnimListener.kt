package storyanim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import ru.elranor.android.sdk.navigator.view.views.stories.ui.StoryZoomOutInAnimView

/** Ends the stories once the picture has flown back to its preview. */
internal class CloseAnimListener(private val view: StoryZoomOutInAnimView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) = view.onCloseAnimEnd()
}
