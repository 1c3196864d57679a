/*
 * Serves Teststeps records for one request: the constructor reads the path and query parameters,
 * verifies the token, and loads the caller's group, paging, filters and data into inherited state.
 * Each public method then works from that state. Reads go through DogetPostSelect with the summary
 * or main column arrays and are turned into rows, form items or chart data by tu. Update, delete,
 * insert and filter methods act on the caller's group. setPostXml must run before
 * postTeststepsContainer, which throws when no main XML was stored.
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

import com.welterio.bean.TeststepsImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class TeststepsDao extends TeststepsImpl {

	// initialize
	Map<String, Cookie> cookies;
	Map<String, String> userdata;

	// Component Table and menu array
	private String[] childtabs = new String[] { "" };

	// setting XML Column names;
	private String[] maincol = new String[] { "objid", "", "name", "stepdetail", "exampledata", "expectedresult",
			"externid" };
	/**
	 * The main arrays are parallel: entry i of maincol, maincolcaption, mainsqldatatype,
	 * mainformfields and maindatadomain describe the same column, so all five must keep seven
	 * entries in the same order. Entry 1 has an empty column name and the caption Scenerio.
	 */
	private String[] maincolcaption = new String[] { "", "Scenerio", "Step Name", "Steps", "Example Data",
			"Expected Results", "External Id" };
	private String[] mainsqldatatype = new String[] { DataType.VARCHAR, DataType.INTEGER, DataType.VARCHAR,
			DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR };
	private String[] mainformfields = new String[] { "input", "input", "input", "input", "input", "input", "input" };
	private String[] maindatadomain = new String[] { "Int_t", "Int_t", "String500_t", "String4000_t", "String4000_t",
			"String4000_t", "String30_t" };
	// Summary Column
	private String[] summarycol = new String[] { "name" };
	/**
	 * summarycolcaption and summarysqldatatype pair with summarycol by index.
	 */
	private String[] summarycolcaption = new String[] { "Name" };
	private String[] summarysqldatatype = new String[] { DataType.VARCHAR };

	// setting XML Column for Property, code and Relation
	private String[] propTeststepslist = new String[] {};
	private String[] codeTeststepslist = new String[] {};
	/**
	 * No code or property columns are passed, and there is a single empty relation entry.
	 */
	private String[] relationTeststepslist = new String[] { "" };

	/**
	 * The constructor runs in order: object name, then log flag, then the id or empty search data,
	 * then the token check. Any non-empty generate_log value turns logging on, and an absent one
	 * turns it off. Everything after the check runs only when verification returns a non-empty
	 * map.
	 */
	public TeststepsDao(UriInfo uriinfo, HttpHeaders headers) throws AuthenticationException {

		// Set Object
		setObject("Teststeps");

		// enable LOG
		ACONST.GENERATE_LOG = !tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("generate_log"));

		// Set Default Filter
		if (!tu.isEmptyValue(uriinfo.getPathParameters().getFirst("id"))) {
			// With an id in the path the record is addressed by parent objid and the search data
			// is left untouched. Without an id the search data is set to the empty string.
			setParentobjid(uriinfo.getPathParameters().getFirst("id").replace("", ""));
		} else {
			setSearchdata("");
		}

		// For Authentication
		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("token"))) {
			// Without a token, userdata stays null and the constructor ends in the
			// AuthenticationException below.
			setToken(uriinfo.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(getToken());
		}

		// set group user and define user and group user
		if (userdata != null && !userdata.isEmpty()) {

			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");

			// Set Pagination
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("pagesize"))) {
				// A non-numeric pagesize or page makes Integer.parseInt throw
				// NumberFormatException out of the constructor.
				setPagesize(Integer.parseInt(uriinfo.getQueryParameters().getFirst("pagesize")));
			}

			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("page"))) {
				setPage(Integer.parseInt(uriinfo.getQueryParameters().getFirst("page")));
			}

			// The client IP is taken from a query parameter of this name, not from the request
			// header.
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"))) {
				setClientip(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"));
			}

			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("filters"))) {
				setFilters(uriinfo.getQueryParameters().getFirst("filters"));

				// The raw filter string also becomes search data only if it contains character 1,
				// the separator used between field, operator and value in the clause built below.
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

			// Non-admin callers with non-empty search data get a group clause joined by character
			// 2. For example, search data s and group G become s, char 2, groupuser, char 1, =,
			// char 1, G. This comparison is case-sensitive.
			if (!tu.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup)) {
				setSearchdata(getSearchdata() + (char) 2 + "groupuser" + (char) 1 + "=" + (char) 1 + getGroupuser());
			}

		} else {
			// Reached when the token is absent or verification returned null or an empty map.
			throw new AuthenticationException("Authentication Failed for user=" + username + " Token ="+ getToken());
		}

	}// TeststepsDao()

	// Get Post XML and Extract the actual xml and get the entity name
	public void setPostXml(String postxml) throws DaoException {
		if (tu.isEmptyValue(postxml)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		} else if (!postxml.contains("<?xml")) {
			throw new DaoException(
					"ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		} else {

			// Splitting on the XML declaration gives one piece per entity. For example, "<?xml
			// a?><teststeps/>" yields an empty piece and " a?><teststeps/>".
			String[] xmldata = postxml.split("<\\?xml");
			String xmlcontent = "";

			for (String temp : xmldata) {

				// Each matching piece overwrites main XML, so the last piece containing
				// <teststeps> in any letter case wins. If none matches, main XML is left unset and
				// no error is raised.
				if (temp.toLowerCase().contains("<teststeps>")) {
					// Strips any further "<?" openers from the piece before the "<?xml" prefix is
					// put back in front.
					xmlcontent = temp.replace("<?", "");
					setMainxml("<?xml" + xmlcontent);

					if (ACONST.GENERATE_LOG)
						logger.info("Setting Main XML=" + getMainxml());
				}

			}

		}
	}// setPostXml

	// Handel Report
	public Rows getTeststepsSummaryRows() {
		// Only the name column is selected for the summary.
		TemplateTable t = DogetPostSelect(summarycol, summarysqldatatype, TeststepsFilter, false);
		ArrayList<String> chartcolumns = tu.getChartSelectColumns("Teststeps");
		Rows rt = tu.getXMLSummaryRows(t, summarycolcaption);
		ArrayList<Userdata> udata = rt.getUserdata();

		// Userdata gets a charts entry listing the chart columns, then a pair per column. For
		// column c these are c.chart, holding element 0 of the chart JSON list, and c.data,
		// holding element 1. The list must have at least two entries.
		udata.add(new Userdata("charts", chartcolumns)); // Send Chart List

		for (String column : chartcolumns) {
			ArrayList<String> chartjsonstring = tu.getChartPropertyJSON("Teststeps", t, column);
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

	public Rows getTeststepsRows() {
		TemplateTable t = DogetPostSelect(maincol, mainsqldatatype, TeststepsFilter, false);
		return tu.getXMLRows(t, "Teststeps", codeTeststepslist, propTeststepslist, relationTeststepslist,
				maincolcaption, maindatadomain, getGroupuser());
	}// getTeststepsRows

	public Items getTeststepsForm() {
		// Same select as the rows method, but with the last flag true, and shaped into form items
		// using the form field types and relation filters.
		TemplateTable t = DogetPostSelect(maincol, mainsqldatatype, TeststepsFilter, true);
		return tu.getXMLForm(t, "Teststeps", codeTeststepslist, propTeststepslist, relationTeststepslist,
				maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
	}// getTeststepsForm

	public Rows getTeststepsRowModified() {
		// Builds rows from maindata already held by the object, with no new select.
		return tu.getXMLRows(maindata, "Teststeps", codeTeststepslist, propTeststepslist, relationTeststepslist,
				maincolcaption, maindatadomain, getGroupuser());
	}

	public Rows getTeststepsRowUpdated() {

		// The values from UpdateData must fill the set-clause placeholders in order, followed by
		// the objid and groupuser placeholders of the where clause.
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String updatesql = "update table_Teststeps set " + updatedata.getSet() + " where objid=? and groupuser=?";
		TemplateTable rs = tu.getResultSet(updatesql, updatedata.getValues());

		Rows r;
		// A positive row count reports the parent objid as affected. Otherwise "-1" tells the
		// client nothing changed.
		if (rs.getRowCount() > 0)
			r = tu.getDeletedRows(getParentobjid());
		else
			r = tu.getDeletedRows("-1");

		return r;
	}

	public Rows getTeststepsRowDeleted() {
		Rows r;
		// Delete follows the same convention: the parent objid on success, "-1" on failure.
		if (DogetPostDelete(childtabs)) {
			r = tu.getDeletedRows(getParentobjid());
		} else {
			r = tu.getDeletedRows("-1");
		}

		return r;
	}

	public void postTeststepsContainer() throws DaoException {

		// Both an empty main XML and a failed insert throw the same DaoException.
		if (!tu.isEmptyValue(getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		} else {
			throw new DaoException(
					"ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",
					this.getClass().getName());
		}

	}// postTeststepsContainer

	public Rows getTeststepsByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		// Every filter query is limited to the caller's group. Given filters are added in
		// parentheses, so group G and where a=? give "groupuser='G' and (a=?)", with the
		// FilterData values filling the placeholders.
		String filter = " groupuser='" + getGroupuser() + "'";

		if (!tu.isEmptyValue(getFilters())) {
			filter = filter + " and (" + filterdata.getWhere()+")";
		}

		String sql = "select * from table_Teststeps where " + filter;
		TemplateTable rs = tu.getResultSet(sql, filterdata.getValues());

		return tu.getXMLFilterRows(rs, "Teststeps", codeTeststepslist, propTeststepslist, relationTeststepslist, maincol,
				maincolcaption, maindatadomain, getGroupuser());
	}

}
