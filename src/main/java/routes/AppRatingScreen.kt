package routes

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentFactory
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.yandex.mobile.gasstations.view.appreview.AppReviewFragment

/** The in-app review, asked from [source] (1: the main screen's start-up chain). */
class AppRatingScreen(private val source: Int) : FragmentScreen {
    override fun createFragment(factory: FragmentFactory) =
        AppReviewFragment().apply { arguments = bundleOf("KEY_SOURCE" to source) }
}
