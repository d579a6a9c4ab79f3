/*
 * Performs the server work for a GGAsyncExecutor. backgroundTask reads an action code from its
 * first argument and either downloads the basic app data into the local database or posts JSON to
 * an API path. Both paths send JSON headers through GGHTTPClient, parse a body of the form
 * {status, result | error} and turn it into a GGAsyncTaskResult for the listener. The sync
 * replaces the regions, wine cellar and wine lover tables of GeoLocalDB inside one transaction,
 * and it records the sync date only after that commit. Companion helpers build media and thumbnail
 * URLs from the same server base.
 */
package pt.cytafen.winetravel.server

import android.content.ContentValues
import android.content.Context

import androidx.core.util.Pair

import org.json.JSONException
import org.json.JSONObject

import pt.cytafen.core.ggutils.GGLogger
import pt.cytafen.core.ggutils.server.GGAsyncExecutor
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult
import pt.cytafen.core.ggutils.server.GGHTTPClient
import pt.cytafen.core.ggutils.sqlite.GGSQLiteDB
import pt.cytafen.winetravel.dto.MyUtils
import pt.cytafen.winetravel.sqlite.GeoLocalDB

class GeoAsyncTask(context: Context, callback: GGAsyncTaskListener_v2) : GGAsyncExecutor(callback) {
    /**
     * The sync uses this context for the language code, the local database and the last sync date.
     */
    private var ctx: Context = context

    companion object {
        // The system property winetravel.server points the app at another server.
        private val serverURL: String = System.getProperty("winetravel.server", "https://api-host.example")
        /**
         * Action codes expected as the first argument of backgroundTask.
         */
        const val actionsync = "1"
        const val actionpost = "2"
        /**
         * Values for the optional fourth post argument that choose how result is read; any other
         * value reads result as a string.
         */
        const val RETURN_JSONARRAY = "JSARRAY"
        const val RETURN_JSONOBJECT = "JSOBJECT"


        /**
         * Appends mediaURL directly to the base, so it must start with a slash; for example,
         * "/m/a.jpg" gives base + "/m/a.jpg".
         */
        fun getPICURL(mediaURL: String): String {
            return serverURL + mediaURL
        }

        /**
         * For id 42 this gives base + "/api/appdata/42/wloverthumb/"; getWCThumb builds the same
         * form with wcellarthumb.
         */
        fun getWLThumb(id: Long): String {
            return "$serverURL/api/appdata/" + id + "/wloverthumb/"
        }
        fun getWCThumb(id: Long): String {
            return "$serverURL/api/appdata/" + id + "/wcellarthumb/"
        }
    }

    /**
     * args[0] picks the action. For a post, args[1] is the path after /api/, args[2] is the JSON
     * body and args[3], when given, is the result type, which defaults to a JSON object. An
     * unknown action is answered as a connection error.
     */
    override fun backgroundTask(vararg args: String): GGAsyncTaskResult {
        return if (args[0] == actionsync) {
            syncdata()
        }
        else if (args[0] == actionpost) {
            post(args[1], args[2], if(args.size > 3) args[3] else RETURN_JSONOBJECT)
        }
        else{
            GGAsyncTaskResult.newConnErrorResponse()
        }
    }

    /**
     * Expects {"error":{"code":int,"extra":string}}. If error, code or extra is missing or has the
     * wrong type, the exception is logged and code 0 is returned instead.
     */
    private fun buildErrorObj(resObj: JSONObject): GGAsyncTaskResult {
        try {
            val obj = resObj.getJSONObject("error")
            return GGAsyncTaskResult.newErrorResponse(obj.getInt("code"), obj.getString("extra"))
        }
        catch (e: JSONException){
            GGLogger.log_exception(this.javaClass, e)
            return GGAsyncTaskResult.newErrorResponse(0, "Unown error")
        }
    }

    private fun post(url:String, jsondata:String, typeOBJ:String): GGAsyncTaskResult{
        val headers = arrayListOf(Pair("Content-Type", "application/json"),
            Pair("Accept", "application/json"))
        // data.second holds the response body; a null data falls through to the connection error
        // at the end of the method.
        val data = GGHTTPClient.post("$serverURL/api/$url", jsondata, headers)
        try {
            if (data != null) {
                val jbody = JSONObject(data.second)
                val rstatus = jbody.getInt("status")
                // Status 1 means success; any other value is read as an error object.
                if(rstatus == 1){
                    // isNull is true both for a missing key and for a JSON null, so either case
                    // gives a success with no payload.
                    if(jbody.isNull("result")){
                        return GGAsyncTaskResult.newSuccessResponse(null)
                    }
                    return if(typeOBJ == RETURN_JSONARRAY) {
                        GGAsyncTaskResult.newSuccessResponse(jbody.getJSONArray("result"))
                    }
                    else if(typeOBJ == RETURN_JSONOBJECT){
                        GGAsyncTaskResult.newSuccessResponse(jbody.getJSONObject("result"))
                    }
                    else{
                        GGAsyncTaskResult.newSuccessResponse(jbody.getString("result"))
                    }
                }
                else{
                    return  buildErrorObj(jbody)
                }
            }
        }
        catch (ex: Exception){
            // A parse failure, a missing status, or a result of a different type than typeOBJ asks
            // for ends here and returns a connection error.
            GGLogger.log_exception(this.javaClass, ex)
        }
        return GGAsyncTaskResult.newConnErrorResponse()
    }

    private fun syncdata(): GGAsyncTaskResult {
        val headers = arrayListOf(Pair("Content-Type", "application/json"),
            Pair("Accept", "application/json"))
        // Posts an empty body, with the language code passed in the query string.
        var data = GGHTTPClient.post("$serverURL/api/appdata/syncbasic/?l=" + MyUtils.getLangCode(ctx),
            "", headers)
        if (data != null){
            // basicData and ldb are assigned in the first try block, and every catch path there
            // returns, so the second block always sees both set.
            val jbody : JSONObject
            val basicData: JSONObject
            val ldb: GeoLocalDB
            try {
                jbody = JSONObject(data.second)
                val rstatus = jbody.getInt("status")
                if(rstatus == 1){
                    basicData = jbody.getJSONObject("result")
                }
                else{
                    val ret = jbody.getJSONObject("error")
                    // Unlike buildErrorObj, this path reads extra as a JSON array; if it is
                    // missing or of another type, the catch below returns -1.
                    return GGAsyncTaskResult.newErrorResponse(ret.getInt("code"), ret.getJSONArray("extra"))
                }

                ldb = GeoLocalDB(ctx, GGSQLiteDB.MODE_WRITABLE)
                // The delete and the inserts below run in one transaction, committed only when all
                // three tables are filled, so a later failure keeps the previous data.
                ldb.db.beginTransaction()
                ldb.deleteTableData(GeoLocalDB.table_regions, GeoLocalDB.table_winecellars, GeoLocalDB.table_wlovers)
            }
            catch (ex: Exception){
                GGLogger.log_exception(this.javaClass, ex)
                return GGAsyncTaskResult.newErrorResponse(-1, null)
            }

            try {
                // Maps keys of the form "p_<id>" to a spot position for cellars.
                var spotElement = basicData.getJSONObject("spot")

                var ja = basicData.getJSONArray("regs")
                var jo: JSONObject
                var rval: ContentValues
                var ret: Long
                var i = 0
                // count is the last index, so an empty array gives -1 and the loop body is
                // skipped.
                var count = ja.length() - 1
                while (i <= count) {
                    jo = ja.getJSONObject(i)
                    rval = ContentValues()
                    rval.put(GeoLocalDB.col_region_id, jo.getLong("i"))
                    rval.put(GeoLocalDB.col_region_name, jo.getString("t"))
                    rval.put(GeoLocalDB.col_region_color, jo.getString("c"))
                    ret = ldb.db.insert(GeoLocalDB.table_regions, null, rval)
                    // insert returns -1 on failure; the first failed row stops the sync.
                    if (ret < 0) {
                        GGLogger.log_e("GeoAsysncTask", "Error inserting data on table '" + GeoLocalDB.table_regions + "'")
                        // Returning here skips setTransactionSuccessful, so endTransaction in
                        // finally rolls back the delete and any rows already inserted.
                        return GGAsyncTaskResult.newErrorResponse(
                            0,
                            "Error inserting data on table '" + GeoLocalDB.table_regions + "'"
                        )
                    }
                    ++i
                }
                ja = basicData.getJSONArray("wpois")
                i = 0
                count = ja.length() - 1
                var id: Long
                while (i <= count) {
                    jo = ja.getJSONObject(i)
                    // The numeric fields i, lat, lon and reg must be present and numeric;
                    // otherwise the getter throws and the catch returns -1 after the rollback.
                    id = jo.getLong("i")
                    rval = ContentValues()
                    rval.put(GeoLocalDB.col_winecellar_id, id)
                    rval.put(GeoLocalDB.col_winecellar_name, jo.getString("t"))
                    rval.put(GeoLocalDB.col_winecellar_poslat, jo.getDouble("lat"))
                    rval.put(GeoLocalDB.col_winecellar_poslon, jo.getDouble("lon"))
                    rval.put(GeoLocalDB.col_winecellar_region, jo.getLong("reg"))
                    rval.put(GeoLocalDB.col_winecellar_address, jo.getString("a"))
                    // For id 17 the key is "p_17"; without it the column keeps its default of -1,
                    // which getSpots leaves out.
                    if (spotElement.has("p_$id")) {
                        rval.put(GeoLocalDB.col_winecellar_soptposition, spotElement.getInt("p_$id"))
                    }
                    // ucc and uct are optional; a missing or null value leaves its column NULL.
                    if (!jo.isNull("ucc")) {
                        rval.put(GeoLocalDB.col_winecellar_uclasscount, jo.getInt("ucc"))
                    }
                    if (!jo.isNull("uct")) {
                        rval.put(GeoLocalDB.col_winecellar_uclasstotal, jo.getInt("uct"))
                    }


                    ret = ldb.db.insert(GeoLocalDB.table_winecellars, null, rval)
                    if (ret < 0) {
                        GGLogger.log_e("GeoAsysncTask", "Error inserting data on table '" + GeoLocalDB.table_winecellars + "'")
                        return GGAsyncTaskResult.newErrorResponse(
                            0,
                            "Error inserting data on table '" + GeoLocalDB.table_winecellars + "'"
                        )
                    }
                    ++i
                }
                ja = basicData.getJSONArray("wlovs")
                i = 0
                count = ja.length() - 1

                while (i <= count) {
                    jo = ja.getJSONObject(i)
                    rval = ContentValues()
                    rval.put(GeoLocalDB.col_wlover_id, jo.getLong("i"))
                    rval.put(GeoLocalDB.col_wlover_name, jo.getString("t"))
                    rval.put(GeoLocalDB.col_wlover_position, jo.getInt("p"))

                    ret = ldb.db.insert(GeoLocalDB.table_wlovers, null, rval)
                    if (ret < 0) {
                        GGLogger.log_e("GeoAsysncTask", "Error inserting data on table '" + GeoLocalDB.table_wlovers + "'")
                        return GGAsyncTaskResult.newErrorResponse(
                            0,
                            "Error inserting data on table '" + GeoLocalDB.table_wlovers + "'"
                        )
                    }
                    ++i
                }

                // Marks the transaction for commit, and this point is reached only when all three
                // loops finish.
                ldb.db.setTransactionSuccessful()
            }
            catch (ex: Exception){
                GGLogger.log_exception(this.javaClass, ex)
                return GGAsyncTaskResult.newErrorResponse(-1, null)
            }
            finally {
                // Closed on every path, failed or not.
                ldb.db.endTransaction()
                ldb.close()
            }
            try {
                // remember when the data was last synced
                MyUtils.updateLastSyncDate(ctx)
            }
            catch (ex: Exception){
                // The data is already committed at this point, so this error leaves the new tables
                // in place.
                GGLogger.log_exception(this.javaClass, ex)
                return GGAsyncTaskResult.newErrorResponse(-1, null)
            }
        }
        else{
            return GGAsyncTaskResult.newConnErrorResponse()
        }
        // The success carries no payload; callers read the synced data from GeoLocalDB.
        return GGAsyncTaskResult.newSuccessResponse(null)
    }

}
