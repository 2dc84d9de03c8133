package ky

/**
 * A request to load again. Each read is a new event, so that a StateFlow of them emits every
 * request rather than only the first.
 */
val RefreshEvent: Any
    get() = Any()
