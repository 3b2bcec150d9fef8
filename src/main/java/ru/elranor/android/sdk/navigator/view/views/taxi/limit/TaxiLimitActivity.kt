/*
 * Shows a taximeter view, with its own header turned off, inside the themed base layout's fragment
 * container. Both the view's next action and the toolbar's back click finish the activity.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.limit

import android.os.Bundle
import android.widget.FrameLayout
import base.BaseActivity as DefaultUiCameraModeViewImpl
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R

class TaxiLimitActivity : DefaultUiCameraModeViewImpl() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.tanker_activity_base_themed)

        TaximeterView(this)
            .apply {
                showHeader = false
                // Finishing here ends the flow without the view's own back handling.
                setOnNextClickListener {
                    finish()
                }
            }
            .also { view ->
                findViewById<FrameLayout>(R.id.fragment_container).addView(view)
            }

        findViewById<TankerToolbar>(R.id.tankerToolbarActivity).apply {
            onBackClick = {
                finish()
            }
        }
    }
}
