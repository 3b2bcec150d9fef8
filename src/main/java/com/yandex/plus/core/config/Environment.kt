/*
 * Names the two environments, production and testing, that the code can be set to.
 */
package com.yandex.plus.core.config

public enum class Environment { PRODUCTION, TESTING }
