package sdkcomponents

import menucomponents.MenuScreenModule

/** Makes the graphs of the SDK's screens. */
internal fun interface ComponentProvider {
    fun menuScreenModule(): MenuScreenModule
}
