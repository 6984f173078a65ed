/*
 * Groups category ids under a menu type id, and categories default to empty.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class MenuType(val id: String? = null, val categoriesIds: List<String> = listOf())
