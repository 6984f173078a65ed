/*
 * Holds a city's name, whether ordering there is open, and its spot id.
 */
package com.galmevio.shifu.domain.model.shifu.firebaseModel

class CitiesAvailable(val name: String, val orderAvailable: Boolean, val spotId: String)
