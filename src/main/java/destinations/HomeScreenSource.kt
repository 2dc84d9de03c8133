package destinations

/** Why the home screen opens. */
enum class HomeScreenSource {
    CHECKOUT_COMPLETED
}
