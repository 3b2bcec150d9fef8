package loading

import com.yandex.plus.core.view.ViewAnimator
import com.yandex.plus.home.featureflags.PlusSdkFlags
import experiments.ExperimentsFlags
import kotlinx.coroutines.CoroutineDispatcher

/**
 * What the home page's loading animation is chosen from: whether the host allows Lottie, the
 * animator, and the experiments and flags, read when a page is created.
 */
class HomeLoadingAnimationManager(
    val lottieEnabled: Boolean,
    val viewAnimator: ViewAnimator,
    val experimentsProvider: suspend () -> ExperimentsFlags?,
    val flagsProvider: () -> PlusSdkFlags,
    val dispatcher: CoroutineDispatcher,
)
