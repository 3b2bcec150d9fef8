package textformat

/** The configuration of the text formatters of a screen. */
class TextFormatterFactory(val config: Config = Config()) {
    class Config
}
