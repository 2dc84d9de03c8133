package contactinfo

/** A way to reach the partner: a phone number, an email address or a website. */
data class ContactDetail(val type: Type, val value: String) {
    enum class Type { PHONE_NUMBER, EMAIL, WEBSITE }
}
