/*
 * Declares APIIikoObservers as a class with no members.
 */
package com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.impl

class APIIikoObservers
