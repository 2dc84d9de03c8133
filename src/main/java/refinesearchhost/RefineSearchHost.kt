package refinesearchhost

/**
 * The activity around the refine search screens; it closes once their exit animation has ended.
 */
interface RefineSearchHost {
    fun onBackRequested()
}
