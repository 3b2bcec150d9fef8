package com.yandex.messaging.analytics

import com.yandex.messaging.Analytics

/** Reports which experiments the user is in, each once: [toggleReported] tells whether the chat list's toggle was. */
class ExperimentsReporter(val analytics: Analytics) {
    var toggleReported = false
}
