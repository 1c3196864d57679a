/*
 * Checks that a parent record posted together with its child records lists those children under
 * /{parent}/{id}/{child}, and never another parent's children. Each test posts one body made of
 * the parent document followed by one document per child list. It takes the parent id from the
 * answer and then compares cells in the lists fetched afterwards. A product with objid -2 in group
 * g1 is created once for the class so the children have a product to reference.
 */
package com.welterio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Records posted with their children in one body, each child list under its own parent only. */
public class ChildListsTest extends ServiceTestBase {
	private static final String XML = "<?xml version=\"1.0\"?>";

	/**
	 * Deleting first lets a rerun on the same database start from a single product row -2 rather
	 * than clash with a leftover one.
	 */
	@BeforeClass
	public static void product() throws Exception {
		sql("delete from table_product where objid = -2");
		sql("insert into table_product (objid, groupuser, name) values (-2, 'g1', 'P2')");
	}

	/** Children of the given tag, each with its name and the fields given. */
	private static String children(String tag, String fields, String... names) {
		// For example, children("featuremap", "", "fm1", "fm2") gives <?xml
		// version="1.0"?><featuremaps><featuremap><name>fm1</name></featuremap><featuremap><name>fm2</name></featuremap></featuremaps>.
		// The fields text is repeated after every name.
		StringBuilder xml = new StringBuilder(XML + "<" + tag + "s>");
		for (String name : names) xml.append("<" + tag + "><name>" + name + "</name>" + fields + "</" + tag + ">");
		return xml.append("</" + tag + "s>").toString();
	}

	private static String parent(String resource, String fields, String... childBodies) throws Exception {
		// The parent document comes first, followed by each child document with its own XML
		// declaration. The row id read from the answer is used as the parent's id.
		StringBuilder body = new StringBuilder(XML + "<" + resource + "><name>" + unique(resource) + "</name>" + fields + "</" + resource + ">");
		for (String child : childBodies) body.append(child);
		return rowId(post("/" + resource + "/post", body.toString()));
	}

	private static void assertListed(String list, String... names) {
		// Matches whole cells, so a name fm1 does not falsely match a cell holding fm10.
		for (String name : names) assertTrue(list, list.contains("<cell>" + name + "</cell>"));
	}

	@Test
	public void featuregroupListsItsFeaturemaps() throws Exception {
		String product = "<featuregroup2product>-2</featuregroup2product>";
		String first = parent("featuregroup", product, children("featuremap", "", "fm1", "fm2"));
		String second = parent("featuregroup", product, children("featuremap", "", "fm3"));
		String list = get("/featuregroup/" + first + "/featuremap");
		assertListed(list, "fm1", "fm2");
		assertFalse(list.contains("fm3"));
		assertListed(get("/featuregroup/" + second + "/featuremap"), "fm3");
		// The children must not appear among the top-level featuregroup rows.
		assertFalse(get("/featuregroup/rows").contains("fm1"));
	}

	@Test
	public void testmatrixListsItsGroupRunsAndMatrixMaps() throws Exception {
		String product = "<grouprun2product>-2</grouprun2product>";
		String first = parent("testmatrix", "<testmatrix2product>-2</testmatrix2product>", children("grouprun", product, "gr1"), children("matrixmap", "", "mm1"));
		String second = parent("testmatrix", "<testmatrix2product>-2</testmatrix2product>", children("grouprun", product, "gr2"));
		String groupruns = get("/testmatrix/" + first + "/grouprun");
		assertListed(groupruns, "gr1");
		assertFalse(groupruns.contains("gr2") || groupruns.contains("mm1"));
		assertListed(get("/testmatrix/" + first + "/matrixmap"), "mm1");
		assertListed(get("/testmatrix/" + second + "/grouprun"), "gr2");
		assertFalse(get("/testmatrix/" + second + "/matrixmap").contains("mm1"));
	}

	@Test
	public void jenkinsListsItsTestmatrices() throws Exception {
		String product = "<testmatrix2product>-2</testmatrix2product>";
		String first = parent("jenkins", "", children("testmatrix", product, "tm1", "tm2"));
		String second = parent("jenkins", "", children("testmatrix", product, "tm3"));
		String list = get("/jenkins/" + first + "/testmatrix");
		assertListed(list, "tm1", "tm2");
		assertFalse(list.contains("tm3"));
		assertListed(get("/jenkins/" + second + "/testmatrix"), "tm3");
	}

	@Test
	public void releaseListsItsTestrunsAndDeletesThem() throws Exception {
		String product = "<testrun2product>-2</testrun2product>";
		String first = parent("release", "", children("testrun", product, "tr1", "tr2"));
		String second = parent("release", "", children("testrun", product, "tr3"));
		assertListed(get("/release/" + first + "/testrun"), "tr1", "tr2");
		assertFalse(get("/release/" + second + "/testrun").contains("tr1"));
		// Deleting the first release answers its id. Afterwards tr1 is gone from its list while
		// the second release still lists tr3.
		assertEquals(first, rowId(get("/release/" + first + "/delete")));
		assertFalse(get("/release/" + first + "/testrun").contains("tr1"));
		assertListed(get("/release/" + second + "/testrun"), "tr3");
	}

	@Test
	public void postedGenericCodeIsAnOptionOfItsCodeColumn() throws Exception {
		String code = unique("c");
		post("/genericcode/post", XML + "<genericcode><name>" + code + "</name><attributename>skillcode</attributename><codevalue>" + code + "</codevalue></genericcode>");
		// A genericcode with attributename skillcode shows up as an option in developer's rows
		// straight after the post.
		assertTrue(get("/developer/rows").contains("<option value=\"" + code + "\">" + code + "</option>"));
	}

	@Test
	public void resourcesLoggingTheirQueryAnswerTheirRows() throws Exception {
		for (String resource : new String[] { "jenkins", "createimage", "coursefeedback" }) {
			// Asking for the log must not change the answer, so each resource still returns a rows
			// document with a head.
			String rows = get("/" + resource + "/rows?generate_log=true");
			assertTrue(resource + ": " + rows, rows.contains("<rows><head>"));
		}
	}
}
