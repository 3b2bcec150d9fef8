package shortcuts

/** What the Shortcut feature module offers the messenger once loaded. */
interface ShortcutComponent
