/*
 * Defines the local SQLite store that the server sync fills: three tables for regions, wine
 * cellars and wine lovers, with column names and select lists shared with GeoAsyncTask. The base
 * GGSQLiteDB receives the name, version and access mode and takes its schema from
 * getCreateTableScripts. The query methods read through the inherited db and return Cursors left
 * open for the caller. Every cellar query uses the select_winecellars column order, so a cursor's
 * column indexes follow that array.
 */
package pt.cytafen.winetravel.sqlite

import android.content.Context
import android.database.Cursor

import pt.cytafen.core.ggutils.sqlite.GGSQLiteDB
import pt.cytafen.core.ggutils.sqlite.SQLiteColumn
import pt.cytafen.core.ggutils.sqlite.SQLiteTable
import pt.cytafen.winetravel.dto.MyUtils

/**
 * accessType is handed to GGSQLiteDB unchanged; the sync opens it with MODE_WRITABLE.
 */
class GeoLocalDB(ctx: Context, accessType: Int) : GGSQLiteDB(ctx,
    NAME, VERSION, accessType) {
    /**
     * Used by getWineCellarsForMap to read the hidden region ids.
     */
    private val context: Context = ctx

    companion object {
        private const val NAME = "ldata.db"
        private const val VERSION = 3

        const val table_regions = "t_regions"
        const val col_region_id = "r_id"
        const val col_region_name = "r_name"
        const val col_region_color = "r_color"
        val select_regions = arrayOf(
            col_region_id,
            col_region_name,
            col_region_color
        )

        const val table_winecellars = "t_pois"
        const val col_winecellar_id = "wc_id"
        const val col_winecellar_name = "wc_name"
        const val col_winecellar_poslat = "wc_lat"
        const val col_winecellar_poslon = "wc_lon"
        const val col_winecellar_region = "wc_reg"
        const val col_winecellar_uclasscount = "wc_ucc"
        const val col_winecellar_uclasstotal = "wc_uct"
        const val col_winecellar_address = "wc_addr"
        const val col_winecellar_soptposition = "wc_spot"
        /**
         * This order fixes the cursor column indexes for every cellar query, including the map
         * query, which appends the region color as a tenth column.
         */
        val select_winecellars = arrayOf(
            col_winecellar_id,
            col_winecellar_name,
            col_winecellar_poslat,
            col_winecellar_poslon,
            col_winecellar_region,
            col_winecellar_uclasscount,
            col_winecellar_uclasstotal,
            col_winecellar_address,
            col_winecellar_soptposition
        )

        const val table_wlovers = "t_wlovers"
        const val col_wlover_id = "wl_id"
        const val col_wlover_name = "wl_name"
        const val col_wlover_position = "wl_pos"
        val select_winelovers = arrayOf(
            col_wlover_id,
            col_wlover_name,
            col_wlover_position
        )
    }

    /**
     * Returns one script per table, in the order regions, cellars, wine lovers. Only the spot and
     * position columns default to -1, which applies when the sync gives no value.
     */
    override fun getCreateTableScripts(): Array<String?> {
        return arrayOfNulls<String>(3).apply{
            set(0, SQLiteTable(
                table_regions, arrayOf(
                    SQLiteColumn(
                        col_region_id,
                        "INTEGER NOT NULL"
                    ),
                    SQLiteColumn(col_region_name, "TEXT NOT NULL"),
                    SQLiteColumn(col_region_color, "TEXT")
                )
            ).sqLiteScript)
            set(1, SQLiteTable(
                table_winecellars, arrayOf(
                    SQLiteColumn(col_winecellar_id, "INTEGER NOT NULL"),
                    SQLiteColumn(col_winecellar_name, "TEXT NOT NULL"),
                    SQLiteColumn(col_winecellar_poslat, "REAL NOT NULL"),
                    SQLiteColumn(col_winecellar_poslon, "REAL NOT NULL"),
                    SQLiteColumn(col_winecellar_region, "INTEGER"),
                    SQLiteColumn(col_winecellar_uclasscount, "INTEGER"),
                    SQLiteColumn(col_winecellar_uclasstotal, "INTEGER"),
                    SQLiteColumn(col_winecellar_address, "TEXT"),
                    SQLiteColumn(col_winecellar_soptposition, "INTEGER NOT NULL DEFAULT -1")
                )
            ).sqLiteScript)
            set(2, SQLiteTable(
                table_wlovers, arrayOf(
                    SQLiteColumn(col_wlover_id, "INTEGER NOT NULL"),
                    SQLiteColumn(col_wlover_name, "TEXT NOT NULL"),
                    SQLiteColumn(col_wlover_position, "INTEGER NOT NULL DEFAULT -1")
                )
            ).sqLiteScript)
        }
    }

    /**
     * Returns all regions sorted by name.
     */
    fun getRegions(): Cursor{
        return db.query(
            table_regions, select_regions, null,
            emptyArray(), null, null,
            "$col_region_name ASC"
        )
    }

    // hidden region ids are placed between the two -1 entries of the NOT IN list
    fun getWineCellarsForMap(): Cursor{
        // The prefix and separator turn the column list into "c.wc_id,c.wc_name,...", and the
        // region color is added last. Because of the LEFT JOIN and the IS NULL test, a cellar with
        // no matching region or no region at all still shows, with a NULL color.
        return db.rawQuery("SELECT ${select_winecellars.joinToString(separator = ",c.", prefix="c.", postfix=",r.$col_region_color")}" +
                " FROM $table_winecellars as c" +
                " LEFT JOIN $table_regions as r ON c.$col_winecellar_region=r.$col_region_id" +
                " WHERE c.$col_winecellar_region IS NULL OR c.$col_winecellar_region NOT IN (-1${MyUtils.getMapNotVisLyrs(context)}-1)",
                emptyArray())
    }

    /**
     * str is bound as an argument and wrapped in %, so it matches anywhere in the name; an empty
     * string gives "%%" and matches every cellar.
     */
    fun searchWineCellars(str: String): Cursor{
        return db.query(
            table_winecellars, select_winecellars,
            "$col_winecellar_name LIKE ?",
            arrayOf("%$str%"), null, null,
            "$col_winecellar_name ASC"
        )
    }

    /**
     * The id is written into the where clause, so 5 gives wc_reg=5; cellars with a NULL region
     * never match.
     */
    fun getWineCellarsForRegion(id: Long): Cursor{
        return db.query(
            table_winecellars, select_winecellars,
            "$col_winecellar_region=$id",
            emptyArray(), null, null,
            "$col_winecellar_name ASC"
        )
    }

    /**
     * Returns every row with that id, or an empty cursor when none match; no order is set.
     */
    fun getWineCellar(id: Long): Cursor{
        return db.query(
            table_winecellars, select_winecellars,
            "$col_winecellar_id=$id",
            emptyArray(), null, null,
            null
        )
    }

    /**
     * Sorted by position ascending, so a row left at the -1 default comes first.
     */
    fun getWinelovers(): Cursor{
        return db.query(
            table_wlovers, select_winelovers, null,
            emptyArray(), null, null,
            "$col_wlover_position ASC"
        )
    }

    /**
     * Returns only cellars with a spot position above zero, lowest first, so the -1 default and 0
     * are left out; positions 3 and 1 come back as 1, 3.
     */
    fun getSpots(): Cursor{
        return db.query(
            table_winecellars, select_winecellars,
            "$col_winecellar_soptposition>0", emptyArray(),
            null, null, "$col_winecellar_soptposition ASC"
        )
    }
}
