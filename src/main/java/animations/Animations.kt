package animations

import android.view.animation.Animation

/** Runs [action] once the animation has ended. */
fun Animation.doOnAnimationEnd(action: () -> Unit) {
    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) = action()
    })
}

object AnimationEndHelper {

    /** Runs [action] once [animation] has ended. */
    fun setOnEnd(animation: Animation, action: () -> Unit) = animation.doOnAnimationEnd(action)
}
