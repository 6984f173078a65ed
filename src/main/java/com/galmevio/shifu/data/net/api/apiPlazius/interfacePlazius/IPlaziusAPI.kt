/*
 * Declares three Retrofit calls to the loyalty service. getToken posts credentials as a form and
 * returns a PlaziusToken, which the other two calls take as their Authorization header. getBonuses
 * finds a customer by organization and phone, and getBonusInformation needs a customer id, such as
 * the one in PlaziusCustomer.
 */
package com.galmevio.shifu.data.net.api.apiPlazius.interfacePlazius

import com.galmevio.shifu.data.net.api.apiPlazius.responses.BonusInformationResponse
import com.galmevio.shifu.data.net.api.apiPlazius.responses.PlaziusCustomer
import com.galmevio.shifu.data.net.api.apiPlazius.responses.PlaziusToken

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Plazius loyalty REST API, relative to Constants.plaziusUrl. The token is sent as the Authorization
 * header through PlaziusToken.toString() ("Bearer <token>").
 */
interface IPlaziusAPI {

    @FormUrlEncoded
    @POST("auth/token")
    fun getToken(
        @Field("userId") userId: String,
        @Field("password") password: String
    ): Observable<PlaziusToken>

    /**
     * The login argument is sent as the phone query parameter.
     */
    @GET("customers")
    fun getBonuses(
        @Header("Authorization") token: PlaziusToken,
        @Query("organization") organization: String,
        @Query("phone") login: String
    ): Observable<PlaziusCustomer>

    @GET("customers/bonus_information")
    fun getBonusInformation(
        @Header("Authorization") token: PlaziusToken,
        @Query("organization") organization: String,
        @Query("customerId") customerId: String
    ): Single<BonusInformationResponse>
}
