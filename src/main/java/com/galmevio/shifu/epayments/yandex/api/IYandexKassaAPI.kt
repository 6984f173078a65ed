/*
 * Retrofit declarations for creating a payment and reading its state; both calls are answered as a
 * single YandexPayment.
 */
package com.galmevio.shifu.epayments.yandex.api

import com.galmevio.shifu.domain.model.yandex.createPay.CreatePay

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Yandex Kassa (YooKassa-style) payments API, relative to Constants.yandexKassaUrl.
 */
interface IYandexKassaAPI {

    /**
     * The Idempotence-Key value travels as a request header, separate from the CreatePay body.
     */
    @POST("payments")
    fun createPay(@Header("Idempotence-Key") idempotenceKey: String, @Body body: CreatePay): Single<YandexPayment>

    @GET("payments/{id}")
    fun checkStatus(@Path("id") paymentId: String): Single<YandexPayment>
}
