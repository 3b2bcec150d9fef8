/*
 * Describes the menu a timeline screen offers: whether and how to offer muting notifications,
 * three boolean flags, and what kind of entry fills each of six slots. An ItemType says which
 * entry goes in a slot, and NOT_SHOW_ITEM leaves the slot out. MuteNotifications likewise uses
 * NOT_SHOW_ITEM to hide the mute entry. NoOpMenuStrategy is a shared singleton that hides
 * everything and reports every flag as false.
 */
package com.yandex.messaging.ui.timeline;

public interface TimelineMenuStrategy {

    enum ItemType {
        NOT_SHOW_ITEM,
        CHAT,
        CHANNEL,
        CHAT_WITH_PERSON,
        THREAD
    }

    enum MuteNotifications {
        NOT_SHOW_ITEM,
        ENABLE_NOTIFICATIONS,
        DISABLE_NOTIFICATIONS
    }

    TimelineMenuStrategy.MuteNotifications getMuteNotifications();

    boolean isMenuMuted();

    boolean isMenuEnabled();

    boolean isMenuPinned();

    TimelineMenuStrategy.ItemType getFirstItemType();

    TimelineMenuStrategy.ItemType getSecondItemType();

    TimelineMenuStrategy.ItemType getThirdItemType();

    TimelineMenuStrategy.ItemType getFourthItemType();

    TimelineMenuStrategy.ItemType getFifthItemType();

    TimelineMenuStrategy.ItemType getSixthItemType();

    // Strategy that shows no menu items.
    final class NoOpMenuStrategy implements TimelineMenuStrategy {
        /**
         * Static fields initialize in textual order, so INSTANCE is built before the constants
         * below. The constructor reads none of them, and callers only reach the getters through
         * INSTANCE after class initialization finishes.
         */
        public static final TimelineMenuStrategy.NoOpMenuStrategy INSTANCE = new TimelineMenuStrategy.NoOpMenuStrategy();

        @Override
        public final TimelineMenuStrategy.ItemType getFifthItemType() {
            return NOT_SHOW_ITEM_TYPE;
        }

        @Override
        public final TimelineMenuStrategy.ItemType getFirstItemType() {
            // The getters return differently named fields, but every one of those fields holds
            // NOT_SHOW_ITEM, so each slot is hidden.
            return secondItemType;
        }

        @Override
        public final TimelineMenuStrategy.ItemType getFourthItemType() {
            return fourthItemType;
        }

        @Override
        public final TimelineMenuStrategy.MuteNotifications getMuteNotifications() {
            return NOT_SHOW_MUTE_NOTIFICATIONS;
        }

        @Override
        public final TimelineMenuStrategy.ItemType getSecondItemType() {
            return thirdItemType;
        }

        @Override
        public final TimelineMenuStrategy.ItemType getSixthItemType() {
            return fifthItemType;
        }

        @Override
        public final TimelineMenuStrategy.ItemType getThirdItemType() {
            return firstItemType;
        }

        @Override
        public final boolean isMenuEnabled() {
            return false;
        }

        @Override
        public final boolean isMenuMuted() {
            return false;
        }

        @Override
        public final boolean isMenuPinned() {
            return false;
        }

        public static final TimelineMenuStrategy.ItemType NOT_SHOW_ITEM_TYPE = TimelineMenuStrategy.ItemType.NOT_SHOW_ITEM;
        public static final TimelineMenuStrategy.MuteNotifications NOT_SHOW_MUTE_NOTIFICATIONS = TimelineMenuStrategy.MuteNotifications.NOT_SHOW_ITEM;
        /**
         * Each of these reads the one above it by qualified name, so all five resolve to
         * NOT_SHOW_ITEM. Moving one above its source would still compile, because qualified
         * forward references are allowed, but that field would be left null.
         */
        public static final TimelineMenuStrategy.ItemType firstItemType = TimelineMenuStrategy.NoOpMenuStrategy.NOT_SHOW_ITEM_TYPE;
        public static final TimelineMenuStrategy.ItemType secondItemType = TimelineMenuStrategy.NoOpMenuStrategy.firstItemType;
        public static final TimelineMenuStrategy.ItemType thirdItemType = TimelineMenuStrategy.NoOpMenuStrategy.secondItemType;
        public static final TimelineMenuStrategy.ItemType fourthItemType = TimelineMenuStrategy.NoOpMenuStrategy.thirdItemType;
        public static final TimelineMenuStrategy.ItemType fifthItemType = TimelineMenuStrategy.NoOpMenuStrategy.fourthItemType;
    }

}
