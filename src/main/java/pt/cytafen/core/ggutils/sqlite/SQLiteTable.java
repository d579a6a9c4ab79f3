/*
 * Joins a table name, its column definitions and an optional constraint clause into one CREATE
 * TABLE IF NOT EXISTS statement, usable as an element of GGSQLiteDB's create scripts.
 */
package pt.cytafen.core.ggutils.sqlite;

public class SQLiteTable {
	
	private String name;
	private SQLiteColumn[] columns;
	private String constraints;
	
	public SQLiteTable(String name, SQLiteColumn[] columns) {
		this.name = name;
		this.columns = columns;
		this.constraints = null;
	}
	
	public SQLiteTable(String name, SQLiteColumn[] columns, String constraints) {
		this.name = name;
		this.columns = columns;
		this.constraints = constraints;
	}
	
	public String getName() {
		return name;
	}
	
	public String getSQLiteScript() {
		String create_script = "CREATE TABLE IF NOT EXISTS " + name + " (";
		
		for(SQLiteColumn column : columns) {
			// Every part gets a trailing ", "; e.g. table t with id INTEGER and name TEXT builds
			// "CREATE TABLE IF NOT EXISTS t (id INTEGER, name TEXT, " before the cut.
			create_script += column.getSQLScript()+ ", ";
		}
		
		// Table-level clauses such as "UNIQUE(name)" come after all columns.
		if(constraints != null) 
			create_script += constraints+ ", ";

		// drop the trailing ", "
		return create_script.substring(0, create_script.length() - 2) + ")" ; 
	}
}
