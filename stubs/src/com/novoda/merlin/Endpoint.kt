// Stands in for Merlin's Endpoint (com.novoda.merlin), which no registry serves.
package com.novoda.merlin

/**
 * The address Merlin requests to confirm that a connected network reaches the internet.
 */
class Endpoint private constructor(val url: String) {

    companion object {
        @JvmStatic
        fun from(url: String): Endpoint = Endpoint(url)
    }
}
