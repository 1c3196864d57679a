package com.welterio.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the jobs rest on: the token, search and paging, object filters, duplicates and object rules. */
public class RulesTest extends ServiceTestBase {
	private static String developer(String name, String lastname) throws Exception {
		return rowId(post("/developer/post", "<?xml version=\"1.0\"?><developer><name>" + name + "</name><lastname>" + lastname + "</lastname></developer>"));
	}

	@Test
	public void badTokenAnswersTheFailureMessage() throws Exception {
		// the first token given is the one read
		assertTrue(get("/developer/rows?token=unknown").contains("<userdata name=\"message\">Authentication Failed"));
		assertTrue(get("/developer/form?token=unknown").contains("label=\"Authentication Failed"));
	}

	@Test
	public void searchConditionsSelectAndPagesWindowTheRows() throws Exception {
		String lastname = unique("l");
		String a = developer("a", lastname), b = developer("b", lastname), c = developer("c", lastname);
		String search = "/developer/rows?filters=" + enc("lastname\u0001=\u0001" + lastname);
		String all = get(search);
		assertTrue(all.contains(a) && all.contains(b) && all.contains(c));
		String page1 = get(search + "&pagesize=2&page=1"), page2 = get(search + "&pagesize=2&page=2");
		assertTrue(page1.contains("<row id=\"" + a + "\">") && page1.contains("<row id=\"" + b + "\">") && !page1.contains("<row id=\"" + c + "\">"));
		assertTrue(page2.contains("<row id=\"" + c + "\">") && !page2.contains("<row id=\"" + a + "\">"));
		assertFalse(get("/developer/rows?filters=" + enc("lastname\u0001=\u0001" + unique("none"))).contains("<row "));
		// an operator outside the known ones is refused with the failure message, not written into the SQL
		assertTrue(get("/developer/rows?filters=" + enc("lastname\u0001is not null or 1=1 or lastname =\u0001x")).contains("<userdata name=\"message\">Not a condition"));
	}

	@Test
	public void memberRowsTakeTheirCostsThroughTheObjectFilterJoin() throws Exception {
		String id = rowId(post("/member/post", "<?xml version=\"1.0\"?><member><name>m</name><totalhrs>7</totalhrs><resourcecost>70</resourcecost></member>"));
		String row = get("/member/" + id + "/record");
		assertTrue(row, row.contains("<row id=\"" + id + "\"><cell>" + id + "</cell><cell></cell><cell></cell><cell>m</cell>")
				|| row.contains("<row id=\"" + id + "\"><cell>" + id + "</cell><cell/><cell/><cell>m</cell>"));
		assertTrue(row, row.contains("<cell>7</cell><cell>70</cell></row>"));
	}

	@Test
	public void postNamingAnExistingObjidInsertsNothing() throws Exception {
		String id = developer("first", "x");
		String name = unique("dup");
		String answer = post("/developer/post", "<?xml version=\"1.0\"?><developer><objid>" + id + "</objid><name>" + name + "</name></developer>");
		assertFalse(answer.contains("<row "));
		assertFalse(get("/developer/rows").contains(name));
	}

	@Test
	public void objectRuleRunsAfterTheInsert() throws Exception {
		sql("insert into table_objectrule (objid, groupuser, objectname, action, stage, rulesql) values (nextval('objid_seq'), 'g1', 'Launchscript', 1, 1, ?)",
				"update table_launchscript set filepath = 'ruled' where objid = ?");
		try {
			String id = rowId(post("/launchscript/post", "<?xml version=\"1.0\"?><launchscript><name>s</name></launchscript>"));
			assertTrue(get("/launchscript/" + id + "/record").contains("<cell>ruled</cell>"));
		} finally {
			sql("delete from table_objectrule where objectname = 'Launchscript'");
		}
	}
}
