/*
 * Serves one REST request for Project records. The constructor checks the token query parameter
 * and copies the paging, filter, data and id parameters into inherited state. The other methods
 * use that state to select, insert, update, delete or filter rows of table_Project, and tu turns
 * the results into grid rows, form items or chart data. setPostXml must run before
 * postProjectContainer, because it fills the main XML that the insert reads. For a user outside
 * the admin group, any search data is narrowed to that user's groupuser.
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

import com.welterio.bean.ProjectImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class ProjectDao extends ProjectImpl{
//These parameters are assigned by constructor.
Map<String,Cookie> cookies; 
Map<String,String> userdata; 

private String[] childtabs={""};

/**
 * Parallel arrays indexed by column: position i of maincol, maincolcaption, mainsqldatatype,
 * mainformfields and maindatadomain describes the same column. Each has ten entries, so adding a
 * column to one means adding it at the same position in all five.
 */
private String[] maincol={"objid","","","name","shortid","description","status","startdate","codecomplete","avghourlycost"};
private String[] maincolcaption={"","Release","Product","Name","Short Id","Description","Status","Start Date","Code Complete","Avg. Manhour Cost"};
private String[] mainsqldatatype={DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,
DataType.VARCHAR,DataType.VARCHAR,DataType.DATE,DataType.DATE,DataType.NUMBER};
private String[] mainformfields={"input","input","input","input","input","input","combo","calendar","calendar","input"};
private String[] maindatadomain={"Int_t","Int_t","Int_t","Name_t","String10_t","String1000_t","Status_t","Date_t","Date_t","Float_t"};

//summary tab for summary chart
private String[] summarycol={"name"};
private String[] summarycolcaption={"Name"};
private String[] summarysqldatatype={DataType.VARCHAR};

/**
 * These lists go unchanged to each tu row, form and filter builder below. status is the only
 * property column, there are no code columns, and there are two empty relation slots.
 */
private String[] propProjectlist={"status"};
private String[] codeProjectlist={};
private String[] relationProjectlist={"",""};

public ProjectDao(UriInfo ui, HttpHeaders hh) throws AuthenticationException{

	this.setObject("Project");

	// Logging is on for this request only when a non-empty generate_log query parameter is
	// present; the logger calls in this class check this flag.
	ACONST.GENERATE_LOG = !tu.isEmptyValue(ui.getQueryParameters().getFirst("generate_log"));
	
	// With an id path parameter, the request targets one record, and that objid later drives
	// update and delete. Without one, the search data starts empty.
	if(!tu.isEmptyValue(ui.getPathParameters().getFirst("id"))){
		this.setParentobjid(ui.getPathParameters().getFirst("id").replace("", ""));

	}else{
		this.setSearchdata("");
	}

	// A missing token leaves userdata null, which the check below turns into an
	// AuthenticationException. The verified token map supplies groupuser, username and admingroup.
	if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("token"))){
		this.setToken(ui.getQueryParameters().getFirst("token"));
		userdata = ServiceManager.verifyUserToken(this.getToken());
	}

	if (userdata!=null && !userdata.isEmpty()){
		this.groupuser = userdata.get("groupuser");
		this.username = userdata.get("username");
		this.admingroup = userdata.get("admingroup");
		// A non-numeric pagesize or page value makes Integer.parseInt throw NumberFormatException
		// out of the constructor.
		if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("pagesize"))){
			this.setPagesize(Integer.parseInt(ui.getQueryParameters().getFirst("pagesize")));
		}
		if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("page"))){
			this.setPage(Integer.parseInt(ui.getQueryParameters().getFirst("page")));
		}
		if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("X-Forwarded-For"))){
			this.setClientip(ui.getQueryParameters().getFirst("X-Forwarded-For"));
		}
		
		if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("filters"))){
			this.setFilters(ui.getQueryParameters().getFirst("filters"));
			// Only filters that contain char 1 become search data. Char 1 separates field,
			// operator and value, as in the groupuser clause below. Other filters are kept only as
			// filters for getProjectByFilter.
			if(ui.getQueryParameters().getFirst("filters").contains(Character.toString((char)1))){
				this.setSearchdata(ui.getQueryParameters().getFirst("filters"));
			}
		}
		if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("relationfilter"))){
			this.setRelationFilters(ui.getQueryParameters().getFirst("relationfilter"));
		}
		if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("data"))){
			this.setData(ui.getQueryParameters().getFirst("data"));
		}

		if(ACONST.GENERATE_LOG){
			logger.info("getPathParameters="+ui.getPathParameters().values());
			logger.info("getQueryParameters="+ui.getQueryParameters().values());
			logger.info("User Data="+userdata.toString());
		}

		this.cookies = hh.getCookies();

		//this will filter the search result by the group user condition
		if((!tu.isEmptyValue(this.getSearchdata())) && 
				(!this.groupuser.equals(this.admingroup)) ){
			// Char 2 joins conditions. For group G, the search data gains char 2, groupuser, char
			// 1, =, char 1, G. Empty search data and admin-group users are left as is.
			this.setSearchdata(this.getSearchdata()+(char)2+"groupuser"+(char)1+"="+(char)1+this.getGroupuser());
		}

	}else{
		// username still holds its inherited value here, because it is only assigned after a
		// successful token check.
		throw new AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken());
	}

}//end of constructor.

/**
 * Splits the body on each XML header and keeps, as main XML, the piece containing a project start
 * tag with the header put back in front. If several pieces match, the last one wins. A
 * projectboard tag does not match, because the tag must close right after the word project. If
 * nothing matches, main XML keeps its previous value.
 */
public void setPostXml(String postxml) throws DaoException {
	
	if (tu.isEmptyValue(postxml)){
		throw new DaoException("ERROR: Post XML Is null or empty");
	}
	
	if (!postxml.contains("<?xml")){
		throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
	}
	
	String[] postpacket = postxml.split("<\\?xml");
	
	for (String line:postpacket){
		if(line.toLowerCase().contains("<project>")){
			// split drops the leading <?xml, so for a body starting <?xml version="1.0"?> the
			// piece begins with version="1.0"?>. Any further <? in the piece is removed before the
			// header is restored.
			line = line.replace("<?", "");
			this.setMainxml("<?xml"+line);
			if(ACONST.GENERATE_LOG) logger.info("Setting Main XML="+this.getMainxml());
		}
	}
	
	

}

/**
 * Builds summary rows from the name column, then adds userdata. First comes one charts entry
 * listing the chart names. Then, for each chart, name.chart holds element 0 and name.data holds
 * element 1 of the JSON list from tu, so that list needs at least two elements.
 */
public Rows getProjectSummaryRows() {
	TemplateTable tb = this.DogetPostSelect(summarycol,summarysqldatatype,ProjectFilter,false);
	ArrayList<String> charts = tu.getChartSelectColumns("Project");
	
	Rows rows = tu.getXMLSummaryRows(tb, summarycolcaption);

	//Additional chart data
	ArrayList<Userdata> userdata = rows.getUserdata();
	userdata.add(new Userdata("charts",charts));
	
	for (String chart:charts){
		ArrayList<String> chartJson = tu.getChartPropertyJSON("Project",tb,chart);
		ArrayList<String> chartlist = new ArrayList<String>();
		chartlist.add(chartJson.get(0));
		userdata.add(new Userdata(chart+".chart",chartlist));
		ArrayList<String> datalist = new ArrayList<String>();
		datalist.add(chartJson.get(1));
		userdata.add(new Userdata(chart+".data",datalist));
	}
	

	
	rows.setUserdata(userdata);

	
	return rows;

}

public Rows getProjectRows(){
	TemplateTable tb = this.DogetPostSelect(maincol,mainsqldatatype,ProjectFilter,false);
	
	return tu.getXMLRows(tb,"Project", codeProjectlist,propProjectlist,relationProjectlist,maincolcaption,maindatadomain,this.getGroupuser());
}

public Items getProjectForm(){
	TemplateTable tb = this.DogetPostSelect(maincol,mainsqldatatype,ProjectFilter,true);

	return tu.getXMLForm(tb,"Project", codeProjectlist,propProjectlist,relationProjectlist,
			maincolcaption,maindatadomain,mainformfields,this.getGroupuser(),this.getRelationFilters());
}

/**
 * Renders maindata, already held in inherited state, without running a select.
 */
public Rows getProjectRowModified(){
	return tu.getXMLRows(maindata,"Project", codeProjectlist,propProjectlist,relationProjectlist,maincolcaption,maindatadomain,this.getGroupuser());
}

/**
 * The SET clause and bound values come from the request data, the objid and the groupuser, so only
 * a row in the caller's group can match. A result with rows counts as success and returns rows
 * carrying the objid; otherwise the rows carry -1.
 */
public Rows getProjectRowUpdated(){
	boolean successful = true;
	
	UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
	String sql = "update table_Project set "+updatedata.getSet()+" where objid=? and groupuser=?";
	
	TemplateTable tb = tu.getResultSet(sql, updatedata.getValues());

	if(tb.getRowCount()>0){
		successful = true;
	}else{
		successful = false;
	}
	
	Rows rows = null;
	if(successful){
		rows = tu.getDeletedRows(this.getParentobjid());
	}else{
		rows = tu.getDeletedRows("-1");
	}	
	
	return rows;
	
}

/**
 * The outcome is reported like an update: rows carry the objid on success and -1 otherwise.
 * childtabs holds a single empty name.
 */
public Rows getProjectRowDeleted(){
	//cascade deletion of all child tables
	boolean successful = this.DogetPostDelete(childtabs);
	
	Rows rows = null;
	if(successful){
		rows = tu.getDeletedRows(this.getParentobjid());
	}else{
		rows = tu.getDeletedRows("-1");
	}
	
	
	return rows;
}


/**
 * Needs main XML from setPostXml. An empty main XML and a failed insert raise the same
 * DaoException.
 */
public void postProjectContainer() throws DaoException{

	if(!tu.isEmptyValue(this.getMainxml())){
		if (!this.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
	}else{
		throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
	}

}


/**
 * The groupuser condition is always present, and the filter's WHERE part is wrapped in
 * parentheses, so an OR inside the filter still stays within the caller's group. Filter values are
 * bound from FilterData rather than written into the SQL.
 */
public Rows getProjectByFilter(){
	FilterData filterdata = new FilterData(getFilters());


	String sql = "select * from table_Project where "+" groupuser='"+this.getGroupuser()+"'";  
	if (!tu.isEmptyValue(this.getFilters())){
		sql = sql+" and ("+filterdata.getWhere()+")";
	}
	TemplateTable tb = tu.getResultSet(sql, filterdata.getValues());

	return tu.getXMLFilterRows(tb,"Project", codeProjectlist,propProjectlist,relationProjectlist,maincol,maincolcaption,maindatadomain,this.getGroupuser());

}

}//end of class
