package com.yandex.messaging.calls

import callsession.CallMediaSessionComponent
import pluginapi.Plugin

/** The CallMediaSession feature module's entry, built by its class name; the module itself is not shipped here. */
interface CallMediaSessionPlugin : Plugin<Unit>, CallMediaSessionComponent
