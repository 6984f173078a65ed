/*
 * Retrofit declarations for the iiko Transport calls, each returning an RxJava Single or
 * Observable. Each method receives its full address through @Url, so no relative path is declared.
 * Every call except getToken also takes an Authorization header. That makes getToken the one call
 * that can run before a token is held.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.iikoInterface

import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.CreateOrUpdateUserBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.CreateOrderBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.GetOrdersHistoryBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.GetStreetsByCityBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.GetTokenBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.GetUserBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.OrganizationIdBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.OrganizationIdsBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.check.CheckOrderBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.CreateOrUpdateUserResponse
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportCreateOrderResponse
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportMenu
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportOrganizations
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportPrograms
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportStopList
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportStreets
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportToken
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportUser
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.check.IikoTransportCheckOrderResponse
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.history.IikoTransportHistory

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * iiko Transport API. Every URL is a full one from IikoTransportUrl; token is "Bearer <token>".
 */
interface APIIikoTransportInterface {

    /**
     * Posts GetTokenBody without an Authorization header; the Single emits one IikoTransportToken
     * or an error.
     */
    @POST
    fun getToken(@Url url: String, @Body body: GetTokenBody): Single<IikoTransportToken>

    /**
     * The only GET here and the only call with no body; its answer lists organizations.
     */
    @GET
    fun getOrganisations(@Header("Authorization") token: String, @Url url: String): Single<IikoTransportOrganizations>

    /**
     * Returns an Observable rather than a Single; for a Retrofit call it emits one body and then
     * completes.
     */
    @POST
    fun getUser(
        @Header("Authorization") token: String,
        @Url url: String,
        @Body body: GetUserBody
    ): Observable<IikoTransportUser>

    /**
     * The answer carries only a nullable id.
     */
    @POST
    fun createOrUpdateUser(
        @Header("Authorization") token: String,
        @Url url: String,
        @Body body: CreateOrUpdateUserBody
    ): Single<CreateOrUpdateUserResponse>

    /**
     * Sends one organization id under the key organizationId.
     */
    @POST
    fun getPrograms(
        @Header("Authorization") token: String,
        @Url url: String,
        @Body body: OrganizationIdBody
    ): Single<IikoTransportPrograms>

    /**
     * Streets come back with nullable ids and names that default to empty.
     */
    @POST
    fun getStreetsByCity(
        @Header("Authorization") token: String,
        @Url url: String,
        @Body body: GetStreetsByCityBody
    ): Single<IikoTransportStreets>

    /**
     * An Observable, like getUser, getMenu and getOrdersHistory; every other call here returns a
     * Single.
     */
    @POST
    fun createOrderOrDelivery(
        @Header("Authorization") token: String,
        @Url url: String,
        @Body body: CreateOrderBody
    ): Observable<IikoTransportCreateOrderResponse>

    /**
     * Takes the same OrganizationIdBody as getPrograms, so both calls are scoped to one
     * organization.
     */
    @POST
    fun getMenu(
        @Header("Authorization") token: String,
        @Url url: String,
        @Body body: OrganizationIdBody
    ): Observable<IikoTransportMenu>

    /**
     * Takes a list of organization ids, unlike getMenu and getPrograms, which take a single id.
     */
    @POST
    fun getStopList(
        @Header("Authorization") token: String,
        @Url url: String,
        @Body body: OrganizationIdsBody
    ): Single<IikoTransportStopList>

    /**
     * Posts GetOrdersHistoryBody; the answer groups orders by organization.
     */
    @POST
    fun getOrdersHistory(
        @Header("Authorization") token: String,
        @Url url: String,
        @Body body: GetOrdersHistoryBody
    ): Observable<IikoTransportHistory>

    /**
     * The response model holds only correlationId, so beyond that id the call reports just the
     * Single's success or error.
     */
    @POST
    fun checkOrder(
        @Header("Authorization") token: String,
        @Url url: String,
        @Body body: CheckOrderBody
    ): Single<IikoTransportCheckOrderResponse>
}
