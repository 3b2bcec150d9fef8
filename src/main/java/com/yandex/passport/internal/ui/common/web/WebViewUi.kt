/*
 * Lays out a web screen as a ConstraintLayout with three children: a progress bar, a web view that
 * starts hidden, and an error layout inflated from XML. Each child is built and added to the
 * layout while the properties initialize, in declaration order. applyConstraints then connects
 * each child on all four sides with zero margins.
 */
package com.yandex.passport.internal.ui.common.web

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintLayoutUi
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder.Side
import com.yandex.passport.R
import com.yandex.passport.common.ui.view.FancyProgressBar
import conditional.pick
import constraintdsl.connection
import units.dp
import viewdsl.colorFromAttr
import viewprops.backgroundResourceId

class WebViewUi(activity: Activity) : ConstraintLayoutUi(activity) {
    /**
     * Built unstyled through the factory with (0, 0) and added to the layout before its color is
     * set.
     */
    val progressBar: FancyProgressBar = FancyProgressBarViewFactory(ctx, 0, 0).also { addToLayout(it) }.apply {
        setColorResource(R.color.passport_roundabout_text_primary)
    }

    val webView: WebView = WebViewViewFactory(ctx, 0, 0).also { view ->
        val webViewId = R.id.webview
        if (webViewId != -1) {
            view.id = webViewId
        }
        addToLayout(view)
    }.apply {
        setBackgroundColor(colorFromAttr(context, R.attr.colorBackgroundFloating))
        // Starts GONE, so it is neither drawn nor measured until its visibility changes.
        visibility = View.GONE
    }

    /**
     * pick receives two builders for the same layout resource, one through each creator. Whichever
     * builder runs adds its view to the layout before the ViewGroup cast, so a root that is not a
     * ViewGroup is already added when the cast throws.
     */
    val errorLayout: ViewGroup =
        pick(
            ctx,
            {
                ErrorLayoutXmlCreator1(R.layout.passport_activity_web_view_error_layout)(ctx, 0, 0)
                    .also { addToLayout(it) } as ViewGroup
            },
            {
                ErrorLayoutXmlCreator2(R.layout.passport_activity_web_view_error_layout)(ctx, 0, 0)
                    .also { addToLayout(it) } as ViewGroup
            },
        )

    override fun ConstraintSetBuilder.applyConstraints() {
        constrain(progressBar) {
            // A fixed 50dp square; the opposing constraints on each axis center it.
            width = 50.dp
            height = 50.dp
            this@applyConstraints.connect(
                connection(Side.TOP, Side.TOP, this, 0),
                connection(Side.BOTTOM, Side.BOTTOM, this, 0),
                connection(Side.START, Side.START, this, 0),
                connection(Side.END, Side.END, this, 0),
            )
        }
        constrain(webView) {
            // A width and height of zero mean match constraints, so the web view stretches between
            // its four connections.
            width = 0
            height = 0
            this@applyConstraints.connect(
                connection(Side.TOP, Side.TOP, this, 0),
                connection(Side.BOTTOM, Side.BOTTOM, this, 0),
                connection(Side.START, Side.START, this, 0),
                connection(Side.END, Side.END, this, 0),
            )
        }
        constrain(errorLayout) {
            // The error layout is stretched like the web view only under the first pick
            // alternative. The second alternative leaves its size unchanged.
            pick(
                this@WebViewUi.ctx,
                {
                    width = 0
                    height = 0
                },
                {},
            )
            this@applyConstraints.connect(
                connection(Side.TOP, Side.TOP, this, 0),
                connection(Side.BOTTOM, Side.BOTTOM, this, 0),
                connection(Side.START, Side.START, this, 0),
                connection(Side.END, Side.END, this, 0),
            )
        }
    }

    /**
     * Sets the background of the ConstraintLayout itself.
     */
    override fun ConstraintLayout.applyLayoutStyle() {
        backgroundResourceId = R.color.passport_roundabout_background
    }
}
