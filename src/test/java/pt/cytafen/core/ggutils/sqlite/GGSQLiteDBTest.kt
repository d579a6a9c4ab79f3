/*
 * Robolectric tests for GGSQLiteDB through WineDB, a subclass whose create scripts come from the
 * file-level schema. The first test opens version 1, then version 2 with a changed schema, and
 * checks that the old rows are gone and the new constraints hold. The second exercises the update
 * and delete helpers on six rows.
 */
package pt.cytafen.core.ggutils.sqlite

import android.content.ContentValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.cytafen.winetravel.app

/** The schema a caller's database creates; set before opening, as the super constructor reads it. */
private var schema = arrayOf<SQLiteTable>()

private class WineDB(version: Int) : GGSQLiteDB(app(), "wine.db", version, MODE_WRITABLE) {
    override fun getCreateTableScripts() = schema.map { it.sqLiteScript }.toTypedArray()
}

@RunWith(RobolectricTestRunner::class)
class GGSQLiteDBTest {

    private val id = SQLiteColumn("id", "INTEGER", "PRIMARY KEY")
    private val name = SQLiteColumn("name", "TEXT")

    private fun WineDB.names() = getDB().rawQuery("SELECT name FROM wine ORDER BY id", null).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
    }

    /**
     * Ids restart at 1 on every call, so each call expects an empty table.
     */
    private fun WineDB.add(vararg names: String) = names.forEachIndexed { i, n ->
        getDB().insert("wine", null, ContentValues().apply { put("id", i + 1); put("name", n) })
    }

    @Test fun createsTablesAndUpgradeRecreatesThem() {
        schema = arrayOf(SQLiteTable("wine", arrayOf(id, name)))
        WineDB(1).apply { add("Alvarinho"); assertEquals(listOf("Alvarinho"), names()); close() }

        val year = SQLiteColumn("year", "INTEGER", "DEFAULT 2000")
        schema = arrayOf(SQLiteTable("wine", arrayOf(id, name, year), "UNIQUE(name)"), SQLiteTable("cellar", arrayOf(id)))
        val db = WineDB(2)
        // Opening at version 2 leaves wine empty, so the upgrade drops the table and recreates it
        // from the new scripts rather than migrating rows.
        assertEquals(listOf<String>(), db.names())
        db.add("Baga")
        db.getDB().rawQuery("SELECT * FROM wine", null).use {
            it.moveToFirst()
            // Each column is printed as [name = value] after a space, and year takes its default
            // of 2000.
            assertEquals(" [id = 1] [name = Baga] [year = 2000]", GGSQLiteDB.stringfyCursorRow(it))
        }
        // A second Baga breaks UNIQUE(name), and insert reports that as -1.
        assertEquals(-1L, db.getDB().insert("wine", null, ContentValues().apply { put("name", "Baga") }))
        assertEquals(0, db.getDB().rawQuery("SELECT * FROM cellar", null).use { it.count })
        db.close()
    }

    @Test fun updateAndDeleteHelpers() {
        schema = arrayOf(SQLiteTable("wine", arrayOf(id, name)))
        val db = WineDB(1)
        db.add("a", "b", "c", "d", "e", "f")

        // Update and delete return true only when a row matched, so id 99 and the already deleted
        // id 2 give false.
        assertTrue(db.executeUpdate("wine", ContentValues().apply { put("name", "A") }, "id = ?", arrayOf("1")))
        assertFalse(db.executeUpdate("wine", ContentValues().apply { put("name", "Z") }, "id = ?", arrayOf("99")))
        assertTrue(db.executeDelete("wine", "id = ?", arrayOf("2")))
        assertFalse(db.executeDelete("wine", "id = ?", arrayOf("2")))
        assertEquals(listOf("A", "c", "d", "e", "f"), db.names())

        // The list is passed as one SQL-ready string: bare numbers for the id column, quoted names
        // for the text column.
        db.executeDeleteInList("wine", "id", "3,4")
        assertEquals(listOf("A", "e", "f"), db.names())
        db.executeDeleteNotInList("wine", "name", "'A','f'")
        assertEquals(listOf("A", "f"), db.names())

        db.deleteTableData("wine")
        assertEquals(listOf<String>(), db.names())
        db.close()
    }
}
