package com.yandex.plus.core.analytics.logging

/** A log tag: written as "groupName.name". */
public interface LogTag {
    public val name: String
    public val groupName: String
}
