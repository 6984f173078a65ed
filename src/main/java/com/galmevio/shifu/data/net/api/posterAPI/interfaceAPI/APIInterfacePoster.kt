/*
 * Retrofit declarations for finding, creating and updating Poster clients, each answering with one
 * Single. The lookup is a GET with a phone query, and the other two post form-encoded fields.
 */
package com.galmevio.shifu.data.net.api.posterAPI.interfaceAPI

import io.reactivex.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Poster POS REST API, relative to Constants.posterUrl. Null form fields are not sent.
 */
interface APIInterfacePoster {

    /**
     * Finds clients by phone; the response list defaults to empty.
     */
    @GET("clients.getClients")
    fun getContactList(@Query("phone") phone: String): Single<PosterContactsResponse>

    /**
     * client_sex is sent as an Int and the group id as a String; email, birthday and card number
     * are optional.
     */
    @FormUrlEncoded
    @POST("clients.createClient")
    fun createClient(
        @Field("client_name") name: String,
        @Field("phone") phone: String,
        @Field("client_sex") sex: Int,
        @Field("client_groups_id_client") groupId: String,
        @Field("email") email: String?,
        @Field("birthday") dbo: String?,
        @Field("city") city: String,
        @Field("card_number") cardNumber: String?
    ): Single<PosterClientResponse>

    /**
     * Identifies the client by its Int id and sends bonus as a String.
     */
    @FormUrlEncoded
    @POST("clients.updateClient")
    fun updateClient(
        @Field("client_name") name: String,
        @Field("client_id") clientId: Int,
        @Field("email") email: String?,
        @Field("birthday") dbo: String?,
        @Field("city") city: String,
        @Field("card_number") cardNumber: String?,
        @Field("bonus") bonus: String,
        @Field("comment") comment: String?
    ): Single<PosterClientResponse>
}
