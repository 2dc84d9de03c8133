/*
 * An empty singleton object with no members or behaviour.
 */
package ho

object Placeholder
