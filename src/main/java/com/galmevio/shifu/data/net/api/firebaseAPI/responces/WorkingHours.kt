/*
 * One day's opening hours as nullable day, from and to strings.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class WorkingHours(val day: String? = null, val from: String? = null, val to: String? = null)
