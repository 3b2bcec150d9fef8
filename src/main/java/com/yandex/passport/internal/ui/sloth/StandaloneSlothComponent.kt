package com.yandex.passport.internal.ui.sloth

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.yandex.passport.sloth.MetricaReporter
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.ui.SlothUiDependencies
import com.yandex.passport.sloth.ui.string.StringRepository

/** A wish of the user on a session's screen. */
enum class SlothUiWish { CANCEL }

fun interface WishConsumer {
    fun consume(wish: SlothUiWish)
}

/** Makes the dependencies of a session's screen in [activity], reporting to [reporter]. */
internal class DependenciesFactory(private val activity: AppCompatActivity, private val reporter: MetricaReporter) {
    fun create(wishConsumer: WishConsumer) =
        SlothUiDependencies(activity, StringRepository(activity), reporter) { wishConsumer.consume(SlothUiWish.CANCEL) }
}

internal class StandaloneSlothModule(val activity: StandaloneSlothActivity, val extras: Bundle)

/** The standalone session's screen: a cancel closes it unanswered. */
internal class StandaloneSlothUi(val slabProvider: StandaloneSlothSlabProvider) {
    val root get() = slabProvider.slab.value.root
}

internal class StandaloneSlothComponent(module: StandaloneSlothModule, reporter: MetricaReporter) {
    val params = SlothParams.from(module.extras)
    val ui = StandaloneSlothUi(
        StandaloneSlothSlabProvider(DependenciesFactory(module.activity, reporter)) { module.activity.finish() },
    )
}
