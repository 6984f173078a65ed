/*
 * Stores the basket in two SQLite tables. basket_products holds one row per addProduct call, and
 * each basket_modifiers row carries the row_id of the product row it was saved with. addProduct
 * writes a product and its modifiers in one transaction, productList reads both tables and joins
 * them in memory by row_id, and clear empties both at once. Repeated adds of the same product are
 * never merged: each call adds a new row.
 */
package com.galmevio.shifu.data.dbSQL.impl

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galmevio.shifu.domain.model.shifu.Product

/**
 * The saved basket: one row per added product (id, count) and its selected modifiers.
 */
class BasketDataBase(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    class BasketItem(val id: String, val count: Int, val modifiers: List<BasketModifier>)

    /** A null [groupId] marks a standalone modifier; otherwise it is the group modifier's id. */
    class BasketModifier(val groupId: String?, val modifierId: String, val amount: Int)

    override fun onCreate(db: SQLiteDatabase) {
        /**
         * AUTOINCREMENT never reuses a row id, even after clear, so sorting by row_id gives the
         * order in which products were added.
         */
        db.execSQL("CREATE TABLE $TABLE_PRODUCTS ($COL_ROW_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COL_PRODUCT_ID TEXT NOT NULL, $COL_COUNT INTEGER NOT NULL)")
        // row_id is the basket_products row the modifier belongs to.
        db.execSQL("CREATE TABLE $TABLE_MODIFIERS ($COL_ROW_ID INTEGER NOT NULL, " +
                "$COL_GROUP_ID TEXT, $COL_MODIFIER_ID TEXT NOT NULL, $COL_AMOUNT INTEGER NOT NULL)")
    }

    /**
     * Any version change drops both tables and recreates them empty, so the saved basket is lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_MODIFIERS")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_PRODUCTS")
        onCreate(db)
    }

    /** Every saved row, in the order it was added. */
    val productList: List<BasketItem>
        get() {
            val db = readableDatabase
            // Modifiers are grouped by product row id first, so each product row finds its list
            // with one map lookup. For example, rows (5, a), (5, b) and (7, c) become {5: [a, b],
            // 7: [c]}.
            val modifiers = HashMap<Long, MutableList<BasketModifier>>()
            db.query(TABLE_MODIFIERS, arrayOf(COL_ROW_ID, COL_GROUP_ID, COL_MODIFIER_ID, COL_AMOUNT),
                    null, null, null, null, null).use { c ->
                while (c.moveToNext()) {
                    val groupId = if (c.isNull(1)) null else c.getString(1)
                    modifiers.getOrPut(c.getLong(0)) { ArrayList() }
                            .add(BasketModifier(groupId, c.getString(2), c.getInt(3)))
                }
            }
            val items = ArrayList<BasketItem>()
            db.query(TABLE_PRODUCTS, arrayOf(COL_ROW_ID, COL_PRODUCT_ID, COL_COUNT),
                    null, null, null, null, COL_ROW_ID).use { c ->
                while (c.moveToNext()) {
                    // A product row with no stored modifiers gets an empty list.
                    items.add(BasketItem(c.getString(1), c.getInt(2), modifiers[c.getLong(0)] ?: listOf()))
                }
            }
            return items
        }

    /** Saves the product with count = amount and every modifier whose amount is above 0. */
    fun addProduct(product: Product) {
        val db = writableDatabase
        // If any insert throws, endTransaction runs without setTransactionSuccessful and rolls
        // back. So a product row is never left without its modifiers.
        db.beginTransaction()
        try {
            // insertOrThrow throws instead of returning -1, so rowId is a real row id whenever
            // modifiers are written.
            val rowId = db.insertOrThrow(TABLE_PRODUCTS, null, ContentValues().apply {
                put(COL_PRODUCT_ID, product.id)
                put(COL_COUNT, product.amount)
            })
            for (modifier in product.modifiers)
                if (modifier.amount > 0) insertModifier(db, rowId, null, modifier.modifierId, modifier.amount)
            for (group in product.groupModifiers)
                for (modifier in group.modifiers)
                    // Group modifiers store the group's modifierId as group_id, and productList
                    // returns it as BasketModifier.groupId.
                    if (modifier.amount > 0) insertModifier(db, rowId, group.modifierId, modifier.modifierId, modifier.amount)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun clear() {
        val db = writableDatabase
        // Both deletes commit together or not at all.
        db.beginTransaction()
        try {
            db.delete(TABLE_MODIFIERS, null, null)
            db.delete(TABLE_PRODUCTS, null, null)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun insertModifier(db: SQLiteDatabase, rowId: Long, groupId: String?, modifierId: String, amount: Int) {
        db.insertOrThrow(TABLE_MODIFIERS, null, ContentValues().apply {
            put(COL_ROW_ID, rowId)
            if (groupId == null) putNull(COL_GROUP_ID) else put(COL_GROUP_ID, groupId)
            put(COL_MODIFIER_ID, modifierId)
            put(COL_AMOUNT, amount)
        })
    }

    companion object {
        const val DB_NAME = "basket.db"
        private const val DB_VERSION = 1
        private const val TABLE_PRODUCTS = "basket_products"
        private const val TABLE_MODIFIERS = "basket_modifiers"
        private const val COL_ROW_ID = "row_id"
        private const val COL_PRODUCT_ID = "product_id"
        private const val COL_COUNT = "count"
        private const val COL_GROUP_ID = "group_id"
        private const val COL_MODIFIER_ID = "modifier_id"
        private const val COL_AMOUNT = "amount"
    }
}
