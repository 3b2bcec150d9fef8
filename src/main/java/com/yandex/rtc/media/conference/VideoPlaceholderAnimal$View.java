/*
 * Eleven animal placeholder views; asString converts each through PlaceholderFormat.viewToString,
 * and the companion object holds no members.
 */
package com.yandex.rtc.media.conference;

public enum VideoPlaceholderAnimal$View {
    BEAR,
    CAT,
    CHIMPANZEE,
    DOLPHIN,
    FOX,
    HARE,
    LION,
    OCTOPUS,
    OWL,
    TURTLE,
    WALRUS;

    public static final ViewCompanion Companion = new ViewCompanion();

    public final String asString() {
        return placeholders.PlaceholderFormat.viewToString(this);
    }

    public static final class ViewCompanion {
    }
}
