/*
 * Throwable whose message embeds the box id, product id and box type; the latter two may be null.
 */
package com.norvino.smartboxbeneficiary.services.box

import com.norvino.smartboxbeneficiary.state.states.Box

class InvalidBoxInfoException(boxId: String, productId: String?, boxType: Box.Type?) :
    Throwable("Invalid productId($productId) or boxType($boxType) for boxId($boxId)")
