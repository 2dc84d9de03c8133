package viewmore

/** A "view more" row of a list, which opens the rest of its section. */
class ViewMoreItem
