// The views of layout tanker_fragment_bottom_web_view as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_fragment_bottom_web_view

import androidx.fragment.app.Fragment
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewWrapper
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R

internal val Fragment.tankerToolbar: TankerToolbar get() = requireView().findViewById(R.id.tankerToolbar)

internal val Fragment.webView: WebViewWrapper get() = requireView().findViewById(R.id.webView)
