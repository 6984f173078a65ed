/*
 * Unit a product is measured in, by piece or by gram; Product defaults to PIECE.
 */
package com.galmevio.shifu.domain.model.shifu

enum class MeasureUnit { PIECE, GRAM }
