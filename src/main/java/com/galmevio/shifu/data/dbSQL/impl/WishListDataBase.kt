/*
 * Keeps wish-list product ids in one SQLite table keyed by the id. add inserts with
 * CONFLICT_IGNORE so a repeated id is skipped, remove deletes by id, and productList returns the
 * ids in rowid order.
 */
package com.galmevio.shifu.data.dbSQL.impl

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Ids of the products on the wish list; each id is stored once.
 */
class WishListDataBase(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE ($COL_PRODUCT_ID TEXT PRIMARY KEY NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A version change drops the table, so the saved list is discarded.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    val productList: List<String>
        get() {
            val ids = ArrayList<String>()
            readableDatabase.query(TABLE, arrayOf(COL_PRODUCT_ID), null, null, null, null, "rowid").use { c ->
                while (c.moveToNext()) ids.add(c.getString(0))
            }
            return ids
        }

    fun add(id: String) {
        // Adding an id that is already present does nothing, and the id keeps its original place.
        writableDatabase.insertWithOnConflict(TABLE, null, ContentValues().apply { put(COL_PRODUCT_ID, id) },
                SQLiteDatabase.CONFLICT_IGNORE)
    }

    fun remove(id: String) {
        // Removing an id that isn't stored deletes no rows and raises no error.
        writableDatabase.delete(TABLE, "$COL_PRODUCT_ID = ?", arrayOf(id))
    }

    companion object {
        const val DB_NAME = "wishlist.db"
        private const val DB_VERSION = 1
        private const val TABLE = "wish_list"
        private const val COL_PRODUCT_ID = "product_id"
    }
}
