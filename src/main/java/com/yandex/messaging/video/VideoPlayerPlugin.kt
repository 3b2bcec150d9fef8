package com.yandex.messaging.video

import pluginapi.Plugin
import videoplayer.VideoPlayerComponent

/** The VideoPlayer feature module's entry, built by its class name; the module itself is not shipped here. */
interface VideoPlayerPlugin : Plugin<VideoPlayerDependencies>, VideoPlayerComponent
