/*
 * Holds a version string and its description, both nullable.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class Updates {
    var version: String? = null
    var description: String? = null
}
