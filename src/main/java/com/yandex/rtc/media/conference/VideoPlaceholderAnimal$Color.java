/*
 * Four placeholder colors; asString converts each through PlaceholderFormat.colorToString, and the
 * companion has no members.
 */
package com.yandex.rtc.media.conference;

public enum VideoPlaceholderAnimal$Color {
    RED,
    BLUE,
    YELLOW,
    GREEN;

    public static final ColorCompanion Companion = new ColorCompanion();

    public final String asString() {
        return placeholders.PlaceholderFormat.colorToString(this);
    }

    public static final class ColorCompanion {
    }
}
