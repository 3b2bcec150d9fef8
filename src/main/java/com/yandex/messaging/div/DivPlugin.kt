package com.yandex.messaging.div

import divcomponent.DivComponent
import pluginapi.Plugin

/** The Div feature module's entry, built by its class name; the module itself is not shipped here. */
interface DivPlugin : Plugin<DivDependencies>, DivComponent
