package common

/** How wide an image shows: the screen's width, or half of it. */
enum class ImageSize {
    FULL_WIDTH,
    HALL_WIDTH
}
