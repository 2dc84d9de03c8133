/*
 * Holds one non-null Int totalCount, which must be supplied since it has no default.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Pagination(
    val totalCount: Int
)
