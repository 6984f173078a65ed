/*
 * Plain holder of one category's id, display name and selected flag.
 */
package com.galmevio.shifu.domain.model.shifu

class SelectedCategories(val categoryId: String, val categoryName: String, val selected: Boolean)
