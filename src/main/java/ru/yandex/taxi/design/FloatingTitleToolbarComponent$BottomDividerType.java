/*
 * Lists the divider styles a floating-title toolbar can use below itself.
 */
package ru.yandex.taxi.design;

public enum FloatingTitleToolbarComponent$BottomDividerType {
    NORMAL,
    EXPANDABLE_MARGIN,
    EXPANDABLE_START_MARGIN,
    EXPANDABLE_END_MARGIN,
    NONE
}
