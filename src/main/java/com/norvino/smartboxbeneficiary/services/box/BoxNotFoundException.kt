/*
 * Signals, with the boxId in its message, that no box matched.
 */
package com.norvino.smartboxbeneficiary.services.box

class BoxNotFoundException(boxId: String) : Throwable("Could not find box with boxId($boxId)")
