/*
 * An interface whose only member is ScreenPriority, with two levels: NORMAL and IMPORTANT.
 */
package ru.elranor.android.sdk.navigator

public interface TankerProHomeDelegate {

    public enum class ScreenPriority {
        NORMAL,
        IMPORTANT
    }
}
