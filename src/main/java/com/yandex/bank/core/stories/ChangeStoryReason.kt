package com.yandex.bank.core.stories

/** Why the stories view moved to another page. */
enum class ChangeStoryReason { TAP_TO_NEXT, TAP_TO_PREVIOUS, TIME }
