package com.yandex.messaging.audio

import audioplayer.AudioPlayerComponent
import pluginapi.Plugin

/** The AudioPlayer feature module's entry, built by its class name; the module itself is not shipped here. */
interface AudioPlayerPlugin : Plugin<AudioPlayerDependencies>, AudioPlayerComponent
