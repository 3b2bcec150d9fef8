package com.yandex.messaging.telemost

/** What the messenger hands the Telemost feature module. */
interface TelemostDependencies
