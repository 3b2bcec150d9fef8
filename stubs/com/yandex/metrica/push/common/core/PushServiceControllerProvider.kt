// Stand-in for AppMetrica Push's controller provider (com.yandex.metrica.push.common.core): names the
// push service (by default Firebase) that YandexMetricaPush.init is given.
package com.yandex.metrica.push.common.core

import android.content.Context

open class PushServiceControllerProvider(val context: Context, val serviceName: String = "firebase")
