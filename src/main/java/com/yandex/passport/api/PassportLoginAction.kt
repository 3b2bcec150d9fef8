package com.yandex.passport.api

/** How an account was signed in. */
enum class PassportLoginAction { PASSWORD, REGISTRATION, SOCIAL, SMS }
