/*
 * Lists the bonus schemes Constants can hold; NONE makes isBonuses() false.
 */
package com.galmevio.shifu.view.utils.constants

enum class BonusSystems { POSTER_BONUSES, POSTER_DISCOUNT, IIKO_CARD, PLAZIUS, NONE }
