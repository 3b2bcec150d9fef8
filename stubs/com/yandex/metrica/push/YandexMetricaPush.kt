// Stand-in for AppMetrica Push (com.yandex.metrica.push): init keeps the push service controller;
// the messaging service records each push token and push message in the stand-in AppMetrica's
// ReportLog (kinds "push_token" and "push_message"). No notification is shown.
package com.yandex.metrica.push

import android.content.Context
import com.yandex.metrica.push.common.core.PushServiceControllerProvider

object YandexMetricaPush {
    var controllers: List<PushServiceControllerProvider> = emptyList()
        private set

    @JvmStatic fun init(context: Context, vararg providers: PushServiceControllerProvider) {
        controllers = providers.toList()
    }
}
