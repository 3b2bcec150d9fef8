// The views of layout tanker_dialog_charity as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_dialog_charity

import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import ru.yandex.mobile.gasstations.R

val Fragment.webView: WebView get() = requireView().findViewById(R.id.webView)

val Fragment.tankerHelpNearbyLoadingView: View get() = requireView().findViewById(R.id.tankerHelpNearbyLoadingView)
