package app.common.util

import kotlinx.coroutines.Job

/** True while the job exists and has not completed or been cancelled. */
fun Job?.isRunning(): Boolean = this?.isActive == true

fun Job?.isNotRunning(): Boolean = !isRunning()

/** 1 for true, 0 for false. */
fun Boolean.toInt(): Int = if (this) 1 else 0
