package com.welterio.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The filters parameter of a filter, a where clause of conditions on the record's columns
 * (column = <> != < > <= >= like ilike value, column in (value, ...), column is null, column is not null),
 * joined by and, or, not and brackets, as the same clause with a ? for each value; once the clause is taken,
 * its values go to the statement as its parameters. A value is quoted ('' for a quote), a number, true or false.
 */
public class FilterData {

	private static final Pattern TOKEN = Pattern.compile("\\s*(?:'((?:[^']|'')*)'|([-+]?\\d+(?:\\.\\d+)?)|([A-Za-z_]\\w*)|(<>|!=|<=|>=|[=<>(),]))");
	private static final List<String> COMPARISONS = Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=", "like", "ilike");

	private final String filters;
	private final List<String> tokens = new ArrayList<String>();
	private int at;
	private String where = "";
	private List<Object> values = new ArrayList<Object>();
	private boolean taken;

	public FilterData(String filters) {
		this.filters = filters;
		String text = filters == null ? "" : filters;
		Matcher token = TOKEN.matcher(text);
		for (int end = 0; !text.substring(end).trim().isEmpty(); end = token.end()) {
			if (!token.region(end, text.length()).lookingAt()) throw notAFilter();
			if (token.group(1) != null) values.add(token.group(1).replace("''", "'"));
			else if (token.group(2) != null) values.add(token.group(2));
			tokens.add(token.group(3) != null ? token.group(3).toLowerCase() : token.group(4) != null ? token.group(4) : "?");
		}
		if (tokens.isEmpty()) return;
		expression();
		if (at < tokens.size()) throw notAFilter();
	}

	private void expression() {
		term();
		while (take("or")) {
			where += " or ";
			term();
		}
	}

	private void term() {
		factor();
		while (take("and")) {
			where += " and ";
			factor();
		}
	}

	private void factor() {
		if (take("not")) {
			where += "not ";
			factor();
		} else if (take("(")) {
			where += "(";
			expression();
			expect(")");
			where += ")";
		} else
			condition();
	}

	private void condition() {
		String column = next();
		if (!column.matches("[a-z_]\\w*")) throw notAFilter();
		where += column;
		if (take("is")) {
			where += take("not") ? " is not null" : " is null";
			expect("null");
			return;
		}
		String operator = next();
		if (operator.equals("in")) {
			expect("(");
			where += " in (" + value();
			while (take(","))
				where += ", " + value();
			expect(")");
			where += ")";
		} else if (COMPARISONS.contains(operator))
			where += " " + operator + " " + value();
		else
			throw notAFilter();
	}

	private String value() {
		String value = next();
		if (!value.equals("?") && !value.equals("true") && !value.equals("false")) throw notAFilter();
		return value;
	}

	private String next() {
		if (at == tokens.size()) throw notAFilter();
		return tokens.get(at++);
	}

	private boolean take(String token) {
		if (at == tokens.size() || !tokens.get(at).equals(token)) return false;
		at++;
		return true;
	}

	private void expect(String token) {
		if (!take(token)) throw notAFilter();
	}

	private IllegalArgumentException notAFilter() {
		return new IllegalArgumentException("Not a filter: " + filters);
	}

	public String getWhere() {
		taken = true;
		return where;
	}

	public Object[] getValues() {
		return taken ? values.toArray() : new Object[0];
	}
}
