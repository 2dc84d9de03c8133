/*
 * Declares the mutable headerIndex property shared by the list item models in this package.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

interface Info {
    var headerIndex: Int
}
