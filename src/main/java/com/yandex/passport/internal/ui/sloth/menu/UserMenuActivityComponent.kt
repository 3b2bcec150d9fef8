/*
 * Builds the user menu's screen and its controller. The component turns the menu properties into
 * sloth params for the UserMenu variant, with theme and environment mapped from the properties and
 * their uid. It builds the web slab through the Dagger sloth UI component, whose cancel wish just
 * finishes the activity. UserMenuUi stacks the slab and a zero page in one frame, with the slab
 * hidden at first and the zero page showing only its progress bar.
 */
package com.yandex.passport.internal.ui.sloth.menu

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.yandex.passport.R
import com.yandex.passport.internal.properties.UserMenuProperties
import com.yandex.passport.internal.sloth.SlothMapper
import com.yandex.passport.internal.ui.sloth.DependenciesFactory
import com.yandex.passport.sloth.MetricaReporter
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import com.yandex.passport.sloth.ui.DaggerSlothUiComponent
import com.yandex.passport.sloth.ui.SlothSlab
import com.yandex.passport.sloth.ui.string.StringRepository

internal class UserMenuComponentParams(val activity: UserMenuActivity, val properties: UserMenuProperties)

/** The user menu's screen: the zero page with its back button over the session's page. */
internal class UserMenuUi(activity: AppCompatActivity, slab: SlothSlab) {
    class ZeroPage(val root: LinearLayout, val progress: ProgressBar, val image: ImageView, val message: TextView, val button: Button) {
        val backButton get() = button
        fun root(): View = root
    }

    class SlabSlot(val slab: SlothSlab)
    class SlabUi(private val view: View) {
        fun root() = view
    }

    val slabSlot = SlabSlot(slab)
    /**
     * The views are added in the order progress, image, message, button, which is their
     * top-to-bottom order, and each wraps its content.
     */
    val zeroPage = LinearLayout(activity).let { root ->
        root.orientation = LinearLayout.VERTICAL
        ZeroPage(root, ProgressBar(activity), ImageView(activity).apply { setImageResource(R.drawable.passport_sloth_notfound_error) }, TextView(activity), Button(activity)).also {
            listOf(it.progress, it.image, it.message, it.button).forEach { view -> root.addView(view, WRAP_CONTENT, WRAP_CONTENT) }
            it.image.visibility = View.GONE
            it.message.visibility = View.GONE
            it.button.visibility = View.GONE
        }
    }
    /**
     * The zero page is added after the slab, so it is drawn over it, and both fill the frame.
     */
    private val container = FrameLayout(activity).apply {
        addView(slab.root.apply { visibility = View.GONE }, MATCH_PARENT, MATCH_PARENT)
        addView(zeroPage.root, MATCH_PARENT, MATCH_PARENT)
    }

    fun root(): View = container
    /**
     * Wraps the same slab root that already sits in the container rather than a new view.
     */
    fun slabUi() = SlabUi(slabSlot.slab.root)
}

internal class UserMenuActivityComponent(params: UserMenuComponentParams, reporter: MetricaReporter) {
    val params = SlothParams(
        SlothVariant.UserMenu(params.properties.uid, SlothMapper.theme(params.properties.theme)),
        SlothMapper.environment(params.properties.uid.environment),
    )
    val uiController = UserMenuUiController(
        UserMenuUi(
            params.activity,
            DaggerSlothUiComponent.builder().apply {
                // A cancel finishes the activity without setting any result here.
                dependencies = DependenciesFactory(params.activity, reporter).create { params.activity.finish() }
            }.build().slab,
        ),
        StringRepository(params.activity),
    )
}
