/*
 * An empty interface: it declares no members and adds only a type.
 */
package com.galmevio.shifu.data.net.api.pandaAPI.interfaces

interface IFirebasePanda
