package utils

/**
 * Injected into the manual register screen, which calls none of its members.
 */
class MathUtils
