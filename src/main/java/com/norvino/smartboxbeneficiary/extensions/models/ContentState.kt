/*
 * Serializes a ContentState to a JSON string with the shared Moshi instance from Serializer,
 * building a new adapter on every call.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.state.states.ContentState
import com.squareup.moshi.Types

fun ContentState.transformContentStateToJson(): String =
    Serializer.moshi.adapter<ContentState>(
        Types.newParameterizedType(
            ContentState::class.java
        )
    ).toJson(this)
