/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import cms.service.app.ApplicationConstants;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;

/** Runs the code's own SQL, the object rules, and turns tables into DHTMLX grid and form XML. */
public class TemplateUtility {
	static Log logger = LogFactory.getLog(TemplateUtility.class);

	public static boolean isEmptyValue(String value) {
		return value == null || value.trim().isEmpty();
	}

	public void executeQuery(String sql) {
		getResultSet(sql);
	}

	/** Runs the statement with the values as its parameters. */
	public TemplateTable getResultSet(String sql, Object... values) {
		return TemplateQuery.run(sql, values);
	}

	/** Runs each statement of table_objectrule for the object, action and stage, with each record's objid. */
	public void applyObjectRule(String object, int action, int stage, TemplateTable data) {
		TemplateTable rules = TemplateQuery.run("select rulesql from table_objectrule where lower(objectname) = lower(?) and action = ? and stage = ? order by objid", object, action, stage);
		for (String[] rule : rules.rows) for (int r = 0; r < data.rows.size(); r++) TemplateQuery.run(rule[0], data.value(r, "objid"));
	}

	public void applyObjectRuleForDelete(String object, int action, int stage, String objid) {
		TemplateTable data = new TemplateTable();
		data.columns.add("objid");
		data.rows.add(new String[] { objid });
		applyObjectRule(object, action, stage, data);
	}

	/** No object of this project declares a many-to-many relation. */
	public void applyMTMRelation(String object, String parentObject, String objid) {
		if (ApplicationConstants.GENERATE_LOG) logger.info("No many-to-many relation of " + object + " under " + parentObject + " " + objid);
	}

	public Rows getFailedMessage(String message) {
		Rows rows = new Rows();
		rows.getUserdata().add(new Userdata("message", Arrays.asList(message)));
		return rows;
	}

	public Items getFailedItemMessage(String message) {
		Items items = new Items();
		Element item = document().createElement("item");
		item.setAttribute("type", "label");
		item.setAttribute("name", "message");
		item.setAttribute("label", message);
		items.content.add(item);
		return items;
	}

	public Rows getDeletedRows(String objid) {
		Rows rows = new Rows();
		Element row = document().createElement("row");
		row.setAttribute("id", objid);
		rows.content.add(row);
		return rows;
	}

	/** The columns of the setting chart.<Object> of cms.properties. */
	public ArrayList<String> getChartSelectColumns(String object) {
		ArrayList<String> columns = new ArrayList<String>();
		for (String c : TemplateQuery.SETTINGS.getProperty("chart." + object, "").split(",")) if (!c.trim().isEmpty()) columns.add(c.trim());
		return columns;
	}

	/** A pie chart's settings and, as its data, the count of rows for each value of the column. */
	@SuppressWarnings("rawtypes")
	public ArrayList getChartPropertyJSON(String object, TemplateTable data, String column) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (int r = 0; r < data.rows.size(); r++) {
			String value = data.value(r, column);
			counts.put(value, counts.containsKey(value) ? counts.get(value) + 1 : 1);
		}
		StringBuilder json = new StringBuilder("[");
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			json.append(json.length() > 1 ? "," : "").append("{\"").append(column).append("\":").append(quote(e.getKey())).append(",\"count\":").append(e.getValue()).append('}');
		}
		ArrayList<String> chart = new ArrayList<String>();
		chart.add("{\"view\":\"pie\",\"title\":" + quote(object + " by " + column) + ",\"value\":\"#count#\",\"label\":\"#" + column + "#\"}");
		chart.add(json.append(']').toString());
		return chart;
	}

	public Rows getXMLSummaryRows(TemplateTable data, String[] captions) {
		return grid(data, data.columns, captions, new String[0], new String[0], new String[0]);
	}

	public Rows getXMLRows(TemplateTable data, String object, String[] codeList, String[] propList, String[] relationList, String[] captions, String[] dataDomains, String groupuser) {
		return grid(data, data.columns, captions, dataDomains, codeList, propList);
	}

	/** The main columns, in their order, out of a select of every column. */
	public Rows getXMLFilterRows(TemplateTable data, String object, String[] codeList, String[] propList, String[] relationList, String[] columns, String[] captions, String[] dataDomains, String groupuser) {
		return grid(data, Arrays.asList(columns), captions, dataDomains, codeList, propList);
	}

	public Items getXMLForm(TemplateTable data, String object, String[] codeList, String[] propList, String[] relationList, String[] captions, String[] dataDomains, String[] formFields, String groupuser, String relationFilter) {
		Items items = new Items();
		Document d = document();
		for (int i = 0; i < data.columns.size(); i++) {
			String name = data.columns.get(i);
			if (name.isEmpty()) continue;
			Element item = d.createElement("item");
			item.setAttribute("type", i < formFields.length ? formFields[i] : "input");
			item.setAttribute("name", name);
			item.setAttribute("label", i < captions.length ? captions[i] : name);
			item.setAttribute("value", data.rows.isEmpty() ? "" : data.rows.get(0)[i]);
			addOptions(item, name, codeList, propList);
			items.content.add(item);
		}
		return items;
	}

	private Rows grid(TemplateTable data, List<String> names, String[] captions, String[] domains, String[] codeList, String[] propList) {
		Rows rows = new Rows();
		Document d = document();
		Element head = d.createElement("head");
		for (int i = 0; i < captions.length; i++) {
			String name = i < names.size() ? names.get(i) : "";
			Element column = d.createElement("column");
			column.setTextContent(captions[i]);
			column.setAttribute("type", addOptions(column, name, codeList, propList) ? "coro" : type(i < domains.length ? domains[i] : ""));
			head.appendChild(column);
		}
		rows.content.add(head);
		for (int r = 0; r < data.rows.size(); r++) {
			Element row = d.createElement("row");
			row.setAttribute("id", data.columns.contains("objid") ? data.value(r, "objid") : String.valueOf(r + 1));
			for (String name : names) {
				Element cell = d.createElement("cell");
				cell.setTextContent(name.isEmpty() ? "" : data.value(r, name));
				row.appendChild(cell);
			}
			rows.content.add(row);
		}
		return rows;
	}

	/** Gives a code or property column the options of table_genericcode with its name as attributename. */
	private boolean addOptions(Element element, String name, String[] codeList, String[] propList) {
		if (name.isEmpty() || !(Arrays.asList(codeList).contains(name) || Arrays.asList(propList).contains(name))) return false;
		TemplateTable codes = TemplateQuery.run("select codevalue, name from table_genericcode where attributename = ? order by codeindex", name);
		for (String[] code : codes.rows) {
			Element option = element.getOwnerDocument().createElement("option");
			option.setAttribute("value", code[0]);
			option.setTextContent(code[1]);
			element.appendChild(option);
		}
		return true;
	}

	private static String type(String domain) {
		if (domain.startsWith("Date")) return "dhxCalendar";
		if (domain.matches("(Int|Money|Float|Number).*")) return "edn";
		return "ed";
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static Document document() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
