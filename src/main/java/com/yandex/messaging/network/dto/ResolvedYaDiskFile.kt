package com.yandex.messaging.network.dto

/** One file of a resolved disk link; nothing reads its fields yet. */
class ResolvedYaDiskFile
