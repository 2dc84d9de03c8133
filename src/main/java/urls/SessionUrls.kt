package urls

import session.SessionRepository

object SessionUrls {

    /** The address that signs the web view in, POSTed before a page that needs the session. */
    fun buildUrl(sessionRepository: SessionRepository): String = sessionRepository.authWebLink()
}
