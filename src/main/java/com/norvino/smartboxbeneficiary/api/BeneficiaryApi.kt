package com.norvino.smartboxbeneficiary.api

import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryAuthenticate
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryCreateAccount
import com.norvino.smartboxbeneficiary.api.model.Token
import io.reactivex.Single

/**
 * Login and sign-up; both answer a Token and need no bearer.
 */
class BeneficiaryApi(basePath: String) : ApiClient(basePath) {

    /**
     * Blocking form, used inside the 401 interceptor to log in again.
     */
    fun authenticateBeneficiary(body: BeneficiaryAuthenticate): Token =
        request("POST", "beneficiary/authenticate", body = body, returnType = Token::class.java)!!

    fun authenticateBeneficiaryAsync(body: BeneficiaryAuthenticate): Single<Token> =
        async { authenticateBeneficiary(body) }

    fun createBeneficiaryAccountAsync(body: BeneficiaryCreateAccount): Single<Token> =
        async { request("POST", "beneficiary", body = body, returnType = Token::class.java)!! }
}
