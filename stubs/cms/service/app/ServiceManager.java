/* Small working replacement of the outside cms.service framework, which cannot be had: only the members this project calls. */
package cms.service.app;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the sign-in service: a token is known when table_token holds it, with the user's
 * name, group and admin group.
 */
public class ServiceManager {
	static Log logger = LogFactory.getLog(ServiceManager.class);

	/** The user of the token (keys username, groupuser, admingroup), or an empty map for an unknown token. */
	public static Map<String, String> verifyUserToken(String token) {
		Map<String, String> user = new HashMap<String, String>();
		Properties settings = new Properties();
		try (InputStream in = ServiceManager.class.getResourceAsStream("/cms.properties")) {
			settings.load(in);
			Class.forName("org.postgresql.Driver");
			try (Connection c = DriverManager.getConnection(settings.getProperty("jdbc.url"), settings.getProperty("jdbc.user"), settings.getProperty("jdbc.password"));
					PreparedStatement ps = c.prepareStatement("select username, groupuser, admingroup from table_token where token = ?")) {
				ps.setString(1, token);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) for (String key : new String[] { "username", "groupuser", "admingroup" }) user.put(key, rs.getString(key));
			}
		} catch (Exception e) {
			logger.error("Token not verified: " + e.getMessage());
		}
		return user;
	}
}
