package com.yandex.passport.api

enum class PassportAccountType {
    PORTAL, PHONISH, MAILISH, SOCIAL, PDD, LITE, CHILDISH, MUSIC_PHONISH;

    companion object {
        /** Maps a backend alias type code (1 portal, 5 lite, 6 social, 7 pdd, 10 phonish, 12 mailish, 13 childish). */
        fun from(aliasType: Int, isMusicPhonish: Boolean): PassportAccountType = when (aliasType) {
            5 -> LITE
            6 -> SOCIAL
            7 -> PDD
            10 -> if (isMusicPhonish) MUSIC_PHONISH else PHONISH
            12 -> MAILISH
            13 -> CHILDISH
            else -> PORTAL
        }
    }
}
