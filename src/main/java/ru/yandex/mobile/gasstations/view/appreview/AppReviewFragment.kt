package ru.yandex.mobile.gasstations.view.appreview

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.play.core.review.ReviewManagerFactory
import dependencies.AppDependencies
import di.AppComponentImpl
import navigation.NavigatorHost
import review.ReviewManagerDelegate

/**
 * The in-app review screen: it has no view of its own; the store's review sheet shows over the
 * main screen, and AppReviewViewModel closes this screen when the sheet was shown or failed.
 */
class AppReviewFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = AppDependencies.appComponent() as AppComponentImpl
        val router = (requireActivity() as NavigatorHost).router
        val delegate = ReviewManagerDelegate(ReviewManagerFactory.create(requireContext()), requireActivity())
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                AppReviewViewModel(router, app.smartRatingManager, delegate, app.logger()) as T
        })[AppReviewViewModel::class.java]
    }
}
