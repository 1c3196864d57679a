/*
 * Checks that the record, update and delete jobs act only on the id in the path. It posts
 * developer as multipart through /developer/formdata and dealdoc as URL-encoded, and checks that
 * developer's form lists its fields.
 */
package com.welterio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The jobs that act on the record named in the path, and developer's form and multipart post. */
public class RecordJobsTest extends ServiceTestBase {
	/**
	 * Posts a multipart body and returns the row id read from the answer, or whatever rowId gives
	 * when the post fails.
	 */
	private static String developer(String name) throws Exception {
		return rowId(formdata("/developer/formdata", "<?xml version=\"1.0\"?><developer><name>" + name + "</name><lastname>L</lastname></developer>"));
	}

	@Test
	public void developerFormShowsTheFieldsAfterAMultipartPost() throws Exception {
		assertNotNull(developer(unique("d")));
		String form = get("/developer/form");
		assertTrue(form, form.contains("label=\"First Name\" name=\"name\" type=\"input\""));
		// a body without the xml header is refused with the data layer's message
		assertTrue(formdata("/developer/formdata", "<developer><name>x</name></developer>").contains("Please provide xml document header"));
	}

	@Test
	public void developerRecordUpdateAndDeleteActOnThePathId() throws Exception {
		String first = developer(unique("d")), second = developer(unique("d"));
		String record = get("/developer/" + first + "/record");
		assertTrue(record.contains("<row id=\"" + first + "\">"));
		assertFalse(record.contains("<row id=\"" + second + "\">"));
		// An update answers the id it changed, and the new name is then visible in that record.
		assertEquals(first, rowId(get("/developer/" + first + "/update?data=" + enc("name='Renamed'"))));
		assertTrue(get("/developer/" + first + "/record").contains("<cell>Renamed</cell>"));
		// For path id 0, the update's answer is expected to carry row id -1.
		assertEquals("-1", rowId(get("/developer/0/update?data=" + enc("name='Renamed'"))));
		assertEquals(first, rowId(get("/developer/" + first + "/delete")));
		String rows = get("/developer/rows");
		// After the delete, only the second developer remains in the rows.
		assertFalse(rows.contains("<row id=\"" + first + "\">"));
		assertTrue(rows.contains("<row id=\"" + second + "\">"));
	}

	@Test
	public void dealdocRecordAndUpdateActOnThePathId() throws Exception {
		String first = rowId(post("/dealdoc/post", "<?xml version=\"1.0\"?><dealdoc><name>a</name></dealdoc>"));
		String second = rowId(post("/dealdoc/post", "<?xml version=\"1.0\"?><dealdoc><name>b</name></dealdoc>"));
		String record = get("/dealdoc/" + first + "/record");
		assertTrue(record.contains("<row id=\"" + first + "\">"));
		assertFalse(record.contains("<row id=\"" + second + "\">"));
		assertEquals(first, rowId(get("/dealdoc/" + first + "/update?data=" + enc("name='Renamed'"))));
		// Each dealdoc's summary shows its own name, so the first one's rename does not reach the
		// second.
		assertTrue(get("/dealdoc/" + first + "/summary").contains("<cell>Renamed</cell>"));
		assertTrue(get("/dealdoc/" + second + "/summary").contains("<cell>b</cell>"));
	}
}
