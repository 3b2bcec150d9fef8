// The views of layout tanker_landing_view as the retired Kotlin Android Extensions named them.
package kotlinx.android.synthetic.main.tanker_landing_view.view

import android.view.View
import android.widget.Button
import ru.elranor.android.sdk.navigator.view.widgets.TitleHeaderView
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewWrapper
import ru.yandex.mobile.gasstations.R

/**
 * These are extensions on any View, meant for the root inflated from this layout. Each read
 * searches that root and its descendants.
 */
internal val View.tankerHeaderView: TitleHeaderView get() = findViewById(R.id.tankerHeaderView)

internal val View.tankerWebViewWrapper: WebViewWrapper get() = findViewById(R.id.tankerWebViewWrapper)

internal val View.tankerBtnContainer: View get() = findViewById(R.id.tankerBtnContainer)

/**
 * tankerActionBtn exposes Button members such as setText, while tankerBtnContainer exposes only
 * View members.
 */
internal val View.tankerActionBtn: Button get() = findViewById(R.id.tankerActionBtn)
