/*
 * Wraps the stories screen's root ConstraintLayout with its error view, progress indicator and
 * stories view, all found by the caller, since nothing here inflates or looks them up.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.yandex.bank.core.stories.StoriesComponentView
import com.yandex.bank.widgets.common.ErrorView

/** The views of layout/bank_sdk_fragment_stories. */
class FragmentStoriesBinding(
    private val rootView: ConstraintLayout,
    val errorView: ErrorView,
    val progress: CircularProgressIndicator,
    val storiesView: StoriesComponentView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
