/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.template;

import java.util.ArrayList;
import java.util.List;

/** Column names and rows of string values (null as ""), or the count of rows a statement changed. */
public class TemplateTable {
	List<String> columns = new ArrayList<String>();
	List<String[]> rows = new ArrayList<String[]>();
	int changed = -1;

	public int getRowCount() {
		return changed >= 0 ? changed : rows.size();
	}

	String value(int row, String column) {
		int i = columns.indexOf(column);
		return i < 0 ? "" : rows.get(row)[i];
	}
}
