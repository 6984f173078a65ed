package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Yandex Kassa keys of the card payment system.
 */
@Parcelize
class Yandex(val mobileSdkKey: String? = null, val shopId: String? = null) : Parcelable
