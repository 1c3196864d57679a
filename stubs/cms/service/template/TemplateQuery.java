/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.template;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Builds one statement over the object tables (table_ + the object's name, lower-case columns),
 * keeps it with its parameter values, and runs it over JDBC with the settings of cms.properties.
 */
public class TemplateQuery {
	static Log logger = LogFactory.getLog(TemplateQuery.class);
	static final Properties SETTINGS = new Properties();
	private static final Pattern NAME = Pattern.compile("[a-z_][a-z0-9_]*");
	private static final List<String> OPERATORS = Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=", "like", "ilike", "not like");

	static {
		try (InputStream in = TemplateQuery.class.getResourceAsStream("/cms.properties")) {
			SETTINGS.load(in);
			Class.forName("org.postgresql.Driver");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private String query = "";
	/** One list of values for each statement of the query, in order. */
	private List<List<Object>> params = new ArrayList<List<Object>>();
	private boolean isForm;
	private int startRow, numRows;
	private TemplateTable tableData = new TemplateTable();
	private String objId;

	/**
	 * Runs the statements as one transaction, the i-th with the i-th list of values. A select gives
	 * its rows, the others the count of rows they changed. A failure is logged and gives an empty table.
	 */
	static TemplateTable run(List<String> statements, List<List<Object>> params) {
		TemplateTable table = new TemplateTable();
		try (Connection c = DriverManager.getConnection(SETTINGS.getProperty("jdbc.url"), SETTINGS.getProperty("jdbc.user"), SETTINGS.getProperty("jdbc.password"))) {
			c.setAutoCommit(false);
			int changed = 0;
			for (int i = 0; i < statements.size(); i++) {
				try (PreparedStatement ps = c.prepareStatement(statements.get(i))) {
					List<Object> values = i < params.size() ? params.get(i) : Collections.emptyList();
					for (int v = 0; v < values.size(); v++) ps.setObject(v + 1, values.get(v));
					if (ps.execute()) read(ps.getResultSet(), table);
					else changed += Math.max(ps.getUpdateCount(), 0);
				}
			}
			c.commit();
			if (table.columns.isEmpty()) table.changed = changed;
			return table;
		} catch (Exception e) {
			logger.error("Statement failed: " + statements + " " + e.getMessage());
			return new TemplateTable();
		}
	}

	static TemplateTable run(String sql, Object... values) {
		return run(Collections.singletonList(sql), Collections.singletonList(Arrays.asList(values)));
	}

	private static void read(ResultSet rs, TemplateTable table) throws Exception {
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String label = meta.getColumnLabel(i);
			// a field with no name is selected as "_<position>"
			table.columns.add(label.matches("_\\d+") ? "" : label);
		}
		while (rs.next()) {
			String[] row = new String[meta.getColumnCount()];
			for (int i = 0; i < row.length; i++) row[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
			table.rows.add(row);
		}
	}

	/** A table, column or alias name from outside the code, which goes into the SQL text. */
	static String name(String name) {
		String n = name.trim().toLowerCase();
		if (!NAME.matcher(n).matches()) throw new IllegalArgumentException("Not a name: " + name);
		return n;
	}

	/** Records carry their groupuser; the user's name is not stored. */
	public void setUserName(String userName) {
	}

	public void setIsForm(boolean isForm) {
		this.isForm = isForm;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}

	public TemplateTable getTableData() {
		return tableData;
	}

	public String getObjId() {
		return objId;
	}

	/** Runs the kept query: a select with its row window, else its statements as one transaction. */
	public TemplateTable getTableResultset() {
		String sql = query.trim();
		if (sql.toLowerCase().startsWith("select")) {
			if (isForm) sql += " limit 1";
			else if (numRows > 0) sql += " limit " + numRows + " offset " + startRow;
			return run(Collections.singletonList(sql), params);
		}
		List<String> statements = new ArrayList<String>();
		for (String s : sql.split(";")) {
			s = s.trim();
			if (!s.isEmpty() && !s.equalsIgnoreCase("begin") && !s.equalsIgnoreCase("end")) statements.add(s);
		}
		return run(statements, params);
	}

	/** The conditions of search data: separated by char 2, each "column char1 operator char1 value". */
	public String[] getArrayData(String searchdata) {
		List<String> conditions = new ArrayList<String>();
		if (searchdata != null) for (String c : searchdata.split("\u0002")) if (!c.isEmpty()) conditions.add(c);
		return conditions.toArray(new String[0]);
	}

	public String makeSQL(String object, String[] conditions, String[] fields, String[] types) {
		return makeObjectFilterSQL(object, conditions, fields, types, "");
	}

	public String makeTableSelect(String object, String keyField, String operator, String value, String[] fields, String[] types) {
		return makeTableSelectObjectFilter(object, keyField, operator, value, fields, types, "");
	}

	public String makeTableSelectObjectFilter(String object, String keyField, String operator, String value, String[] fields, String[] types, String objectFilter) {
		return makeObjectFilterSQL(object, new String[] { keyField + '\u0001' + operator + '\u0001' + value }, fields, types, objectFilter);
	}

	public String makeChildSql(String object, String childObject, String field, String parentValue, String[] fields, String[] types) {
		return makeChildObjectFilterSql(object, childObject, field, parentValue, fields, types, "");
	}

	public String makeChildObjectFilterSql(String object, String childObject, String field, String parentValue, String[] fields, String[] types, String objectFilter) {
		String key = field == null || field.isEmpty() ? childObject + "2" + object : field;
		return makeObjectFilterSQL(childObject, new String[] { key + '\u0001' + "=" + '\u0001' + parentValue }, fields, types, objectFilter);
	}

	/**
	 * Selects the fields of the object where every condition holds, ordered by objid. An object
	 * filter "selectlist@objects@where" joins the named objects; a field named as an alias in its
	 * select list comes from there.
	 */
	public String makeObjectFilterSQL(String object, String[] conditions, String[] fields, String[] types, String objectFilter) {
		String main = name(object);
		String[] filter = objectFilter == null || objectFilter.isEmpty() ? new String[] { "", main, "" } : objectFilter.split("@", -1);
		Map<String, String> aliases = new LinkedHashMap<String, String>();
		for (String item : filter[0].split(",")) {
			String[] part = item.trim().split("\\s+");
			if (part.length == 2) aliases.put(part[1].toLowerCase(), part[0]);
		}
		StringBuilder sql = new StringBuilder("select ");
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) sql.append(", ");
			if (fields[i].isEmpty()) sql.append("null as _").append(i);
			else {
				String field = name(fields[i]);
				sql.append(aliases.containsKey(field) ? aliases.get(field) : main + "." + field).append(" as ").append(field);
			}
		}
		String[] objects = filter[1].split(",");
		for (int i = 0; i < objects.length; i++) sql.append(i == 0 ? " from " : ", ").append("table_").append(name(objects[i])).append(' ').append(name(objects[i]));
		List<Object> values = new ArrayList<Object>();
		sql.append(" where true");
		for (String condition : conditions) {
			String[] part = condition.split("\u0001", -1);
			String operator = part.length == 3 ? part[1].trim().toLowerCase() : "";
			if (!OPERATORS.contains(operator)) throw new IllegalArgumentException("Not a condition: " + condition);
			sql.append(" and ").append(main).append('.').append(name(part[0])).append(' ').append(operator).append(" ?");
			values.add(part[2]);
		}
		if (filter.length > 2 && !filter[2].trim().isEmpty()) sql.append(" and (").append(filter[2]).append(')');
		query = sql.append(" order by ").append(main).append(".objid").toString();
		params = new ArrayList<List<Object>>(Collections.singletonList(values));
		return query;
	}

	/** Deletes the object's row and, for each child named, its rows whose <child>2<object> is objid. */
	public String removeSql(String object, String objid, String[] childTables) {
		if (objid == null || objid.trim().isEmpty()) return "";
		String main = name(object);
		StringBuilder sql = new StringBuilder("delete from table_" + main + " where objid = ?");
		params = new ArrayList<List<Object>>();
		params.add(Arrays.<Object>asList(objid));
		for (String entry : childTables) for (String child : entry.split(",")) {
			if (child.trim().isEmpty() || name(child).equals(main)) continue;
			sql.append("; delete from table_").append(name(child)).append(" where ").append(name(child)).append('2').append(main).append(" = ?");
			params.add(Arrays.<Object>asList(objid));
		}
		return query = sql.toString();
	}

	/**
	 * Insert statements for the records of the posted XML (each element with leaf children is a
	 * record of the object named by its tag), each with a new objid and the groupuser; a child's
	 * relation column gets the parent's objid. Null when a record names an objid that exists.
	 */
	public String makeBulkSQL(boolean isParent, String xml, String relation, String username, String groupuser) {
		StringBuilder sql = new StringBuilder(isParent ? "begin;" : "");
		if (isParent) params = new ArrayList<List<Object>>();
		TemplateTable data = new TemplateTable();
		data.columns.add("objid");
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		try {
			List<Element> elements = new ArrayList<Element>();
			// a child's text, cut from the posted body at the next "<?xml", can end in that "<?"
			String text = xml.trim().replaceFirst("<\\?$", "");
			findRecords(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement(), elements);
			for (Element element : elements) {
				String table = "table_" + name(element.getTagName());
				Map<String, String> record = new LinkedHashMap<String, String>();
				for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) record.put(name(((Element) n).getTagName()), n.getTextContent().trim());
				}
				String named = record.remove("objid");
				if (named != null && !named.isEmpty() && run("select objid from " + table + " where objid = ?", named).getRowCount() > 0) {
					logger.info("Duplicate record: " + table + " objid=" + named);
					return null;
				}
				record.remove("groupuser");
				Map<String, String> stored = new LinkedHashMap<String, String>();
				stored.put("objid", run("select nextval('objid_seq')").value(0, "nextval"));
				stored.put("groupuser", groupuser);
				if (!isParent) stored.put(name(relation), objId);
				stored.putAll(record);
				List<Object> values = new ArrayList<Object>();
				for (String v : stored.values()) values.add(v == null || v.isEmpty() ? null : v);
				sql.append(" insert into ").append(table).append(" (").append(String.join(", ", stored.keySet())).append(") values (")
						.append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(");");
				params.add(values);
				if (isParent && objId == null) objId = stored.get("objid");
				stored.remove("groupuser");
				for (String column : stored.keySet()) if (!data.columns.contains(column)) data.columns.add(column);
				records.add(stored);
			}
		} catch (Exception e) {
			logger.error("Posted XML not read: " + e.getMessage());
			return null;
		}
		for (Map<String, String> record : records) {
			String[] row = new String[data.columns.size()];
			for (int i = 0; i < row.length; i++) row[i] = record.containsKey(data.columns.get(i)) ? record.get(data.columns.get(i)) : "";
			data.rows.add(row);
		}
		tableData = data;
		return sql.toString();
	}

	private static void findRecords(Element element, List<Element> records) {
		List<Element> children = new ArrayList<Element>();
		boolean leaves = true;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				children.add((Element) n);
				for (Node m = n.getFirstChild(); m != null; m = m.getNextSibling()) if (m instanceof Element) leaves = false;
			}
		}
		if (children.isEmpty()) return;
		if (leaves) records.add(element);
		else for (Element child : children) findRecords(child, records);
	}
}
