/*
 * Serves REST requests for Board records. The constructor checks the token and builds paging,
 * filter and search state, and the grid, form, summary, update, delete, insert and filter methods
 * then read that state. Unlike Backlog, it also reads the admin group from the token and keeps
 * filter search data exactly as sent. The group restriction is added afterwards, and only for
 * non-admin users whose search data is non-empty. Selects pass a fourth flag to DogetPostSelect:
 * false for the grid and summary, true for the form. setPostXml must run before
 * postBoardContainer.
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
import cms.service.template.TemplateUtility;

import com.welterio.bean.BoardImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 * Data access object of the Board entity. Requests must carry a valid "token" query parameter.
 */
public class BoardDao extends BoardImpl{

/**
 * Request cookies, read only after the token has been verified.
 */
Map<String, Cookie>cookies;
/**
 * Values from the verified token; "groupuser", "username" and "admingroup" are read from it.
 */
Map<String, String>userdata;

private String []deletetabs={"board,"}, childtabs={""},childtabnames={""};
	
/**
 * Parallel arrays for five main columns, where position i of each array describes the same column.
 * maincolsearch is one string with five filters. groupcode uses a combo field and the Code_t
 * domain, and it is also listed as a code column below.
 */
private String[] maincol ={"objid","","name","boardindex","groupcode"},
maincolcaption ={"","Project","Title","Sequence","Group"},
mainsqldatatype = {DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR},
mainformfields={"input","input","input","input","combo"},
maindatadomain = {"Int_t","Int_t","String100_t","Int_t","Code_t"},
maincolsearch ={"#text_filter,#select_filter,#text_filter,#text_filter,#select_filter"},
summarycol =  {"name"},
summarycolcaption = {"Name"},
summarysqldatatype = {DataType.VARCHAR},
summarydatadomain = {"Name_t"},
reportcol = {"objid","name"},
reportcolcaption = {"","Title"},
reportsqldatatype = {DataType.VARCHAR,DataType.VARCHAR},
reportdatadomain = {"","String100_t"},
searchcol = {"objid","name","boardindex","groupcode"},
searchcolcaption =  {"","Title","Sequence","Group"},
searchcoltype =  {"integer","text","integer","select"},
searchdatadomain = {"","String100_t","Int_t","Code_t"};

/**
 * boardindex is passed to the row and form builders as a property column, and groupcode as a code
 * column.
 */
private String[] propBoardlist={"boardindex"}, codeBoardlist={"groupcode"},relationBoardlist={""};

public BoardDao(UriInfo uriinfo, HttpHeaders httpheader) throws AuthenticationException {
super();
setObject("Board");

// Logging for this request turns on whenever a non-empty generate_log parameter is present.
ACONST.GENERATE_LOG = !TemplateUtility.isEmptyValue(uriinfo.getQueryParameters().getFirst("generate_log"));
	if (!TemplateUtility.isEmptyValue(uriinfo.getPathParameters().getFirst("id"))) {
		 this.setParentobjid(uriinfo.getPathParameters().getFirst("id").replace("", ""));
		}else{
			// With no id, the search data starts empty and gets a group clause only if the filters
			// supply search clauses.
			this.setSearchdata("");
		}

	if(!TemplateUtility.isEmptyValue(uriinfo.getQueryParameters().getFirst("token"))){
	this.setToken(uriinfo.getQueryParameters().getFirst("token"));
	// A missing token leaves userdata null, which leads to the AuthenticationException below.
	this.userdata = ServiceManager.verifyUserToken(this.getToken());
};
if(userdata!=null && !userdata.isEmpty()){	
this.groupuser = userdata.get("groupuser");
this.username = userdata.get("username");
// Compared with the caller's group below to decide whether search data is limited to that group.
this.admingroup = userdata.get("admingroup");

// Integer.parseInt throws NumberFormatException when pagesize or page is not numeric.
if(!TemplateUtility.isEmptyValue(uriinfo.getQueryParameters().getFirst("pagesize"))){
	this.setPagesize(Integer.parseInt(uriinfo.getQueryParameters().getFirst("pagesize")));
}

if(!TemplateUtility.isEmptyValue(uriinfo.getQueryParameters().getFirst("page"))){
	this.setPage(Integer.parseInt(uriinfo.getQueryParameters().getFirst("page")));
}

if(!TemplateUtility.isEmptyValue(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"))){
	this.setClientip(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"));
}

if(!TemplateUtility.isEmptyValue(uriinfo.getQueryParameters().getFirst("filters"))){	
	this.setFilters(uriinfo.getQueryParameters().getFirst("filters"));
	// Filters containing (char)1 become the search data unchanged; the group clause is appended
	// after the cookies are read.
	if(uriinfo.getQueryParameters().getFirst("filters").contains(Character.toString((char)1))){
		this.setSearchdata(uriinfo.getQueryParameters().getFirst("filters"));
	}
}

if(!TemplateUtility.isEmptyValue(uriinfo.getQueryParameters().getFirst("relationfilter"))){
	this.setRelationFilters(uriinfo.getQueryParameters().getFirst("relationfilter"));
}

if(!TemplateUtility.isEmptyValue(uriinfo.getQueryParameters().getFirst("data"))){
	this.setData(uriinfo.getQueryParameters().getFirst("data"));
}


if(ACONST.GENERATE_LOG){
	logger.info("getPathParameters="+uriinfo.getPathParameters().values());
	logger.info("getQueryParameters="+uriinfo.getQueryParameters().values());
	logger.info("User Data="+userdata.toString());	
}

this.cookies = httpheader.getCookies();
// users outside the admin group only see their own group's boards
if(!tu.isEmptyValue(this.getSearchdata()) && !(groupuser.equals(this.admingroup))){
	this.setSearchdata(this.getSearchdata()+(char)2+"groupuser"+(char)1+"="+(char)1+this.getGroupuser());
}	
}else{
	throw new AuthenticationException("Authentication Failed for user="+this.username +" Token ="+this.getToken());
}

};

/**
 * Keeps the last piece of the POST body that contains a "<board>" element, each piece being opened
 * by its own "<?xml" header. Other pieces are ignored, and if none match, the main XML is left
 * unchanged.
 */
public void setPostXml(String dataxml) throws DaoException{
if(tu.isEmptyValue(dataxml)){
	throw new DaoException("ERROR: Post XML Is null or empty");
}else if(dataxml.contains("<?xml")){
	String[] posttableobjects=dataxml.split("<\\?xml");
	for (int p=0; p < posttableobjects.length; p++) {
    String subtabledata = ""; // SubTable XML Data			
	if(posttableobjects[p].toLowerCase().contains("<board>")){
		// the split pattern is a regex, so pieces keep a trailing "<?" that is stripped here
		subtabledata = posttableobjects[p].replace("<?", "");		
		this.setMainxml("<?xml" + subtabledata);
		if(ACONST.GENERATE_LOG){
		logger.info("Setting Main XML="+this.getMainxml());		
		};
	;}}
} else{
	throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
};
};




/**
 * Builds summary rows from the name column, then adds a "charts" list followed by "c.chart" and
 * "c.data" userdata entries for each chart column c.
 */
public Rows getBoardSummaryRows(){

	  TemplateTable tabletemplate=this.DogetPostSelect(summarycol, summarysqldatatype,this.BoardFilter,false);
	 

  ArrayList<String> chartlist;	chartlist = tu.getChartSelectColumns("Board"); 
  Rows rows=tu.getXMLSummaryRows(tabletemplate, summarycolcaption);
  ArrayList<Userdata> userdata = rows.getUserdata();
  userdata.add(new Userdata("charts", chartlist));
  
  for (String chartcolname : chartlist) {
		// Index 0 is used as the chart properties and index 1 as the data, so fewer than two
		// entries makes get(1) throw.
		ArrayList<String> chart = tu.getChartPropertyJSON("Board", tabletemplate, chartcolname);
		ArrayList<String> chartproperties= new ArrayList<String>();
		chartproperties.add(chart.get(0));
		userdata.add(new Userdata(chartcolname + ".chart", chartproperties));
		ArrayList<String> chartdata= new ArrayList<String>();
		chartdata.add(chart.get(1));
		userdata.add(new Userdata(chartcolname + ".data", chartdata));
		}
  rows.setUserdata(userdata);
  return rows;
}	



/**
 * Grid rows from the main columns, selected through BoardFilter with the flag false.
 */
public Rows getBoardRows(){	
			
	TemplateTable tabledata=this.DogetPostSelect(maincol, mainsqldatatype,this.BoardFilter,false);
	return tu.getXMLRows(tabledata,"Board",codeBoardlist,propBoardlist,relationBoardlist,maincolcaption,maindatadomain,this.getGroupuser());
}

/**
 * Unlike the grid, this select passes true, and the result is rendered with the form field types
 * and relation filters.
 */
public Items getBoardForm(){	
			
	TemplateTable tabledata=this.DogetPostSelect(maincol, mainsqldatatype,this.BoardFilter,true);
	return tu.getXMLForm(tabledata,"Board",codeBoardlist,propBoardlist,relationBoardlist,maincolcaption,maindatadomain,mainformfields,this.getGroupuser(),this.getRelationFilters());	
}


/**
 * Renders maindata as it stands, without running a new query.
 */
public Rows getBoardRowModified(){	
	return tu.getXMLRows(this.maindata,"Board",codeBoardlist,propBoardlist,relationBoardlist,maincolcaption,maindatadomain,this.getGroupuser());
}

/**
 * Updates the path-id row only within the caller's group; the UpdateData values must fill the set
 * placeholders first, then objid and groupuser.
 */
public Rows getBoardRowUpdated(){
			UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
			String sql="update table_Board set "+updatedata.getSet()+" where objid=? and groupuser=?" ;			
			TemplateTable updated_data = tu.getResultSet(sql, updatedata.getValues());
			Rows rows=null;
		// A result with rows reports the id; "-1" means no row in the caller's group matched.
		if(updated_data.getRowCount()>0){
			    rows = tu.getDeletedRows(this.getParentobjid());
		}else{
			rows = tu.getDeletedRows("-1");
		}
	 
     return rows;
}


/**
 * Deletes the path-id row through DogetPostDelete with childtabs, which names no child table; a
 * failed delete reports id "-1".
 */
public Rows getBoardRowDeleted(){
		Rows rows=null;
	 if(this.DogetPostDelete(this.childtabs)){
		    rows = tu.getDeletedRows(this.getParentobjid());
		}else{
			rows = tu.getDeletedRows("-1");
		}
	 
     return rows;
}

/**
 * Needs Board XML stored by setPostXml; an empty main XML and a failed insert raise the same
 * DaoException.
 */
public void postBoardContainer() throws DaoException {	
	if(!tu.isEmptyValue(this.getMainxml())){
	   if (!this.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());	
	} else{
		throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
	};
	
};

/**
 * The caller's group is always the outer condition, and the filters sit inside parentheses after
 * "and", for example " groupuser='g1' and (boardindex=?)", with values bound from FilterData.
 */
public Rows getBoardByFilter(){
	FilterData filterdata = new FilterData(getFilters());
	
	String wherecondition=" groupuser='"+this.getGroupuser()+"'";
	if(!tu.isEmptyValue(this.getFilters())){		
		wherecondition=wherecondition+" and ("+filterdata.getWhere()+")";
	}
	
	  String sql="select * from "+
	"table_Board"+" where "+wherecondition;
	  TemplateTable tabletemplate = tu.getResultSet(sql, filterdata.getValues());
	return tu.getXMLFilterRows(tabletemplate,"Board",codeBoardlist,propBoardlist,relationBoardlist,maincol,maincolcaption,maindatadomain,this.getGroupuser());
};


}
