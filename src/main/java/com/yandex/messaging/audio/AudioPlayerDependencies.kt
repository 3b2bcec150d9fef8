package com.yandex.messaging.audio

/** What the messenger hands the AudioPlayer feature module. */
interface AudioPlayerDependencies
