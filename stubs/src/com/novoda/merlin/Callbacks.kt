// Stands in for Merlin's callback interfaces (com.novoda.merlin), which no registry serves.
package com.novoda.merlin

/**
 * Called on the main thread when a network comes up and its endpoint answered validly.
 */
fun interface Connectable {
    fun onConnect()
}

/**
 * Called on the main thread when a network is lost.
 */
fun interface Disconnectable {
    fun onDisconnect()
}

/**
 * Decides whether the endpoint's HTTP response code means the internet is reachable.
 */
fun interface ResponseCodeValidator {
    fun isResponseCodeValid(responseCode: Int): Boolean
}
