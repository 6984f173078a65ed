/*
 * Declares BonusLevel as a class with no fields, constructor parameters or methods.
 */
package com.galmevio.shifu.data.entities

class BonusLevel
