/*
 * Wraps an action in a Deeplink, with Add navigation unless another is given. @JvmStatic lets Java
 * code call create directly on the object.
 */
package deeplinks

import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation

object DeeplinkFactory {

    @JvmStatic
    fun create(action: BaseDeeplinkAction, navigation: DeeplinkNavigation = DeeplinkNavigation.Add): Deeplink =
        Deeplink(action = action, navigation = navigation)
}
