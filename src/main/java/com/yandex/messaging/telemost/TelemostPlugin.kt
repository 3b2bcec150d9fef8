package com.yandex.messaging.telemost

import pluginapi.Plugin
import telemost.TelemostComponent

/** The Telemost feature module's entry, built by its class name; the module itself is not shipped here. */
interface TelemostPlugin : Plugin<TelemostDependencies>, TelemostComponent
