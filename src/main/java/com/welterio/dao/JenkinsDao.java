/*
 * Turns REST requests about Jenkins connection records and their child test matrix entries into
 * grid rows, forms, chart summaries and insert, update and delete results. The constructor must
 * run first: it checks the request token, fills paging, filter and search state from the URI, and
 * limits search to the caller's group. Later methods read that shared state (parent objid, group
 * user, search data, posted data) and pass the parallel column arrays to inherited query helpers.
 * setPostXml must be called before postJenkinsContainer, because it stores the main XML that the
 * insert needs.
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

import com.welterio.bean.JenkinsImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

public class JenkinsDao extends JenkinsImpl {

	Map<String,Cookie> cookies;
	Map<String,String> userdata;

	private String [] deletetabs = new String [] {"jenkins,testmatrix"};
	private String [] childtabs = new String [] {"testmatrix"};
	private String [] childtabnames = new String [] {"Test Matrix"};

	/**
	 * The main* arrays are parallel: index i of each describes the same column, so adding or
	 * removing a column means editing every array at the same index.
	 */
	private String [] maincol= {"objid","name","jenkinurl","usertoken","username","password"};
	private String [] maincolcaption= {"","Name","Jenkin URL","Token","(or) User Name","Password"};
	private String [] mainsqldatatype= {DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};			
	private String [] mainformfields= {"input","input","input","password","input","password"};
	private String [] maindatadomain= {"Int_t","String200_t","String200_t","Description_t","String100_t","String100_t"};
	/**
	 * Holds a single comma-joined string, one filter slot per main column, with an empty slot for
	 * objid.
	 */
	private String [] maincolsearch = {"#text_filter,#text_filter,,#text_filter,#text_filter,#text_filter"};
	private String [] summarycol = {"name"};
	private String [] summarycolcaption = {"Name"};
	private String [] summarysqldatatype = {DataType.VARCHAR};
	private String [] summarydatadomain = {"Name_t"};
	
	private String [] reportcol= {"objid","name","usertoken","username","password"};
	private String [] reportcolcaption= {"","Name","Token","(or) User Name","Password"};
	private String [] reportsqldatatype= {DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};			
	private String [] reportdatadomain= {"","String200_t","Description_t","String100_t","String100_t"};

	private String [] searchcol= {"objid","name","usertoken","username","password"};
	private String [] searchcolcaption= {"","Name","Token","(or) User Name","Password"};
	private String [] searchcoltype= {"integer","text","password","text","password"};
	private String [] searchdatadomain= {"","String200_t","Description_t","String100_t","String100_t"};
		
	
	/**
	 * The empty property, code and relation lists mean no main column is rendered as a property,
	 * code or relation lookup.
	 */
	private String [] propJenkinslist = {};
	private String [] codeJenkinslist = {};
	private String [] relationJenkinslist = {};
	/**
	 * The empty second column lines up with the INTEGER type and the Product caption, so all seven
	 * test matrix arrays stay the same length.
	 */
	private String [] testmatrixcol = {"objid","","name","productname","annotation","description","groupcode"};
	private String [] testmatrixcolcaption = {"","Product","Name","Product Name","Annotation Tag","Description","Group"};
	private String [] testmatrixsqldatatype = {DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};
	private String [] testmatrixdatadomain= {"Int_t","Int_t","Name_t","Name_t","String50_t","String300_t","Code_t"};	
	private String []testmatrixdisable= {"","","","","","",""};	
	private String [] testmatrixcolsearch = {"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#select_filter"};




	public JenkinsDao(UriInfo uri,HttpHeaders headers) throws AuthenticationException {

		super();
		this.setObject("Jenkins");

		// Logging is turned on by any non-empty generate_log value, whatever that value is.
		ACONST.GENERATE_LOG=!tu.isEmptyValue(uri.getQueryParameters().getFirst("generate_log"));
		if (!tu.isEmptyValue(uri.getPathParameters().getFirst("id"))) {
			this.setParentobjid(uri.getPathParameters().getFirst("id").replace("", ""));

		}else {
			// if parent entity not a get search all request then set its search data to empty 
			this.setSearchdata("");
		}
		// Without a token the user data stays null, so the check below rejects the request.
		if (!tu.isEmptyValue(uri.getQueryParameters().getFirst("token"))) { 
			this. setToken(uri.getQueryParameters().getFirst("token")); 
			this.userdata= ServiceManager.verifyUserToken(this.getToken());
		}
		if(this.userdata==null||this.userdata.isEmpty() ){
			throw new  AuthenticationException("Authentication Failed for user=" + username+ " Token ="+this.getToken());
		}else {
			//Authentication successful continue with the Call
			this.groupuser=this.userdata.get("groupuser");
			this.username=this.userdata.get("username");
			this.admingroup=this.userdata.get("admingroup");
		}

		// A non-numeric page or pagesize makes Integer.parseInt throw NumberFormatException, which
		// ends the constructor.
		if (!tu.isEmptyValue(uri.getQueryParameters().getFirst("pagesize"))) {
			this.setPagesize(Integer.parseInt(uri.getQueryParameters().getFirst("pagesize")));
		} 
		if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("page"))) {
			this.setPage(Integer.parseInt(uri.getQueryParameters().getFirst("page")));
		} 
		if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("X-Forwarded-For"))) {
			this.setClientip(uri.getQueryParameters().getFirst("X-Forwarded-For"));
		}

		if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("filters"))) {
			this.setFilters(uri.getQueryParameters().getFirst("filters"));
			// Set search text only if an actual search string is provided
			if(uri.getQueryParameters().getFirst("filters").contains(Character.toString((char)0x01))) {
				this.setSearchdata(uri.getQueryParameters().getFirst("filters"));
			}
		}
		if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("relationfilter"))) {
			this.setRelationFilters(uri.getQueryParameters().getFirst("relationfilter"));

		}

		if(!tu.isEmptyValue(uri.getQueryParameters().getFirst("data"))) {
			this.setData(uri.getQueryParameters().getFirst("data"));
		}
		
		if(ACONST.GENERATE_LOG) {
			logger.info("getPathParameters=" + uri.getPathParameters().values());
			// Keep the user token out of the log
			MultivaluedMap<String,String> loggedParams = new MultivaluedHashMap<String,String>(uri.getQueryParameters());
			loggedParams.remove("token");
			logger.info("getQueryParameters=" + loggedParams.values());
			logger.info("User Data=" + userdata.toString());

		}
		this.cookies=headers.getCookies();
		// Restrict the search to the user's group unless the user is in the admin group
		if(!tu.isEmptyValue(this.getSearchdata())) {
			if(!this.groupuser.equals(admingroup)) {
				// For group qa this appends 0x02, then groupuser, 0x01, =, 0x01, qa, which adds
				// one more field, operator and value entry to the search.
				this.setSearchdata(this.getSearchdata() +(char) 0x02 +"groupuser" + (char)0x01 +"="+ (char) 0x01+ this.getGroupuser());
			}
		}
	}

	public void setPostXml(String postXML) throws DaoException {

		if(tu.isEmptyValue(postXML)){
			throw new  DaoException("ERROR: Post XML Is null or empty");
		}
		if(!(postXML.contains("<?xml"))){
			throw new  DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}
		// Splitting on the header leaves each entity without its prefix, and text before the first
		// header contains no tag, so it is skipped.
		String[] xmlstr = postXML.split("<\\?xml");
		String xml="";
		for(String entity : xmlstr) {
			// The tag check is case-insensitive, and a later entity of the same kind overwrites an
			// earlier one; a chunk holding both tags counts only as the main entity.
			if (entity.toLowerCase().contains("<jenkins>")) {
				xml = entity.replace("<?", "");
				setMainxml("<?xml" + xml); // Restore xml header because we broke it while spliting 
				if(ACONST.GENERATE_LOG) {
					logger.info("Setting Main XML="+ this.getMainxml());
				}

			}
			else if (entity.toLowerCase().contains("<testmatrix>")) {
				xml = entity;
				setTestmatrixxml("<?xml" + xml); // Restore xml header because we broke it while spliting
				if(ACONST.GENERATE_LOG) {
					logger.info("Setting Child XML="+ this.getTestmatrixxml());
				}

			}
		}

	}

	/**
	 * Reads the test matrix children of the parent objid and adds the column filter list to the
	 * user data, so the grid can build its header filters.
	 */
	public Rows getTestmatrixRows(){

		TemplateTable testmatrixtable = DogetPostSelectChild("testmatrix","",this.getParentobjid(),testmatrixcol,testmatrixsqldatatype,TestmatrixFilter);
		String [] propertylist  = {"name"};
		String [] codelist  = {"groupcode"};
		// name is sent as a property column and groupcode as a code column.
		String [] relationlist  = {""};
		Rows rows = tu.getXMLRows(testmatrixtable, "testmatrix", codelist, propertylist,relationlist, this.testmatrixcolcaption,this.testmatrixdatadomain,this.getGroupuser());
		ArrayList<Userdata> userdatalist = rows.getUserdata();
		userdatalist.add(new Userdata("filters",Arrays.asList(testmatrixcolsearch)));
		rows.setUserdata(userdatalist);

		return rows;
	}



	/**
	 * Builds summary rows from the name column and adds, for each chart configured for Jenkins,
	 * one user data entry with its properties and one with its data.
	 */
	public Rows getJenkinsSummaryRows() {

		TemplateTable table = DogetPostSelect (summarycol,summarysqldatatype, JenkinsFilter,false);
		ArrayList<String> charts = tu.getChartSelectColumns("Jenkins");
		Rows xmlRows = tu.getXMLSummaryRows(table, summarycolcaption);
		ArrayList<Userdata> userdatalist = xmlRows.getUserdata();
		userdatalist.add(new Userdata("charts",charts));


		for (String chart : charts) {

			// Index 0 of the returned list is taken as the chart properties and index 1 as the
			// chart data, stored under chart.chart and chart.data.
			ArrayList<String> chartarray = tu.getChartPropertyJSON("Jenkins",table,chart);
			ArrayList<String> chartprop = new ArrayList<String>();
			chartprop.add(chartarray.get(0));
			userdatalist.add(new Userdata(chart+".chart",chartprop));

			ArrayList<String> chartdata = new ArrayList<String>();
			chartdata.add(chartarray.get(1));
			userdatalist.add(new Userdata(chart+".data",chartdata));
		}
		xmlRows.setUserdata(userdatalist);		

		return xmlRows;

	}

	/**
	 * Returns grid rows for the main columns, with captions and data domains taken from the
	 * parallel arrays.
	 */
	public Rows getJenkinsRows() {

		TemplateTable maintable = DogetPostSelect(maincol,mainsqldatatype, JenkinsFilter,false);
		return tu.getXMLRows(maintable, "Jenkins", codeJenkinslist, propJenkinslist, relationJenkinslist, this.maincolcaption, this.maindatadomain,this.getGroupuser());
	}
	/**
	 * Uses the same columns as the grid, plus mainformfields to pick each field's input type, and
	 * passes the relation filters for the form.
	 */
	public Items getJenkinsForm() {

		TemplateTable maintable =DogetPostSelect(maincol,mainsqldatatype, JenkinsFilter,true);        
		return tu.getXMLForm(maintable, "Jenkins", codeJenkinslist, propJenkinslist, relationJenkinslist, this.maincolcaption, this.maindatadomain, mainformfields,this.getGroupuser(),this.getRelationFilters());
	}

	/**
	 * Renders the inherited maindata with no new query.
	 */
	public Rows getJenkinsRowModified() {

		return tu.getXMLRows(maindata, "Jenkins", this.codeJenkinslist, this.propJenkinslist, this.relationJenkinslist, this.maincolcaption, this.maindatadomain,this.getGroupuser());
	}



	public Rows getJenkinsRowUpdated() {

		Rows rows = null;
		// The SET clause and its bound values are built from the posted data, the parent objid and
		// the group user, in that order for the two trailing placeholders.
		UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
		// Matching on both objid and groupuser means a record from another group is not updated.
		String query="update table_Jenkins set " + updatedata.getSet() + " where objid=? and groupuser=?";
		TemplateTable updateData = tu.getResultSet(query, updatedata.getValues());
		// The parent objid is returned only when at least one row changed, and -1 is returned when
		// none did.
		if(updateData.getRowCount() > 0) {
			rows= tu.getDeletedRows(this.getParentobjid());
		}else {
			rows= tu.getDeletedRows("-1");
		}
		return rows;
	}
	public Rows getJenkinsRowDeleted() {

		Rows rows = null;
		// The delete is given the test matrix child table, and a false result gives -1 instead of
		// the parent objid.
		if (DogetPostDelete(childtabs)) {
			rows = tu.getDeletedRows(this.getParentobjid());

		} else {
			rows = tu.getDeletedRows("-1");
		}
		return rows;
	}
	public void postJenkinsContainer() throws DaoException {

		// An empty main XML and a failed insert raise the same DaoException message.
		if (!tu.isEmptyValue(this.getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}

	}
	public Rows getJenkinsByFilter() {
		// The group user sets the base condition, and the posted filters add to it or replace it.
		FilterData filterdata = new FilterData(getFilters());

		// For group qa and a filter clause of name=?, a non-admin query ends with groupuser='qa'
		// and (name=?).
		String filterQuery=" groupuser='" + this.getGroupuser() + "'";
		if (!tu.isEmptyValue(this.getFilters()) && !tu.isEmptyValue(admingroup)){ 
			if(!admingroup.equalsIgnoreCase(this.getGroupuser())) { 
				filterQuery+=" and (" + filterdata.getWhere()+")";
			}else {
				// An admin user with filters gets only the filter clause, so no group restriction
				// applies; with no filters, or no admin group, the group condition stays alone.
				filterQuery=filterdata.getWhere(); 
			} 
		}
		String query="select * from table_Jenkins where " + filterQuery; 
		TemplateTable filterData = tu.getResultSet(query, filterdata.getValues());

		// Unlike getJenkinsRows, this passes maincol so filter rows can map the full select result
		// to the main columns.
		return tu.getXMLFilterRows(filterData, "Jenkins", this.codeJenkinslist, this.propJenkinslist, this.relationJenkinslist, this.maincol, this.maincolcaption, this.maindatadomain,this.getGroupuser());
	}



}
