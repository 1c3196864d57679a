/*
 * Serves "Boarddata" records over a JAX-RS request by turning the request into query state and
 * running selects, updates, deletes and inserts through inherited helpers and the tu utility. The
 * constructor reads path and query parameters, verifies the token and copies the caller's group
 * identity into inherited fields; it throws AuthenticationException when no user data comes back,
 * so every other method runs only for a verified caller. The column arrays decide which fields the
 * list, form, summary and filter results carry. setPostXml must run before postBoarddataContainer,
 * which inserts the main XML that setPostXml stores.
 */
package com.welterio.dao;

import cms.service.app.ApplicationConstants;
import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import com.welterio.bean.BoarddataImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class BoarddataDao extends BoarddataImpl {

	Map<String, Cookie> cookies;
	Map<String, String> userdata;
	// Static Column Selection
	private String[] deletetabs = new String[] { "" };
	private String[] childtabs = new String[] { "" };
	private String[] childtabnames = new String[] { "" };
	/**
	 * The main arrays are index-aligned, 15 entries each: position i of the caption, SQL type,
	 * form field and data domain arrays describes maincol[i]; for example index 5 is startdate, a
	 * DATE shown as a calendar field.
	 */
	private String[] maincol = new String[] { "objid", "", "name", "sprintname", "boardname", "startdate", "enddate",
			"sceneriocount", "testcount", "executed", "passed", "fail", "skipped", "pending", "defect" };
	private String[] maincolcaption = new String[] { "", "Board", "Name", "Sprint", "Board", "Start Date", "End Date",
			"Scenerio Count", "Test Count", "Executed", "Passed", "Failed", "Skipped", "Pending", "Defect" };
	private String[] mainsqldatatype = new String[] { DataType.VARCHAR, DataType.INTEGER, DataType.VARCHAR,
			DataType.VARCHAR, DataType.VARCHAR, DataType.DATE, DataType.DATE, DataType.VARCHAR, DataType.INTEGER,
			DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER };
	private String[] mainformfields = new String[] { "input", "input", "input", "input", "input", "calendar",
			"calendar", "input", "input", "input", "input", "input", "input", "input", "input" };
	private String[] maindatadomain = new String[] { "Int_t", "Int_t", "Name_t", "Name_t", "Name_t", "Date_t", "Date_t",
			"Name_t", "Int_t", "Int_t", "Int_t", "Int_t", "Int_t", "Int_t", "Int_t" };
	/**
	 * One string rather than one entry per column: its 15 comma-separated filter tokens line up
	 * with maincol, and the second one is a select filter.
	 */
	private String[] maincolsearch = new String[] { "#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter" };

	private String[] summarycol = new String[] { "name" };
	private String[] summarycolcaption = new String[] { "Name" };
	private String[] summarysqldatatype = new String[] { DataType.VARCHAR };
	private String[] summarydatadomain = new String[] { "Name_t" };

	/**
	 * Holds the same fields as maincol in a different order, minus the empty second column, so the
	 * report arrays have 14 aligned entries.
	 */
	private String[] reportcol = new String[] { "objid", "executed", "testcount", "fail", "passed", "defect",
			"pending", "skipped", "sceneriocount", "boardname", "sprintname", "name", "enddate", "startdate" };
	private String[] reportcolcaption = new String[] { "", "Executed", "Test Count", "Failed", "Passed", "Defect",
			"Pending", "Skipped", "Scenerio Count", "Board", "Sprint", "Name", "End Date", "Start Date" };
	private String[] reportsqldatatype = new String[] { DataType.VARCHAR, DataType.INTEGER, DataType.INTEGER,
			DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.VARCHAR,
			DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.DATE, DataType.DATE };
	private String[] reportdatadomain = new String[] { "", "Int_t", "Int_t", "Int_t", "Int_t", "Int_t", "Int_t",
			"Int_t", "Name_t", "Name_t", "Name_t", "Name_t", "Date_t", "Date_t" };

	private String[] searchcol = new String[] { "objid", "executed", "testcount", "fail", "passed", "defect", "pending",
			"skipped", "sceneriocount", "boardname", "sprintname", "name", "enddate", "startdate" };
	private String[] searchcolcaption = new String[] { "", "Executed", "Test Count", "Failed", "Passed", "Defect",
			"Pending", "Skipped", "Scenerio Count", "Board", "Sprint", "Name", "End Date", "Start Date" };
	private String[] searchcoltype = new String[] { "integer", "text", "integer", "integer", "integer", "integer",
			"integer", "integer", "text", "text", "text", "text", "date", "date" };

	private String[] searchdatadomain = new String[] { "", "Int_t", "Int_t", "Int_t", "Int_t", "Int_t", "Int_t", "Int_t",
			"Name_t", "Name_t", "Name_t", "Name_t", "Date_t", "Date_t" };

	/**
	 * Passed to every tu row and form builder below: the code and property lists are empty, and
	 * the relation list holds one empty string.
	 */
	private String[] propBoarddatalist = new String[] {};
	private String[] codeBoarddatalist = new String[] {};
	private String[] relationBoarddatalist = new String[] { "" };

	public BoarddataDao(UriInfo uriInfo,HttpHeaders headers)throws AuthenticationException {
		setObject("Boarddata");

		// Any non-empty generate_log value turns logging on, including a value such as "false".
		ACONST.GENERATE_LOG = !TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
		
		// With an id the request targets one record; without it, search data starts empty, so the
		// group condition below is never appended.
		if (!TemplateUtility.isEmptyValue(uriInfo.getPathParameters().getFirst("id"))) {
			setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("", ""));
		} else {
			setSearchdata("");
		}

		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("token"))) {
			setToken(uriInfo.getQueryParameters().getFirst("token"));
			// Without a token userdata stays null, and the check below then throws
			// AuthenticationException.
			userdata = ServiceManager.verifyUserToken(getToken());
		}
		
		if(userdata!=null && !userdata.isEmpty()){
		
		groupuser = userdata.get("groupuser");
		username = userdata.get("username");
		admingroup = userdata.get("admingroup");

		// Integer.parseInt throws NumberFormatException for a non-numeric pagesize or page value.
		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize"))) {
			setPagesize(Integer.parseInt(uriInfo.getQueryParameters().getFirst("pagesize")));
		}

		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("page"))) {
			setPage(Integer.parseInt(uriInfo.getQueryParameters().getFirst("page")));
		}
		// The client IP is read from a query parameter of this name, not from the request header.
		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"))) {
			setClientip(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"));
		}
		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters"))) {
			setFilters(uriInfo.getQueryParameters().getFirst("filters"));
			if (uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))) {
				setSearchdata(uriInfo.getQueryParameters().getFirst("filters"));
			}
		}
		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter"))) {
			setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
		}

		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("data"))) {
			setData(uriInfo.getQueryParameters().getFirst("data"));
		}

		if (ACONST.GENERATE_LOG) {

			logger.info("getPathParameters=" + uriInfo.getPathParameters().values());
			logger.info("getQueryParameters=" + uriInfo.getQueryParameters().values());
			logger.info("User Data=" + userdata.toString());
		}
		// to get cookie data
		cookies = headers.getCookies();
		
		if (!TemplateUtility.isEmptyValue(getSearchdata())) {

			if (!groupuser.equals(admingroup)) {
				setSearchdata(
						getSearchdata() + (char) 2 + "groupuser" + (char) 1 + "=" + (char) 1 + getGroupuser());
			}
		}

		}else{
			// Reached when there was no token or the token check returned null or an empty map.
			throw new AuthenticationException("Authentication Failed for user=" + username + " Token ="
					+ getToken());
		}
	}

	public void setPostXml(String xmlentties) throws DaoException {
		String xmlelement = "";
		if (TemplateUtility.isEmptyValue(xmlentties)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		}

		if (!xmlentties.contains("<?xml")) {
			throw new DaoException(
					"ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}

		// Splitting on each XML declaration yields one piece per entity; the text before the first
		// declaration is also a piece and is ignored unless it contains the tag.
		String[] parray = xmlentties.split("<\\?xml");
		for (String element : parray) {
			xmlelement = "";
			// The tag match is case-insensitive, and each matching piece overwrites the main XML,
			// so the last boarddata entity wins.
			if (element.toLowerCase().contains("<boarddata>")) {
				// Strips any leftover "<?" inside the piece, then the declaration removed by the
				// split is restored as a prefix.
				xmlelement = element.replace("<?", "");
				setMainxml("<?xml" + xmlelement);

				if (ACONST.GENERATE_LOG) {
					logger.info("Setting Main XML=" + getMainxml());
				}

			}
		}
	}

	/**
	 * Runs the summary select once and reuses that table both for the summary rows and for each
	 * chart's JSON.
	 */
	public Rows getBoarddataSummaryRows() {

		TemplateTable table = DogetPostSelect(summarycol, summarysqldatatype, BoarddataFilter);

		// add Chart JSON
		ArrayList<String> charts = tu.getChartSelectColumns("Boarddata");
		Rows rows = tu.getXMLSummaryRows(table, summarycolcaption);

		// add charts json data in userdata
		ArrayList<Userdata> userdata = rows.getUserdata();
		userdata.add(new Userdata("charts", charts));

		for (String element : charts) {
			// Element 0 of the result is the chart definition and element 1 its data, stored under
			// "<chart>.chart" and "<chart>.data"; for a chart named status the keys are
			// "status.chart" and "status.data".
			ArrayList<String> chartdata = tu.getChartPropertyJSON("Boarddata", table, element);
			ArrayList<String> chartjson = new ArrayList<String>();
			chartjson.add(chartdata.get(0));
			userdata.add(new Userdata(element + ".chart", chartjson));
			ArrayList<String> jsondata = new ArrayList<String>();
			jsondata.add(chartdata.get(1));
			userdata.add(new Userdata(element + ".data", jsondata));
		}
		rows.setUserdata(userdata);

		return rows;
	}

	public Rows getBoarddataRows() {
		TemplateTable table = DogetPostSelect(maincol, mainsqldatatype, BoarddataFilter);
		return tu.getXMLRows(table, "Boarddata", codeBoarddatalist, propBoarddatalist, relationBoarddatalist,
				maincolcaption, maindatadomain,getGroupuser());
	}

	public Items getBoarddataForm() {
		// Runs the same select as getBoarddataRows but builds form items, adding form field types
		// and the relation filters.
		TemplateTable table = DogetPostSelect(maincol, mainsqldatatype, BoarddataFilter);
		return tu.getXMLForm(table, "Boarddata", codeBoarddatalist, propBoarddatalist, relationBoarddatalist,
				maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
	}

	public Rows getBoarddataRowModified() {
		// Builds rows from maindata already held by the object instead of running a new select.
		return tu.getXMLRows(maindata, "Boarddata", codeBoarddatalist, propBoarddatalist, relationBoarddatalist,
				maincolcaption, maindatadomain,getGroupuser());
	}

	public Rows getBoarddataRowUpdated() {
		Rows rows;
		// The set clause and its bound values come from the request's data parameter, the parent
		// objid and the caller's group, filling both placeholders in the where clause.
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String query = "update table_Boarddata set " + updatedata.getSet() + " where objid=? and groupuser=?";
		TemplateTable table = tu.getResultSet(query, updatedata.getValues());
		// A row count above zero counts as success; the deleted-rows response then carries the
		// objid, and "-1" signals that nothing matched.
		if (table.getRowCount() > 0) {
			rows = tu.getDeletedRows(getParentobjid());
		} else {
			rows = tu.getDeletedRows("-1");
		}
		return rows;
	}

	public Rows getBoarddataRowDeleted() {
		Rows rows;
		// The delete helper is given childtabs, which holds one empty name; success returns the
		// objid and failure "-1", as in the update.
		if (DogetPostDelete(childtabs)) {
			rows = tu.getDeletedRows(getParentobjid());
		} else {
			rows = tu.getDeletedRows("-1");
		}
		return rows;
	}

	public void postBoarddataContainer() throws DaoException {
		// The same error covers both cases: no main XML stored, or an insert that returned false.
		if (!TemplateUtility.isEmptyValue(getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
		} else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
		}

	}

	public Rows getBoarddataByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		// The caller's group is always the first condition, whether or not filters are given.
		String qry = " groupuser='" + getGroupuser() + "'";
		if (!TemplateUtility.isEmptyValue(getFilters())) {
			// The filter clause is wrapped in parentheses so an "or" inside it stays under the
			// group condition, e.g. "groupuser='g' and (a=? or b=?)".
			qry = qry + " and (" + filterdata.getWhere()+")";
		}

		String query = "select * from table_Boarddata where " + qry;

		TemplateTable table = tu.getResultSet(query, filterdata.getValues());

		return tu.getXMLFilterRows(table, "Boarddata", codeBoarddatalist, propBoarddatalist, relationBoarddatalist,
				maincol, maincolcaption, maindatadomain,getGroupuser());
	}

}
