package wf

/** What a screen asks the navigator to do. */
object Navigation {
    sealed class Action {
        /** The flow is over: leave it. */
        object Finish : Action()
    }
}
