/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.event;

import java.util.Arrays;

import cms.service.app.ApplicationConstants;
import cms.service.template.TemplateTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Hooks for custom code around queries, inserts and deletes. The project has none, so each logs the event when GENERATE_LOG is on. */
public class EventListener {
	static Log logger = LogFactory.getLog(EventListener.class);

	private static void log(String event, Object... args) {
		if (ApplicationConstants.GENERATE_LOG) logger.info(event + " " + Arrays.deepToString(args));
	}

	public static void registerPreQueryParent(String object, String[] fields, String[] types) {
		log("PreQueryParent", object, fields);
	}

	public static void registerPostQueryParent(String object, String[] fields, String[] types) {
		log("PostQueryParent", object, fields);
	}

	public static void registerPreQueryChild(String object, String childObject, String field, String parentValue, String[] fields, String[] types) {
		log("PreQueryChild", object, childObject, parentValue);
	}

	public static void registerPostQueryChild(String object, String childObject, String field, String parentValue, String[] fields, String[] types) {
		log("PostQueryChild", object, childObject, parentValue);
	}

	public static void registerPreInsertEvent(String object, TemplateTable data) {
		log("PreInsert", object, data.getRowCount());
	}

	public static void registerPostInsertEvent(String object, TemplateTable data) {
		log("PostInsert", object, data.getRowCount());
	}

	public static void registerPreDeleteEvent(String object, String objid) {
		log("PreDelete", object, objid);
	}

	public static void registerPostDeleteEvent(String object, String objid) {
		log("PostDelete", object, objid);
	}
}
