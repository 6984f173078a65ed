package com.galmevio.shifu.domain.model.shifu

/**
 * A catalogue category. Categories missing from the settings' order keep order at its default and
 * come after the ordered ones.
 */
class Categories(val categoryId: String, val categoryName: String) {
    var order: Int = Int.MAX_VALUE
}
