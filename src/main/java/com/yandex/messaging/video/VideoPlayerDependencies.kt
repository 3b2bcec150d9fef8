package com.yandex.messaging.video

/** What the messenger hands the VideoPlayer feature module. */
interface VideoPlayerDependencies
