package com.yandex.plus.core.analytics

/** The host's binding of full-screen communications to the analytics session. */
interface CommunicationFullScreenInfoBinding
