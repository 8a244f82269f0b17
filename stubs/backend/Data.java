// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// The stand-in's data: named tables of rows, seeded from a tab-separated file (see data.tsv) and
// changed in memory only.
package backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {
	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();

	/**
	 * Reads the file: a line "[table]" starts a table, the next line names its columns, and every
	 * further line is a row; fields are tab-separated; blank lines and "#" lines are skipped.
	 */
	public static Data load(File file) throws IOException {
		Data data = new Data();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			List<Map<String, String>> rows = null;
			String[] columns = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				if (line.startsWith("[") && line.trim().endsWith("]")) {
					rows = data.rows(line.trim().substring(1, line.trim().length() - 1));
					columns = null;
				} else if (rows == null) {
					throw new IOException(file + ": row before any [table]: " + line);
				} else if (columns == null) {
					columns = line.split("\t", -1);
				} else {
					String[] fields = line.split("\t", -1);
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 0; i < columns.length; i++)
						row.put(columns[i], i < fields.length ? fields[i] : "");
					rows.add(row);
				}
			}
		} finally {
			reader.close();
		}
		return data;
	}

	/** The table's rows, in file order (an empty table is made on first use). */
	public synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			tables.put(table, rows);
		}
		return rows;
	}

	/** The first row of the table whose column has the value, or null. */
	public synchronized Map<String, String> find(String table, String column, String value) {
		for (Map<String, String> row : rows(table)) {
			if (value != null && value.equals(row.get(column)))
				return row;
		}
		return null;
	}

	/** The value of a row of the two-column table "setting" (key, value), or null. */
	public String setting(String key) {
		Map<String, String> row = find("setting", "key", key);
		return row == null ? null : row.get("value");
	}
}
