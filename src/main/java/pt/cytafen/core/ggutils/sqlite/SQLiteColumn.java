/*
 * Holds one column's name, type and optional extra clause, and renders them as the column
 * definition used inside a CREATE TABLE statement.
 */
package pt.cytafen.core.ggutils.sqlite;

public class SQLiteColumn {

	private String name;
	private String type;
	private String cretae_arguments;
	
	public SQLiteColumn(String name, String type, String cretae_arguments) {
		this.name = name;
		this.type = type;
		this.cretae_arguments = cretae_arguments;
	}
	
	public SQLiteColumn(String name, String type) {
		this.name = name;
		this.type = type;
		this.cretae_arguments = null;
	}
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	
	public String getSQLScript() {
		// e.g. ("id", "INTEGER", "PRIMARY KEY") gives "id INTEGER PRIMARY KEY"; without the third
		// argument, only "id INTEGER".
		return (cretae_arguments != null) ?  name + " " + type + " " + cretae_arguments : name + " " + type ;
	}
	
	@Override
	public String toString() {
		return name;
	}

	public String toLoggerString() {
		return "MySQLiteColumn (name=" + name + ", type=" + type + ", cretae_arguments=" + cretae_arguments + ")";
	}
}
