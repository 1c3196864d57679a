/*
 * Serves the Sprint entity for one request: the constructor reads the JAX-RS path and query
 * parameters, checks the token and fills inherited state such as parent id, paging, filters, data
 * and group user. The other methods read that state. The select methods pass the column arrays to
 * inherited select helpers and TemplateUtility converters to build dhtmlx rows or forms.
 * setPostXml keeps the sprint document from a request body so that postSprintContainer can insert
 * it. The update, delete and filter methods work on table_Sprint rows of the caller's group user,
 * so the constructor has to succeed before any of them is called.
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

import com.welterio.bean.SprintImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class SprintDao extends SprintImpl {
	
	Map<String, Cookie> cookies;
	
	Map<String, String> userdata;
	
	/**
	 * Passed to DogetPostDelete when a sprint row is deleted.
	 */
	private String[] childtabs = {""};
	
	/**
	 * Index i of maincol, maincolcaption, mainsqldatatype, mainformfields and maindatadomain
	 * describes one column, so all five must keep the same length of seven and the same order. For
	 * example, index 3 is startdate, captioned "Start Date", typed DATE, edited with a calendar
	 * and in domain Date_t, and index 1 has an empty column name captioned ProjectBoard.
	 */
	private String[] maincol = { "objid", "", "name",
			"startdate", "enddate", "capacity", "sprintindex"};
	
	private String[] maincolcaption = { "", "ProjectBoard", "Title", "Start Date",
			"End Date", "Capacity (Hr)", "Index No"};
	
	private String[] mainsqldatatype = { DataType.VARCHAR, DataType.INTEGER,
			DataType.VARCHAR, DataType.DATE, DataType.DATE, DataType.INTEGER,
			DataType.INTEGER};	
	
	private String[] mainformfields = { "input", "input", "input", "calendar",
			"calendar", "input", "input"};

	private String[] maindatadomain = { "Int_t", "Int_t", "String100_t",
			"Date_t", "Date_t", "Number_t", "Number_t"};
	
	/**
	 * Parallel one-column arrays used only by the summary select and its captions.
	 */
	private String[] summarycol = { "name" };
	private String[] summarycolcaption = { "Name" };
	private String[] summarysqldatatype = { DataType.VARCHAR };
	
	/**
	 * Empty property and code lists, passed unchanged to every row, form and filter converter.
	 */
	private String[] propSprintlist = { };
	private String[] codeSprintlist = { };	
	
	private String[] relationSprintlist = {""};
	
	
	/**
	 * Throws AuthenticationException when no token parameter is given or the token yields no user
	 * data.
	 */
	public SprintDao(UriInfo uinfo, HttpHeaders headers) throws AuthenticationException {
		
	
		setObject("Sprint");
		
		// Any non-empty generate_log value turns on the logging switch that the rest of this class
		// checks before writing to the logger.
		ACONST.GENERATE_LOG = !tu.isEmptyValue((uinfo.getQueryParameters()).getFirst("generate_log"));
		
		/* Set parent object id in case of sub-entity */		
		if (!tu.isEmptyValue((uinfo.getPathParameters()).getFirst("id"))) {
			setParentobjid(((uinfo.getPathParameters()).getFirst("id"))
					.replace("", ""));
		} else {
			// With no path id the search data starts empty, so the group user condition below is
			// not appended.
			setSearchdata("");
		}
		/* Set token */
		if (!tu.isEmptyValue((uinfo.getQueryParameters()).getFirst("token"))) {
			setToken((uinfo.getQueryParameters()).getFirst("token"));
			/* get Userdata from token. Check if token is valid */
			userdata = ServiceManager.verifyUserToken(getToken());
		}
		
		// userdata stays null when no token parameter was sent, so a missing token fails here too;
		// username in the message has not yet been read from this token.
		if (userdata == null || userdata.isEmpty())
			throw new AuthenticationException("Authentication Failed for user="
					+ username + " Token =" + getToken());
		
		else {
			
			/* Set token Data */
			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");		
			
			/* Pagination */
			if (!tu.isEmptyValue((uinfo.getQueryParameters()).getFirst("pagesize"))) {
				// Integer.parseInt throws NumberFormatException for a non-numeric pagesize, and
				// the same holds for page below.
				setPagesize(Integer.parseInt((uinfo.getQueryParameters())
						.getFirst("pagesize")));
			}

			if (!tu.isEmptyValue((uinfo.getQueryParameters()).getFirst("page"))) {
				setPage(Integer.parseInt((uinfo.getQueryParameters())
						.getFirst("page")));
			}

			if (!tu.isEmptyValue((uinfo.getQueryParameters())
					.getFirst("X-Forwarded-For"))) {
				setClientip((uinfo.getQueryParameters())
						.getFirst("X-Forwarded-For"));
			}
						
			/* Filters & Search */
			if (!tu.isEmptyValue((uinfo.getQueryParameters())
					.getFirst("filters"))) {
				setFilters((uinfo.getQueryParameters())
						.getFirst("filters"));
				// Filters that contain the char 1 separator are also stored as search data, while
				// other filters are only stored as filters.
				if (((uinfo.getQueryParameters())
						.getFirst("filters")).contains(Character.toString((char) 1))) {
					setSearchdata(((uinfo.getQueryParameters())
							.getFirst("filters")));
				}
			}
			
			if (!tu.isEmptyValue((uinfo.getQueryParameters())
					.getFirst("relationfilter"))) {
				setRelationFilters((uinfo.getQueryParameters())
						.getFirst("relationfilter"));
			}
			if (!tu.isEmptyValue((uinfo.getQueryParameters())
					.getFirst("data"))) {
				setData((uinfo.getQueryParameters())
						.getFirst("data"));
			}
				
		
			if (ACONST.GENERATE_LOG) {
				/* Log request query parameters */
				logger.info("getPathParameters="
						+ uinfo.getPathParameters().values());
				logger.info("getQueryParameters="
						+ uinfo.getQueryParameters().values());
				logger.info("User Data=" + userdata.toString());
			}
			
			/* Set cookies */
			cookies = headers.getCookies();
			
			/* Add filter with groupuser= admin group for normal user */
			if(!tu.isEmptyValue(getSearchdata())){
					if(!groupuser.equals(admingroup)){
						// Appends one condition to the search data: char 2 separates conditions,
						// and char 1 separates field, operator and value, as in groupuser, char 1,
						// "=", char 1, then the group. Only non-admin users with existing search
						// data get this condition.
						setSearchdata(getSearchdata()+(char)2+"groupuser" +(char)1+ "=" +(char)1+ getGroupuser());
					}
			}
			
		}

	}

	/**
	 * Rest call to set xml at different entities .
	 * create xml out of passed string
	 */
	public void setPostXml(String strpostxml) throws DaoException {

		/* If XML Body is null or empty */
		if (tu.isEmptyValue(strpostxml)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		}

		/*
		 * If other api's other than POST in case of POST a xml header is must
		 * in xml e.g empty body
		 */
		if (!strpostxml.contains("<?xml")) {
			throw new DaoException(
					"ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}

		/* Split based on xml content header */
		String[] results = strpostxml.split("<\\?xml");

		String strxmlid = "", strxmlbody = "";
		/* Loop thru xml and set xml per entity */
		for (String strxml : results) {
				strxmlbody = "";
				strxmlid = "";
				// Each piece that contains a sprint element, in any letter case, replaces the main
				// XML, so the last such piece is the one kept.
				if (strxml.toLowerCase().contains("<sprint>")) {
					/* Remove bracket */
					strxmlbody = strxml.replace("<?", "");
					// The header prefix is added back because split removed it.
					setMainxml("<?xml" + strxmlbody);
					if (ACONST.GENERATE_LOG)
						logger.info("Setting Main XML=" + getMainxml());
				}

		}
	}	
	
	public Rows getSprintSummaryRows() {
		/* Getting all rows */
		TemplateTable trs = DogetPostSelect(summarycol, summarysqldatatype, SprintFilter, false);
		ArrayList<String> chartSelectColumns = tu.getChartSelectColumns("Sprint");
		Rows rows = tu.getXMLSummaryRows(trs, summarycolcaption);
		
		/* Create Chart Property from filtered columns if any */
		/* Loop thru filtered column and create chartproperty */
		ArrayList<Userdata> newChartUserData = rows.getUserdata();
		// The "charts" entry lists the chart columns. Each column then adds a column.chart entry
		// from element 0 and a column.data entry from element 1 of getChartPropertyJSON.
		newChartUserData.add(new Userdata("charts",chartSelectColumns));
		
		for(String groupon: chartSelectColumns){
		ArrayList<String> chartpropandlabel = tu.getChartPropertyJSON("Sprint",trs,groupon);
		
		ArrayList<String> chartproperty = new ArrayList<String> ();
		chartproperty.add(chartpropandlabel.get(0));
		newChartUserData.add(new Userdata(groupon+".chart",chartproperty));
		
		ArrayList<String> chartdataprop = new ArrayList<String> ();
		chartdataprop.add(chartpropandlabel.get(1));
		newChartUserData.add(new Userdata(groupon+".data",chartdataprop));
		}
		
		rows.setUserdata(newChartUserData);
		
			return rows;

	}		

	public Rows getSprintRows() {
		// Uses the same seven columns as getSprintForm but passes false where the form passes
		// true.
		TemplateTable trs = DogetPostSelect(maincol,mainsqldatatype, SprintFilter, false);
		return tu.getXMLRows(trs, "Sprint", codeSprintlist, propSprintlist, relationSprintlist, maincolcaption, maindatadomain, getGroupuser());
	}
	
	public Items getSprintForm() {
		TemplateTable trs = DogetPostSelect(maincol,mainsqldatatype, SprintFilter, true);
	return tu.getXMLForm(trs, "Sprint", codeSprintlist, propSprintlist, relationSprintlist, maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters() );
	}

	public Rows getSprintRowModified() {
		// Converts maindata already held in inherited state and runs no new select.
		return tu.getXMLRows(maindata, "Sprint", codeSprintlist, propSprintlist, relationSprintlist, maincolcaption, maindatadomain, getGroupuser());
	}

	public Rows getSprintRowUpdated() {
		/* Logic for Update */
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		// The two trailing placeholders limit the update to the parent id and the caller's group
		// user, and every value is bound from updatedata.getValues().
		String updatesql = "update table_Sprint set "+ updatedata.getSet() + 
				" where objid=? and groupuser=?";

		// If any row changed, the parent id is returned as the affected row, and otherwise "-1" is
		// returned.
		if (tu.getResultSet(updatesql, updatedata.getValues()).getRowCount() > 0)
			return tu.getDeletedRows(getParentobjid());

		else
			return tu.getDeletedRows("-1");
	}
	
	
	
	/**
	 * Uses the same result convention as the update: the parent id on success and "-1" on failure.
	 */
	public Rows getSprintRowDeleted() {
		
		/* Call Post Delete */
		if (DogetPostDelete(childtabs))
		return tu.getDeletedRows(getParentobjid());

		else
		return tu.getDeletedRows("-1");
	}	
	

	
	/** Post Sprint Container **/
	public void postSprintContainer() throws DaoException {
		// An empty main XML, either because setPostXml was never called or because no piece held a
		// sprint element, gives the same error as a failed insert.
		if (!tu.isEmptyValue(getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		} else
			throw new DaoException(
					"ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",
					this.getClass().getName());
	}
		

	public Rows getSprintByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		/* Base Select Statement */
		String wherepredicate = " groupuser='" + getGroupuser() + "'";

		/* Modiying the select statement based on filter */
		if (!tu.isEmptyValue(getFilters()))
			wherepredicate = (wherepredicate + " and (" + filterdata.getWhere()+")");

		String selectString = "select * from table_Sprint where " + wherepredicate;

		// Placeholders in the filter clause are bound from the values that FilterData parsed.
		TemplateTable trs = tu.getResultSet(selectString, filterdata.getValues());
		
		return tu.getXMLFilterRows(trs, "Sprint", codeSprintlist, propSprintlist,
				relationSprintlist, maincol, maincolcaption, maindatadomain, getGroupuser());
	}	

}
