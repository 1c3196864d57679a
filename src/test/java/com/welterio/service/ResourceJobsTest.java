package com.welterio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cms.service.app.ApplicationConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each resource: a record posted as XML shows in its rows, its summary with charts and its filter, not to other groups
 * (licence records aside), is updated, and is deleted where the resource deletes.
 */
@RunWith(Parameterized.class)
public class ResourceJobsTest extends ServiceTestBase {
	@Parameters(name = "{0}")
	public static Collection<Object[]> resources() {
		List<Object[]> resources = new ArrayList<Object[]>(Arrays.asList(new Object[][] { { "attrprivilege", true }, { "browserchart", false }, { "dealdoc", false },
				{ "developer", true }, { "launchscript", true }, { "member", true }, { "testscenerio", false },
				{ "timeentry", false }, { "weeksheet", false }, { "codeattribute", true }, { "attachment", true },
				{ "bugscenerio", false }, { "messagequeue", true }, { "mytasks", false }, { "sprintboard", false },
				{ "sprinttasks", false }, { "tasknote", true } }));
		for (String resource : ("epictestcount feature featuregroup featurelist featuremap featuretestcount producttestcount projecttestcount"
				+ " releasetestcount scenerio sceneriorun sceneriorunresult steprun testcount testmatrix testrunchart teststeps"
				+ " cloudimage cloudprovider cloudsetting createimage createscript customerimage jenkins jenkinsjob jobrun testuser"
				+ " varlaunch varprovision backlog board boarddata burndownchart mybug project projectboard projectprogress release"
				+ " sprint totaltime week accesskey bookcourse campaigngift coursefeedback customernote documents genericcode"
				+ " grouplicense leadnote modulelicense myprofile opportunitynote qualifygift subscription userlicense").split(" ")) {
			resources.add(new Object[] { resource, true });
		}
		return resources;
	}

	/** The parent that an object filter joins, so that the record shows. */
	private static final Map<String, String> PARENT = new HashMap<String, String>();
	static {
		PARENT.put("feature", "<feature2project>-1</feature2project>");
		PARENT.put("featuregroup", "<featuregroup2product>-1</featuregroup2product>");
		PARENT.put("testmatrix", "<testmatrix2product>-1</testmatrix2product>");
		PARENT.put("scenerio", "<scenerio2feature>-1</scenerio2feature>");
		PARENT.put("sceneriorun", "<sceneriorun2testenv>-1</sceneriorun2testenv>");
	}

	/** The parents above, in the tables that the joins name. */
	@BeforeClass
	public static void parents() throws Exception {
		sql("delete from table_product where objid = -1");
		sql("insert into table_product (objid, groupuser, name) values (-1, 'g1', 'P')");
		sql("delete from table_testenv where objid = -1");
		sql("insert into table_testenv (objid, groupuser, name) values (-1, 'g1', 'E')");
		sql("delete from table_project where objid = -1");
		sql("insert into table_project (objid, groupuser, name) values (-1, 'g1', 'PJ')");
		sql("delete from table_feature where objid = -1");
		sql("insert into table_feature (objid, groupuser, name, feature2project) values (-1, 'g1', 'F', -1)");
	}

	private final String resource;
	private final boolean deletes;

	public ResourceJobsTest(String resource, boolean deletes) {
		this.resource = resource;
		this.deletes = deletes;
	}

	@Test
	public void postedRecordShowsInRowsSummaryAndFilter() throws Exception {
		// a name holding "xml" is posted whole (licence records aside)
		String name = unique(resource) + (resource.endsWith("license") ? "" : ".xml");
		String posted = post("/" + resource + "/post", "<?xml version=\"1.0\"?><" + resource + "><name>" + name + "</name>"
				+ (PARENT.containsKey(resource) ? PARENT.get(resource) : "") + "</" + resource + ">");
		String id = rowId(posted);
		assertNotNull(posted, id);
		assertTrue(get("/" + resource + "/rows").contains("<row id=\"" + id + "\">"));
		// a request that asks for the log gets it, the requests after it without asking do not
		get("/" + resource + "/rows?generate_log=true");
		get("/" + resource + "/rows");
		assertFalse(ApplicationConstants.GENERATE_LOG);
		String summary = get("/" + resource + "/" + id + "/summary");
		assertTrue(summary, summary.contains("<userdata name=\"charts\">") && summary.contains(".chart\">") && summary.contains(name));
		String filtered = get("/" + resource + "/filter?filters=" + enc("name='" + name + "'"));
		assertTrue(filtered, filtered.contains("<row id=\"" + id + "\">"));
		if (!resource.endsWith("license")) {
			// a user of the group without an admin group finds it by the same filter
			assertTrue(get("/" + resource + "/filter?filters=" + enc("name='" + name + "'"), MEMBER).contains("<row id=\"" + id + "\">"));
			// a record that the table refuses is answered with the failure message, not as if it were saved
			assertTrue(post("/" + resource + "/post", "<?xml version=\"1.0\"?><" + resource + "><name>" + name + "</name><nosuchcolumn>x</nosuchcolumn></"
					+ resource + ">").contains("<userdata name=\"message\">ERROR: Post unsuccessful"));
			// a filter that is not a where clause of conditions is refused with the failure message
			assertTrue(get("/" + resource + "/filter?filters=" + enc("name='" + name)).contains("<userdata name=\"message\">Not a filter"));
			// other groups' users see none of it: one without an admin group searching, one filtering with an or
			assertFalse(get("/" + resource + "/rows?filters=" + enc("name\u0001=\u0001" + name), PLAIN).contains("<row id=\"" + id + "\">"));
			assertFalse(get("/" + resource + "/filter?filters=" + enc("name='" + name + "' or name='" + name + "'"), OTHER).contains("<row id=\"" + id + "\">"));
			// the user of a group whose name holds a quote updates that group's record
			sql("update table_" + resource + " set groupuser = 'O''Neil' where objid = ?", Integer.valueOf(id));
			assertEquals(id, rowId(get("/" + resource + "/" + id + "/update?data=" + enc("name='" + name + "'"), QUOTED)));
		}
		if (deletes) {
			assertEquals(id, rowId(get("/" + resource + "/" + id + "/delete")));
			assertFalse(get("/" + resource + "/rows").contains("<row id=\"" + id + "\">"));
		}
	}
}
