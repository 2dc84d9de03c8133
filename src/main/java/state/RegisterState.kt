package state

/**
 * The state of the register tab, whose content is fixed: it has no presenter that gives one.
 */
class RegisterState
