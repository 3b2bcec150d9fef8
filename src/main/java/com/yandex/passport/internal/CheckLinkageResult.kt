package com.yandex.passport.internal

import com.yandex.passport.internal.network.response.LinkageState

/** The backend's answer whether two accounts are linked, with the delays of its offers to link them. */
data class CheckLinkageResult(
    val linkageState: LinkageState,
    val offerDelays: List<Int>,
    val offersV1: List<Int>,
    val capabilities: Set<String>,
)
