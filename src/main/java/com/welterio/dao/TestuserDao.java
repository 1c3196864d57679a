/*
 * Serves Testuser records for one request, following the same flow as the other DAO in this
 * package. The constructor verifies the token and loads the caller's group, paging, filters and
 * data into inherited state, and the public methods then read, update, delete, insert or filter
 * from that state. The column arrays are parallel by index and describe the grid, form and summary
 * layout handed to tu. Unlike the Teststeps version, filtering lets the admin group query without
 * the group restriction. setPostXml must run before postTestuserContainer.
 */
package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.TestuserImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class TestuserDao extends TestuserImpl {

	// initialize
	Map<String, Cookie> cookies;
	Map<String, String> userdata;

	// Component Table and menu array
	private String[] deletetabs = new String[] {"testuser," };
	private String[] childtabs = new String[] { "" };
	private String[] childtabnames = new String[] { "" };
	// setting XML Column names;
	private String[] maincol = new String[] { "objid", "", "", "", "name", "lastname", "loginname", "password",
			"verifypassword", "status", "usertype", "deptcode", "shortid", "email" };
	/**
	 * All five main arrays have fourteen entries per column and must change together. Entries 1 to
	 * 3 have empty column names with the captions TestUser, PrivilegeGroup and Company.
	 */
	private String[] maincolcaption = new String[] { "", "TestUser", "PrivilegeGroup", "Company", "Name", "Last Name",
			"Login Name", "Password", "Verify Password", "Status", "User Type", "Department", "Short Id", "Email" };
	private String[] mainsqldatatype = new String[] { DataType.VARCHAR, DataType.INTEGER, DataType.INTEGER,
			DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR,
			DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR,
			DataType.VARCHAR };
	/**
	 * Entries 7 and 8 render as password inputs, and entries 9 to 11 (status, usertype, deptcode)
	 * as combos.
	 */
	private String[] mainformfields = new String[] { "input", "input", "input", "input", "input", "input", "input",
			"password", "password", "combo", "combo", "combo", "input", "input" };
	private String[] maindatadomain = new String[] { "Int_t", "Int_t", "Int_t", "Int_t", "Name_t", "Name_t", "Name_t",
			"String20_t", "String20_t", "Status_t", "Type_t", "Code_t", "String20_t", "Email_t" };
	/**
	 * A single comma-joined string with fourteen positions, one per main column. Five filters come
	 * first: text, three selects and text. The nine empty positions after them leave those columns
	 * without a filter.
	 */
	private String[] maincolsearch = new String[] {
			"#text_filter,#select_filter,#select_filter,#select_filter,#text_filter,,,,,,,,," };

	// Summary Column
	private String[] summarycol = new String[] { "name" };
	private String[] summarycolcaption = new String[] { "Name" };
	private String[] summarysqldatatype = new String[] { DataType.VARCHAR };
	/**
	 * summarydatadomain pairs with summarycol by index.
	 */
	private String[] summarydatadomain = new String[] { "Name_t" };

	// Report Fields
	private String[] reportcol = new String[] { "objid", "name", "lastname", "loginname" };
	/**
	 * The four report arrays are parallel, with an empty caption and domain for objid.
	 */
	private String[] reportcolcaption = new String[] { "", "Name", "Last Name", "Login Name" };
	private String[] reportsqldatatype = new String[] { DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR,
			DataType.VARCHAR };
	private String[] reportdatadomain = new String[] { "", "Name_t", "Name_t", "Name_t" };

	// Search Fields
	private String[] searchcol = new String[] { "objid", "name" };
	/**
	 * The search arrays pair objid as integer and name as text by index.
	 */
	private String[] searchcolcaption = new String[] { "", "Name" };
	private String[] searchcoltype = new String[] { "integer", "text" };
	private String[] searchdatadomain = new String[] { "", "Name_t" };
	// setting XML Column for Property, code and Relation
	private String[] propTestuserlist = new String[] { "status", "usertype" };
	private String[] codeTestuserlist = new String[] { "deptcode" };
	/**
	 * Three empty relation entries, as many as the empty-named main columns.
	 */
	private String[] relationTestuserlist = new String[] { "", "", "" };

	/**
	 * The steps run in this order: object name, log flag, id or empty search data, then token
	 * check. All later settings happen only when verification returns a non-empty map; otherwise
	 * an AuthenticationException is thrown.
	 */
	public TestuserDao(UriInfo uriinfo, HttpHeaders headers) throws AuthenticationException {

		// Set Object
		setObject("Testuser");

		// enable LOG
		ACONST.GENERATE_LOG = !tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("generate_log"));

		// Set Default Filter
		if (!tu.isEmptyValue(uriinfo.getPathParameters().getFirst("id"))) {
			// With an id in the path, the record is addressed by parent objid; without one, the
			// search data starts empty.
			setParentobjid(uriinfo.getPathParameters().getFirst("id").replace("", ""));
		} else {
			setSearchdata("");
		}

		// For Authentication
		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("token"))) {
			setToken(uriinfo.getQueryParameters().getFirst("token"));
			// Without a token, userdata stays null and the else branch below throws.
			userdata = ServiceManager.verifyUserToken(getToken());
		}

		// set group user and define user and group user
		if (userdata != null && !userdata.isEmpty()) {

			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");

			// Set Pagination
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("pagesize"))) {
				// A non-numeric pagesize or page throws NumberFormatException from
				// Integer.parseInt.
				setPagesize(Integer.parseInt(uriinfo.getQueryParameters().getFirst("pagesize")));
			}

			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("page"))) {
				setPage(Integer.parseInt(uriinfo.getQueryParameters().getFirst("page")));
			}

			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"))) {
				setClientip(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"));
			}

			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("filters"))) {
				setFilters(uriinfo.getQueryParameters().getFirst("filters"));

				// Filters containing character 1, the field, operator and value separator, are
				// also used as search data.
				if (uriinfo.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))) {
					setSearchdata(uriinfo.getQueryParameters().getFirst("filters"));
				}

			}
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("relationfilter"))) {
				setRelationFilters(uriinfo.getQueryParameters().getFirst("relationfilter"));
			}

			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("data"))) {
				setData(uriinfo.getQueryParameters().getFirst("data"));
			}

			if (ACONST.GENERATE_LOG) {
				logger.info("getPathParameters=" + uriinfo.getPathParameters().values());
				logger.info("getQueryParameters=" + uriinfo.getQueryParameters().values());
				logger.info("User Data=" + userdata.toString());
			}

			// Get Cookies Data
			cookies = headers.getCookies();

			// For non-admin callers, non-empty search data gets char 2, groupuser, char 1, =, char
			// 1 and the group appended. The admin test here is case-sensitive.
			if (!tu.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup)) {
				setSearchdata(getSearchdata() + (char) 2 + "groupuser" + (char) 1 + "=" + (char) 1 + getGroupuser());
			}

		} else {
			throw new AuthenticationException("Authentication Failed for user=" + username + " Token ="+ getToken());
		}

	}// TestuserDao()

	// Get Post XML and Extract the actual xml and get the entity name
	public void setPostXml(String postxml) throws DaoException {
		if (tu.isEmptyValue(postxml)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		} else if (!postxml.contains("<?xml")) {
			throw new DaoException(
					"ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		} else {

			String[] xmldata = postxml.split("<\\?xml");
			String xmlcontent = "";

			for (String temp : xmldata) {

				// The last piece containing <testuser> in any letter case becomes main XML. With
				// no match, nothing is set and no error is raised.
				if (temp.toLowerCase().contains("<testuser>")) {
					// Removes further "<?" openers in the piece before the "<?xml" prefix is
					// restored.
					xmlcontent = temp.replace("<?", "");
					setMainxml("<?xml" + xmlcontent);

					if (ACONST.GENERATE_LOG)
						logger.info("Setting Main XML=" + getMainxml());
				}

			}

		}
	}// setPostXml

	// Handel Report
	public Rows getTestuserSummaryRows() {
		TemplateTable t = DogetPostSelect(summarycol, summarysqldatatype, TestuserFilter, false);
		ArrayList<String> chartcolumns = tu.getChartSelectColumns("Testuser");
		Rows rt = tu.getXMLSummaryRows(t, summarycolcaption);
		ArrayList<Userdata> udata = rt.getUserdata();

		// Adds the chart list, then per column c the entries c.chart and c.data, from elements 0
		// and 1 of the chart JSON list.
		udata.add(new Userdata("charts", chartcolumns)); // Send Chart List

		for (String column : chartcolumns) {
			ArrayList<String> chartjsonstring = tu.getChartPropertyJSON("Testuser", t, column);
			ArrayList<String> chart = new ArrayList<String>();
			chart.add(chartjsonstring.get(0));
			udata.add(new Userdata(column.concat(".chart"), chart));

			ArrayList<String> data = new ArrayList<String>();
			data.add(chartjsonstring.get(1));
			udata.add(new Userdata(column.concat(".data"), data));
		}

		rt.setUserdata(udata);

		return rt;
	}
	public Rows getTestuserRows() {
		TemplateTable t = DogetPostSelect(maincol, mainsqldatatype, TestuserFilter, false);
		return tu.getXMLRows(t, "Testuser", codeTestuserlist, propTestuserlist, relationTestuserlist,
				maincolcaption, maindatadomain, getGroupuser());
	}// getTestuserRows

	public Items getTestuserForm() {
		// The last flag is true here, unlike the rows select, and the result is built into form
		// items with field types and relation filters.
		TemplateTable t = DogetPostSelect(maincol, mainsqldatatype, TestuserFilter, true);
		return tu.getXMLForm(t, "Testuser", codeTestuserlist, propTestuserlist, relationTestuserlist,
				maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
	}// getTestuserForm

	public Rows getTestuserRowModified() {
		// Builds rows from the maindata already held, without querying.
		return tu.getXMLRows(maindata, "Testuser", codeTestuserlist, propTestuserlist, relationTestuserlist,
				maincolcaption, maindatadomain, getGroupuser());
	}

	public Rows getTestuserRowUpdated() {

		// The UpdateData values must fill the set placeholders in order, then objid and groupuser.
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String updatesql = "update table_Testuser set " + updatedata.getSet() + " where objid=? and groupuser=?";
		TemplateTable rs = tu.getResultSet(updatesql, updatedata.getValues());

		Rows r;
		// A positive row count reports the parent objid; otherwise "-1".
		if (rs.getRowCount() > 0)
			r = tu.getDeletedRows(getParentobjid());
		else
			r = tu.getDeletedRows("-1");

		return r;
	}

	public Rows getTestuserRowDeleted() {
		Rows r;
		// Passes childtabs, a single empty entry, not deletetabs.
		if (DogetPostDelete(childtabs)) {
			r = tu.getDeletedRows(getParentobjid());
		} else {
			r = tu.getDeletedRows("-1");
		}

		return r;
	}

	public void postTestuserContainer() throws DaoException {

		// Both an empty main XML and a failed insert throw the same DaoException.
		if (!tu.isEmptyValue(getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		} else {
			throw new DaoException(
					"ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",
					this.getClass().getName());
		}

	}// postTestuserContainer

	public Rows getTestuserByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		String filter = " groupuser='" + getGroupuser() + "'";

		// the admin group uses the given filters alone, other groups get them added to their own rows
		if (!tu.isEmptyValue(getFilters()) && !tu.isEmptyValue(admingroup) && !admingroup.equalsIgnoreCase(getGroupuser())) {
			// Non-admin caller with filters: group G and where a=? give "groupuser='G' and (a=?)".
			// Admin is matched ignoring case, unlike the constructor.
			filter = filter + " and (" + filterdata.getWhere()+")";
		} else if (!tu.isEmptyValue(admingroup) && admingroup.equalsIgnoreCase(getGroupuser())) {
			// For an admin caller the group clause is replaced entirely by FilterData's where
			// text, whether or not filters were given. A non-admin caller without filters keeps
			// only "groupuser='G'".
			filter = filterdata.getWhere();
		}

		String sql = "select * from table_Testuser where " + filter;
		// The FilterData values fill the where placeholders in both branches.
		TemplateTable rs = tu.getResultSet(sql, filterdata.getValues());

		return tu.getXMLFilterRows(rs, "Testuser", codeTestuserlist, propTestuserlist, relationTestuserlist, maincol,
				maincolcaption, maindatadomain, getGroupuser());
	}

}
