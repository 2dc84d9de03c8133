package ui

/**
 * A host screen that a fragment turns full screen (its bars hidden) while the fragment is
 * started (between [attach] and [detach]).
 */
interface FullScreenManager {
    fun attach()
    fun detach()
    fun setFullScreen(fullScreen: Boolean)
}
