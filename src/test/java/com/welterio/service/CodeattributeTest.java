/*
 * Posts a codeattribute followed by a genericcodes document in one body. It then checks that each
 * code is listed only under its own codeattribute, appears in the rows, summary and filter, and
 * reaches developer's option lists.
 */
package com.welterio.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A codeattribute posted with its generic codes in one body, and the codes it lists. */
public class CodeattributeTest extends ServiceTestBase {
	/**
	 * Each code gets its position as codeindex and serves as both name and codevalue. For example,
	 * codes java, sql give codeindex 0 and 1.
	 */
	private static String codeattribute(String name, String attribute, String... codes) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><codeattribute><name>" + name + "</name><purpose>p</purpose></codeattribute>"
				+ "<?xml version=\"1.0\"?><genericcodes>");
		for (int i = 0; i < codes.length; i++) {
			xml.append("<genericcode><name>").append(codes[i]).append("</name><attributename>").append(attribute)
					.append("</attributename><codevalue>").append(codes[i]).append("</codevalue><codeindex>").append(i).append("</codeindex></genericcode>");
		}
		return rowId(post("/codeattribute/post", xml.append("</genericcodes>").toString()));
	}

	@Test
	public void postedCodesAreListedUnderTheirCodeattributeOnly() throws Exception {
		String name = unique("ca");
		String id = codeattribute(name, "skillcode", "java", "sql");
		String other = codeattribute(unique("ca"), "jobtype", "contract");
		assertTrue(get("/codeattribute/rows").contains("<row id=\"" + id + "\">"));
		assertTrue(get("/codeattribute/" + id + "/summary").contains(name));
		assertTrue(get("/codeattribute/filter?filters=" + enc("name='" + name + "'")).contains("<row id=\"" + id + "\">"));
		// The contract code belongs to the other codeattribute, so its absence here shows the two
		// lists are kept apart.
		String codes = get("/codeattribute/" + id + "/genericcode");
		assertTrue(codes, codes.contains("<cell>java</cell>") && codes.contains("<cell>sql</cell>"));
		assertFalse(codes.contains("contract"));
		assertTrue(get("/codeattribute/" + other + "/genericcode").contains("<cell>contract</cell>"));
		// a code column of another object offers the codes of its attribute
		assertTrue(get("/developer/rows").contains("<option value=\"java\">java</option>"));
	}
}
