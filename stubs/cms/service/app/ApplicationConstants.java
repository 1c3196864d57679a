/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.app;

public class ApplicationConstants {
	public static boolean GENERATE_LOG = false;
	public static final int ACTION_INSERT = 1, ACTION_DELETE = 2, RULE_BEFORE = 2, RULE_AFTER = 1,
			CHANGE___TYPE_INSERT = 1, CHANGE___TYPE_DELETE = 2, STATE_ON_START = 2, STATE_ON_COMPLETE = 1;
}
