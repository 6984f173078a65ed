package com.galmevio.shifu.domain.model.shifu.firebaseModel

/**
 * The updateControl node: block switch, error message and the newest Android version.
 */
class UpdateControll {
    var blockApp: Boolean = false
    var androidErrorMessage: String? = null
    var android: String? = null
    var androidUpdateURL: String? = null
    var descriptionAndroid: String? = null
}
