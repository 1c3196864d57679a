/*
 * Serves REST requests for browser chart records, which track pass, fail and percentage counts per
 * project and name. The constructor checks the token and loads group, user, paging, filter and
 * data values into inherited state, which later calls read. The main column arrays are passed by
 * position to the inherited select and rendering helpers. A posted body must go through setPostXml
 * before postBrowserchartContainer. Updates and filtered reads are limited to the caller's group.
 */
package com.welterio.dao;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateTable;

import com.welterio.bean.BrowserchartImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 * Uses inherited fields not declared here (tu, logger, groupuser, admingroup, maindata,
 * BrowserchartFilter); the constructor sets the user fields that every later method uses.
 */
public class BrowserchartDao extends BrowserchartImpl {
Map<String,Cookie> cookies; Map<String,String> userdata;
private String[] childtabs={""};
/**
 * Parallel arrays of 9 entries: position i of each main array is the same column, e.g. position 6
 * is pctpass, "Pass (%)", INTEGER, input, Int_t; keep all of them aligned.
 */
private String[] maincol={"objid","","name","total","pass","fail","pctpass","pctfail","days"};
private String[] maincolcaption={"","Project","Name","Total","Pass","Fail","Pass (%)","Fail (%)","Days"};
private String[] mainsqldatatype={cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.INTEGER,cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.INTEGER,cms.service.jdbc.DataType.INTEGER,cms.service.jdbc.DataType.INTEGER,cms.service.jdbc.DataType.INTEGER,cms.service.jdbc.DataType.INTEGER,cms.service.jdbc.DataType.INTEGER};
private String[] mainformfields={"input","input","input","input","input","input","input","input","input"};
private String[] maindatadomain={"Int_t","Int_t","Name_t","Int_t","Int_t","Int_t","Int_t","Int_t","Int_t"};
//summary
private String[] summarycol={"name"};
private String[] summarycolcaption={"Name"};
private String[] summarysqldatatype={cms.service.jdbc.DataType.VARCHAR};
private String[] propBrowserchartlist={};
private String[] codeBrowserchartlist={};
/**
 * The only relation entry links the Project column through browserchart2testrun and carries a SQL
 * fragment over table_summaryreport that keeps rows whose rundate falls within the last 60 days,
 * grouped by browser, the first part of runid, test run and group.
 */
private String[] relationBrowserchartlist={"project:browserchart2testrun:hiddin:table_summaryreport s@rundate>sysdate-60 group by s.browser, substr(s.runid,0,10), s.summaryreport2testrun,s.groupuser order by rundate desc"};
//REST CONSTRUCTOR
public BrowserchartDao(UriInfo uriInfo,HttpHeaders headers) throws AuthenticationException {
this.setObject("Browserchart");

// Any non-empty generate_log value enables logging.
ACONST.GENERATE_LOG=!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
// A path id is the parent objid for update and delete; with none, search data is reset to empty.
if(!tu.isEmptyValue(uriInfo.getPathParameters().getFirst("id"))) this.setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("",""));
else this.setSearchdata("");//when no parent is appended
// A missing token leaves userdata null, so the check below throws.
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("token")))
{
	this.setToken(uriInfo.getQueryParameters().getFirst("token"));
	this.userdata=cms.service.app.ServiceManager.verifyUserToken(this.getToken());
}


// Group, user and admin group are taken only from the verified token data.
if(this.userdata!=null && !this.userdata.isEmpty()) {
this.groupuser=this.userdata.get("groupuser");
this.username=this.userdata.get("username");
this.admingroup=this.userdata.get("admingroup");
// A non-numeric page or pagesize throws NumberFormatException.
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize"))) this.setPagesize(Integer.parseInt(uriInfo.getQueryParameters().getFirst("pagesize")));
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("page"))) this.setPage(Integer.parseInt(uriInfo.getQueryParameters().getFirst("page")));
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"))) this.setClientip(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"));
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters"))) 
{ this.setFilters(uriInfo.getQueryParameters().getFirst("filters"));
  // Filters containing char 1 are also kept as search data, in the field/operator/value format
  // that the appended groupuser clause uses.
  if(uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString((char)1))) this.setSearchdata(uriInfo.getQueryParameters().getFirst("filters"));
}
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter"))) this.setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("data"))) this.setData(uriInfo.getQueryParameters().getFirst("data"));
if(ACONST.GENERATE_LOG){
logger.info("getPathParameters="+uriInfo.getPathParameters().values());
// Copies the parameters so removing the token affects only what is logged.
Map<String,List<String>> logparams=new HashMap<String,List<String>>(uriInfo.getQueryParameters());
logparams.remove("token");// keep the auth token out of the log
logger.info("getQueryParameters="+logparams.values());
logger.info("User Data=" +userdata.toString());
}
this.cookies=headers.getCookies();
// non-admin users only search within their own group
if(!tu.isEmptyValue(this.getSearchdata()) && !groupuser.equals(admingroup)) this.setSearchdata(this.getSearchdata()+
Character.toString((char)2)+ "groupuser"+Character.toString((char)1)+"="+Character.toString((char)1)+this.getGroupuser());
} else throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+this.getToken());
}

// Rest Method Post form container object
public void setPostXml(String postXml) throws DaoException
{
if (tu.isEmptyValue(postXml)) throw new DaoException("ERROR: Post XML Is null or empty");
else if (!postXml.contains("<?xml")) throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
else
{
// Splitting on "<?xml" leaves each entity's remainder, which is rebuilt below with its header
// restored.
String[] results=postXml.split("<\\?xml");
for(String result: results)
{
String xmlsufix="";
// Case-insensitive match; a later browserchart piece replaces an earlier one.
if(result.toLowerCase().contains("<browserchart>")){
String entityxml=result.replace("<?", "");
this.setMainxml("<?xml"+entityxml);
if(ACONST.GENERATE_LOG) logger.info("Setting Main XML="+this.getMainxml());
}

}//end of for loop
}// end of else
}

/**
 * Adds a "charts" userdata entry, then "<column>.chart" and "<column>.data" per chart column,
 * taken from elements 0 and 1 of its chart JSON.
 */
public Rows getBrowserchartSummaryRows()
{
TemplateTable data=this.DogetPostSelect(summarycol,summarysqldatatype,this.BrowserchartFilter,false);
ArrayList<String> charts=tu.getChartSelectColumns("Browserchart");
Rows xmlrows= tu.getXMLSummaryRows(data,this.summarycolcaption);
ArrayList<Userdata> userdatalist=xmlrows.getUserdata();
userdatalist.add(new Userdata("charts",charts));
for(String column:charts)
{
ArrayList<String> chartjson=tu.getChartPropertyJSON("Browserchart",data,column);
ArrayList<String> chartproperty=new ArrayList<String>();
chartproperty.add(chartjson.get(0));
userdatalist.add(new Userdata(column+".chart",chartproperty));
ArrayList<String> chartdata=new ArrayList<String>();
chartdata.add(chartjson.get(1));
userdatalist.add(new Userdata(column+".data",chartdata));
}
xmlrows.setUserdata(userdatalist);
return xmlrows;
}
public Rows getBrowserchartRows()
{
TemplateTable data=this.DogetPostSelect(maincol,mainsqldatatype,this.BrowserchartFilter,false);
return tu.getXMLRows(data,"Browserchart",codeBrowserchartlist,propBrowserchartlist,relationBrowserchartlist,maincolcaption,maindatadomain,this.getGroupuser());
}
public Items getBrowserchartForm()
{
// Same select as the grid rows, but with the last flag set to true.
TemplateTable data=this.DogetPostSelect(maincol,mainsqldatatype,this.BrowserchartFilter,true);
return tu.getXMLForm(data,"Browserchart",codeBrowserchartlist,propBrowserchartlist,relationBrowserchartlist,maincolcaption,maindatadomain,mainformfields,this.getGroupuser(),this.getRelationFilters());
}
public Rows getBrowserchartRowModified()
{return tu.getXMLRows(this.maindata,"Browserchart",codeBrowserchartlist,propBrowserchartlist,relationBrowserchartlist,maincolcaption,maindatadomain,this.getGroupuser());}
public Rows getBrowserchartRowUpdated()
{
UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
// Binding groupuser in the where clause keeps the update inside the caller's group; the values
// follow the SET placeholders, then objid and groupuser.
TemplateTable resultset=tu.getResultSet("update table_Browserchart set "+updatedata.getSet()+" where objid=? and groupuser=?", updatedata.getValues());
Rows xmlrows=null;
// The parent id signals success and "-1" signals no result.
if(resultset.getRowCount()>0) xmlrows= tu.getDeletedRows(this.getParentobjid());
else xmlrows=tu.getDeletedRows("-1");
return xmlrows;
}
public Rows getBrowserchartRowDeleted()
{
Rows xmlrows=null;
// Returns the parent id when the delete succeeds, otherwise "-1".
if(this.DogetPostDelete(this.childtabs)) xmlrows=tu.getDeletedRows(this.getParentobjid());
else xmlrows=tu.getDeletedRows("-1");
return xmlrows;
}
public void postBrowserchartContainer() throws DaoException
{
// Throws when no browserchart XML was stored or when the insert fails; the insert runs only if XML
// is present.
if (tu.isEmptyValue(this.getMainxml()) || !this.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
}
public Rows getBrowserchartByFilter()
{
FilterData filterdata = new FilterData(getFilters());
String vfilter=" groupuser='"+this.getGroupuser()+"'";
// The group restriction is always applied, for admins too; the filter clause is ANDed in only when
// filters were sent.
if(!tu.isEmptyValue(this.getFilters())) vfilter=vfilter+" and ("+filterdata.getWhere()+")";
String vquery="select * from table_Browserchart where "+vfilter;
TemplateTable data=tu.getResultSet(vquery, filterdata.getValues());
return tu.getXMLFilterRows(data,"Browserchart",codeBrowserchartlist,propBrowserchartlist,relationBrowserchartlist,this.maincol,this.maincolcaption,this.maindatadomain,this.getGroupuser());
}
}
