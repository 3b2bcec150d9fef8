package injection

import android.os.Build
import container.IMainContainerHolder
import di.AppComponentImpl
import ru.elranor.android.sdk.navigator.models.response.DeferredTips
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.view.main.tips.DeferredTipsPushFragment
import ru.yandex.mobile.gasstations.view.main.tips.DeferredTipsPushViewModel

/** Fills the injected fields of the fragments that the main screen's router opens. */
object FragmentInjector {

    /** The tips sheet: its tips come with the fragment's arguments (KEY_TIPS), its router from the main screen. */
    fun inject(fragment: DeferredTipsPushFragment) {
        val arguments = fragment.requireArguments()
        val tips = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getSerializable("KEY_TIPS", DeferredTips::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getSerializable("KEY_TIPS") as? DeferredTips
        }
        fragment.viewModel = DeferredTipsPushViewModel(
            (fragment.requireActivity() as IMainContainerHolder).mainRouter,
            checkNotNull(tips) { "KEY_TIPS must be set" },
            (AppCore.component as AppComponentImpl).deferredTipsService,
        )
    }
}
