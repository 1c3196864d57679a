package com.welterio.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data parameter of an update, "column='value', column=value, ...", as a set clause with a
 * ? for each value; the values, then the record's objid and groupuser, go to the statement as
 * its parameters. A value is quoted ('' for a quote), a number, true, false or null.
 */
public class UpdateData {

	private static final Pattern PAIR = Pattern.compile("\\s*([A-Za-z_]\\w*)\\s*=\\s*(?:'((?:[^']|'')*)'|([-+]?\\d+(?:\\.\\d+)?|(?i:true|false|null)))\\s*(,|$)");

	private String set = "";
	private List<Object> values = new ArrayList<Object>();

	public UpdateData(String data, String objid, String groupuser) {
		String text = data == null ? "" : data;
		Matcher pair = PAIR.matcher(text);
		for (int at = 0; at < text.length() || set.isEmpty(); at = pair.end()) {
			if (!pair.region(at, text.length()).lookingAt()) throw new IllegalArgumentException("Not an update: " + data);
			set += (set.isEmpty() ? "" : ", ") + pair.group(1) + "=?";
			if (pair.group(2) != null) values.add(pair.group(2).replace("''", "'"));
			else values.add(pair.group(3).equalsIgnoreCase("null") ? null : pair.group(3));
		}
		values.add(objid);
		values.add(groupuser);
	}

	public String getSet() {
		return set;
	}

	public Object[] getValues() {
		return values.toArray();
	}
}
