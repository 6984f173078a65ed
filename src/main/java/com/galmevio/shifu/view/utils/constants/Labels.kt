package com.galmevio.shifu.view.utils.constants

/**
 * Product labels, matched against the upper-cased entries of a menu product's seoTitle.
 */
enum class Labels { NEW, HIT, SPICY, VEGAN }
