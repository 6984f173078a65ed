/*
 * An empty interface; BasketUseCase implements it without gaining members.
 */
package com.galmevio.shifu.domain.interactor

interface IDataBaseUseCase
