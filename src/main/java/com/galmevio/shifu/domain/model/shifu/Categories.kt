package com.galmevio.shifu.domain.model.shifu

class Categories(val categoryId: String, val categoryName: String) {
    var order: Int = 0
}
