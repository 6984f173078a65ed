/*
 * Holds a table's id, name and priority, and the id of its area.
 */
package com.galmevio.shifu.data.entities

data class Table(val id: String, val name: String, val priority: Int, val areaId: String)
