package com.norvino.beneficiary.data.local

/** The universe of a box's product, which sets its landing's picture. */
enum class UniverseCode {
    ADVENTURE,
    GASTRONOMY,
    WELNESS,
    MULTITHEMATIC,
    STAY
}
