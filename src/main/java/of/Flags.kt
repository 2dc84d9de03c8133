package of

/** The feature flags a screen reads (the screens of this checkout read none). */
class FlagProvider

/** Flags a screen turned on or off for the rest of the session (the screens of this checkout set none). */
class FlagStore
