package com.welterio.service;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/**
 * Starts the program as web.xml joins it, on a free local port, over the database that
 * scripts/setup-db.sh made, and calls it over HTTP with the token of a user of group g1 or of another user.
 */
public abstract class ServiceTestBase {
	static final String TOKEN = "test-token";
	/** Users of group g1 and of group g2 without an admin group, of group g2 with one, and of a group whose name holds a quote. */
	static final String MEMBER = "member-token", PLAIN = "plain-token", OTHER = "other-token", QUOTED = "quoted-token";
	static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		if (base != null) return;
		sql("delete from table_token where token in (?, ?, ?, ?, ?)", TOKEN, MEMBER, PLAIN, OTHER, QUOTED);
		sql("insert into table_token (token, username, groupuser, admingroup) values (?, 'tester', 'g1', 'admin'), (?, 'member', 'g1', null),"
				+ " (?, 'plain', 'g2', null), (?, 'other', 'g2', 'admin'), (?, 'quoted', 'O''Neil', 'admin')", TOKEN, MEMBER, PLAIN, OTHER, QUOTED);
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		app.setParentLoaderPriority(true);
		Server server = new Server(0);
		server.setHandler(app);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	static void sql(String sql, Object... values) throws Exception {
		Properties p = new Properties();
		try (InputStream in = ServiceTestBase.class.getResourceAsStream("/cms.properties")) {
			p.load(in);
		}
		try (Connection c = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.user"), p.getProperty("jdbc.password"));
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			ps.execute();
		}
	}

	/** GET of path (query already given, or none) with the test token. */
	static String get(String path) throws Exception {
		return get(path, TOKEN);
	}

	static String get(String path, String token) throws Exception {
		return call(path, null, null, token);
	}

	static String post(String path, String xml) throws Exception {
		return call(path, "application/x-www-form-urlencoded", "body=" + URLEncoder.encode(xml, "UTF-8"), TOKEN);
	}

	static String formdata(String path, String xml) throws Exception {
		return call(path, "multipart/form-data; boundary=XB", "--XB\r\nContent-Disposition: form-data; name=\"body\"\r\n\r\n" + xml + "\r\n--XB--\r\n", TOKEN);
	}

	private static String call(String path, String type, String body, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path + (path.contains("?") ? "&" : "?") + "token=" + token).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		if (c.getResponseCode() == 204) return "";
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The id of the first row of a grid answer. */
	static String rowId(String xml) {
		Matcher m = Pattern.compile("<row id=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	static String unique(String prefix) {
		return prefix + System.nanoTime();
	}
}
