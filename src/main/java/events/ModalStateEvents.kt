package events

/** Where modal sheets' state changes go; nothing here listens to them. */
public object ModalStateEvents {
    public val listener: Any = Any()
}
