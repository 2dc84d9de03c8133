package payloads

/** The form body that a web page is posted with, and what started the post. */
open class PostPayload(val body: String = "") {
    enum class Trigger { BUY_PRODUCT }
}
