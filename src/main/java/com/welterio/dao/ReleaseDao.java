package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.ReleaseImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class ReleaseDao extends ReleaseImpl {
	
	Map<String, Cookie> cookies;
	Map<String, String> userdata;
	private String[] deletetabs = { "release,testrun" };
	private String[] childtabs = { "testrun" };
	private String[] childtabnames = { "TestRun" };
	private String[] maincol = { "objid","","name", "version", "branch", "description", "codefreeze","functionaltest","stagingdate","testcomplete","releasedate" };
	private String[] maincolcaption = { "", "Product","Name", "Version", "Branch", "Description", "Code Freeze", "Functional Test", "Staging Date", "Test Complete", "Release Date"};
	private String[] mainsqldatatype = { DataType.VARCHAR, DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR,DataType.VARCHAR,DataType.DATE,DataType.DATE,DataType.DATE,DataType.DATE,DataType.DATE };
	private String[] mainformfields = { "input","input","input","input","input", "input","calendar","calendar", "calendar", "calendar", "calendar"  };
	private String[] maindatadomain = { "Int_t","Int_t","Name_t","String10_t","String200_t","String1000_t","Date_t","Date_t","Date_t","Date_t","Date_t" };
	private String[] maincolsearch = {"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter"};
	private String[] summarycol = { "name" };
	private String[] summarycolcaption = { "Name" };
	private String[] summarysqldatatype = { DataType.VARCHAR };
	private String[] summarydatadomain = { "Name_t" };

	private String[] reportcol = { "objid", "codefreeze","functionaltest","stagingdate","testcomplete","releasedate","branch","name" };
	private String[] reportcolcaption = { "", "Code Freeze", "Functional Test", "Staging Date", "Test Complete", "Release Date","Branch","Name" };
	private String[] reportsqldatatype = {DataType.VARCHAR, DataType.DATE,DataType.DATE,DataType.DATE,DataType.DATE,DataType.DATE, DataType.VARCHAR,DataType.VARCHAR};
	private String[] reportdatadomain = {"", "Date_t","Date_t","Date_t","Date_t","Date_t","String200_t","Name_t"};

	private String[] searchcol = { "objid", "codefreeze","functionaltest","stagingdate","testcomplete","releasedate","branch","name","version" };
	private String[] searchcolcaption = { "", "Code Freeze", "Functional Test", "Staging Date", "Test Complete", "Release Date","Branch","Name","Version" };
	private String[] searchcoltype = { "integer", "date","date","date","date","date","text","text","text" };
	private String[] searchdatadomain = { "", "Date_t","Date_t","Date_t","Date_t","Date_t","String200_t","Name_t","String10_t" };

	private String[] propReleaselist = {};
	private String[] codeReleaselist = {};
	private String[] relationReleaselist = {""};
	
	//child tables
	private String[] testruncol = { "objid", "", "", "name", "productname", "duedate" };
	private String[] testruncolcaption = { "", "TestMatrix", "Product", "Name", "Product Name", "" };
	private String[] testrunsqldatatype = { DataType.VARCHAR, DataType.INTEGER, DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR, DataType.DATE };
	private String[] testrundatadomain = { "Int_t","Int_t","Int_t","Name_t", "Name_t", "Date_t" };
	private String[] testrundisable = {"","","","","",""};
	private String[] testruncolsearch = {"#text_filter,#select_filter,#select_filter,#text_filter,#text_filter,#text_filter"};
			
	public ReleaseDao(UriInfo uriinfo, HttpHeaders headers) throws AuthenticationException {
		setObject("Release");

		// Prepare Filters
		ACONST.GENERATE_LOG = !tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("generate_log"));
		
		if (!tu.isEmptyValue(uriinfo.getPathParameters().getFirst("id"))){
			setParentobjid(uriinfo.getPathParameters().getFirst("id").replace("", ""));
		} else {
			setSearchdata("");
		}
		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("token"))) {
			setToken(uriinfo.getQueryParameters().getFirst("token"));
			userdata =  ServiceManager.verifyUserToken(getToken());
		}
		if (userdata != null && !userdata.isEmpty()) {
			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");
		
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("pagesize"))){
				setPagesize(Integer.parseInt(uriinfo.getQueryParameters().getFirst("pagesize")));
			}
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("page"))){
				setPage(Integer.parseInt(uriinfo.getQueryParameters().getFirst("page")));
			}
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"))){
				setClientip(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"));
			}
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("filters"))){
				setFilters(uriinfo.getQueryParameters().getFirst("filters"));
				if (uriinfo.getQueryParameters().getFirst("filters").contains(Character.toString((char)1))) setSearchdata(uriinfo.getQueryParameters().getFirst("filters"));
			}
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("relationfilter"))){
				setRelationFilters(uriinfo.getQueryParameters().getFirst("relationfilter"));
			}
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("data"))){
				setData(uriinfo.getQueryParameters().getFirst("data"));
			}
			if(ACONST.GENERATE_LOG) {
				logger.info("getPathParameters=" + uriinfo.getPathParameters().values());
				logger.info("getQueryParameters=" + uriinfo.getQueryParameters().values());
				logger.info("User Data=" + userdata.toString());	
			} 
			cookies = headers.getCookies();			
			if (!tu.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup)) {
				setSearchdata(getSearchdata() + '\u0002' + "groupuser" + '\u0001' +"=" + '\u0001' + getGroupuser());
			}
		} else {
			throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken());
		}
	}
	
	// Methods
	public void setPostXml(String post) throws DaoException {
		// Splits the posted body into one XML document per entity
		if (tu.isEmptyValue(post)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		} else if (!post.contains("<?xml")) {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		} else {

			for (String s : post.split("<\\?xml")) {
				String childobjectname = "";
				if (s.toLowerCase().contains("<release>")) {
					s = s.replace("<?","");
					setMainxml("<?xml" + s);
					if (ACONST.GENERATE_LOG) logger.info("Setting Main XML=" + getMainxml());
				} else if (s.toLowerCase().contains("<testrun>")) {
					setTestrunxml("<?xml" + s);
					if (ACONST.GENERATE_LOG) logger.info("Setting Child XML=" + getTestrunxml());
				} 
			}
		}
	}

	// Get Selected Children Rows
	public Rows getTestrunRows() {
		TemplateTable childdata = DogetPostSelectChild("testrun", "", getParentobjid(), testruncol, testrunsqldatatype, TestrunFilter);
		String[] relation = { "", "" };
		String[] codelist = {};
		String[] proplist = {};
		Rows rows = tu.getXMLRows(childdata, "testrun", codelist, proplist, relation, testruncolcaption, testrundatadomain, getGroupuser());
		ArrayList<Userdata> userdatalist = rows.getUserdata();
		userdatalist.add(new Userdata("filters", Arrays.asList(testruncolsearch)));
		rows.setUserdata(userdatalist);
		return rows;
	}

	// Get Release Summary Rows
	public Rows getReleaseSummaryRows() {
		TemplateTable template = DogetPostSelect(summarycol, summarysqldatatype, ReleaseFilter, false);
		ArrayList<String> chartselectcolumns = tu.getChartSelectColumns("Release");
		Rows rows = tu.getXMLSummaryRows(template, summarycolcaption);
		ArrayList<Userdata> chartdatalist = rows.getUserdata();
		chartdatalist.add(new Userdata("charts", chartselectcolumns));
		for (String col : chartselectcolumns) {
			ArrayList<Object> jsonlist = tu.getChartPropertyJSON("Release", template, col);
			ArrayList chartlist = new ArrayList();
			chartlist.add(jsonlist.get(0));
			chartdatalist.add(new Userdata(col + ".chart", chartlist));

			ArrayList datalist = new ArrayList();
			datalist.add(jsonlist.get(1));
			chartdatalist.add(new Userdata(col + ".data", datalist));
		}
		rows.setUserdata(chartdatalist);
		return rows;
	}
	
	// Get Release Rows
	public Rows getReleaseRows() {
		TemplateTable template = DogetPostSelect(maincol, mainsqldatatype, ReleaseFilter, false);
		return tu.getXMLRows(template, "Release", codeReleaselist, propReleaselist, relationReleaselist,maincolcaption, maindatadomain, getGroupuser());
	}

	// Get Release Form
	public Items getReleaseForm() {
		TemplateTable template = DogetPostSelect(maincol, mainsqldatatype, ReleaseFilter, true);
		return tu.getXMLForm(template, "Release", codeReleaselist, propReleaselist, relationReleaselist, maincolcaption, maindatadomain, mainformfields,getGroupuser(), getRelationFilters());
	}
	
	// Get Failure Database Row XML
	public Rows getReleaseRowModified() {
		return tu.getXMLRows(maindata, "Release", codeReleaselist, propReleaselist, relationReleaselist,maincolcaption, maindatadomain, getGroupuser());
	}

	// Get Deleted Row
	public Rows getReleaseRowDeleted() {
		Rows r;
		if (DogetPostDelete(childtabs)) {
			r = tu.getDeletedRows(getParentobjid());
		} else {
			r = tu.getDeletedRows("-1");
		}
		return r;
	}

	// postContainer
	public void postReleaseContainer() throws DaoException {
		if (!tu.isEmptyValue(getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		} else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		}
	}

	// Get Updated Row
	public Rows getReleaseRowUpdated() {
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String sql = "update table_Release set " + updatedata.getSet() + " where objid=? and groupuser=?";
		TemplateTable result = tu.getResultSet(sql, updatedata.getValues());
		Rows r;
		if (result.getRowCount() > 0) {
			r = tu.getDeletedRows(getParentobjid());
		} else {
			r = tu.getDeletedRows("-1");
		}
		return r;
	}

	// Get Filtered Rows
	public Rows getReleaseByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		String where = " groupuser='" + getGroupuser() + "'";
		if (!tu.isEmptyValue(getFilters())) where = where + " and (" + filterdata.getWhere()+")";
			
		String sql ="select * from table_Release where " + where;
		TemplateTable result = tu.getResultSet(sql, filterdata.getValues());
		
		return tu.getXMLFilterRows(result, "Release", codeReleaselist, propReleaselist,relationReleaselist, maincol, maincolcaption, maindatadomain,getGroupuser());
	}
}
