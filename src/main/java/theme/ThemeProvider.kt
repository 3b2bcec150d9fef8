package theme

/** The plus SDKs' screen themes as the host gives them. */
interface ThemeProvider

/** The SDKs' own themes: the host overrides none. */
class DefaultThemeProvider : ThemeProvider
