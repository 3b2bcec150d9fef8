package com.yandex.messaging.network.dto

/** One experiment test id of the experiments answer; nothing reads its fields yet. */
class TestIdData
