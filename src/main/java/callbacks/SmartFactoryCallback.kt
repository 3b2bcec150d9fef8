package callbacks

import com.yandex.plus.home.featureflags.PlusSdkFlags
import webfactory.PlusSmartWebViewFactory

/** Reads the SDK's flags for a smart page's view from its factory, at every call. */
internal class SmartFactoryCallback(private val factory: PlusSmartWebViewFactory, private val id: Int) : () -> PlusSdkFlags {
    override fun invoke(): PlusSdkFlags = factory.getSdkFlags()
}
