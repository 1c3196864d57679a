package com.welterio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** Each resource: a record posted as XML shows in its rows, its summary with charts and its filter, and is deleted where the resource deletes. */
@RunWith(Parameterized.class)
public class ResourceJobsTest extends ServiceTestBase {
	@Parameters(name = "{0}")
	public static Collection<Object[]> resources() {
		return Arrays.asList(new Object[][] { { "attrprivilege", true }, { "browserchart", false }, { "dealdoc", false },
				{ "developer", true }, { "launchscript", true }, { "member", true }, { "testscenerio", false },
				{ "timeentry", false }, { "weeksheet", false }, { "codeattribute", true }, { "attachment", true },
				{ "bugscenerio", false }, { "messagequeue", true }, { "mytasks", false }, { "sprintboard", false },
				{ "sprinttasks", false }, { "tasknote", true } });
	}

	private final String resource;
	private final boolean deletes;

	public ResourceJobsTest(String resource, boolean deletes) {
		this.resource = resource;
		this.deletes = deletes;
	}

	@Test
	public void postedRecordShowsInRowsSummaryAndFilter() throws Exception {
		String name = unique(resource);
		String posted = post("/" + resource + "/post", "<?xml version=\"1.0\"?><" + resource + "><name>" + name + "</name></" + resource + ">");
		String id = rowId(posted);
		assertNotNull(posted, id);
		assertTrue(get("/" + resource + "/rows").contains("<row id=\"" + id + "\">"));
		String summary = get("/" + resource + "/" + id + "/summary");
		assertTrue(summary, summary.contains("<userdata name=\"charts\">") && summary.contains(name));
		String filtered = get("/" + resource + "/filter?filters=" + enc("name='" + name + "'"));
		assertTrue(filtered, filtered.contains("<row id=\"" + id + "\">"));
		if (deletes) {
			assertEquals(id, rowId(get("/" + resource + "/" + id + "/delete")));
			assertFalse(get("/" + resource + "/rows").contains("<row id=\"" + id + "\">"));
		}
	}
}
