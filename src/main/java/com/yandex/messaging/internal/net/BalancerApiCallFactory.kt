package com.yandex.messaging.internal.net

/** Builds the requests that pick the server a user is served by. */
interface BalancerApiCallFactory
