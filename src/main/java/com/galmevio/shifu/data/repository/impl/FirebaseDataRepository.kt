package com.galmevio.shifu.data.repository.impl

/**
 * The Firebase flavour's base: orders, menu and history go through iiko Transport.
 */
open class FirebaseDataRepository : IikoTransportDataRepository()
