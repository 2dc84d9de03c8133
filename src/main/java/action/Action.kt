package action

/** A command that does its work when executed; one that only holds its collaborators does nothing. */
interface Action {
    fun execute() {}
}
