/*
 * Serves REST requests for course bookings, turning table rows into grid rows, forms and chart
 * data and writing changes back. The constructor reads the path and query parameters and verifies
 * the token. It then stores group, user, paging, filter and data values in inherited state, which
 * every later method reads. The parallel column arrays are passed by position to the inherited
 * select and rendering helpers. A posted body must go through setPostXml before
 * postBookcourseContainer. Updates and filtered reads are limited to the caller's group, except
 * that filtered reads by an admin are not.
 */
package com.welterio.dao;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateTable;

import com.welterio.bean.BookcourseImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 * Fields such as tu, logger, groupuser, admingroup, maindata and BookcourseFilter are not declared
 * here; the constructor fills the user fields that the later row, form and filter methods depend
 * on.
 */
public class BookcourseDao extends BookcourseImpl {
Map<String,Cookie> cookies; Map<String,String> userdata;
private String[] deletetabs={"bookcourse,"};
private String[] childtabs={""};
private String[] childtabnames={""};
/**
 * Parallel arrays: position i of maincol, maincolcaption, mainsqldatatype, mainformfields and
 * maindatadomain describes one column, e.g. position 5 is amountpaid, "Amount Paid", NUMBER,
 * input, Money_t; all five hold 8 entries and must stay aligned when a column is added.
 */
private String[] maincol={"objid","","name","loginname","contactno","amountpaid","status","confirmationno"};
private String[] maincolcaption={"","Training","Name","Login Email","Contact No","Amount Paid","Status","Confirmation No"};
private String[] mainsqldatatype={cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.INTEGER,cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.NUMBER,cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.VARCHAR};
private String[] mainformfields={"input","input","input","input","input","input","combo","input"};
private String[] maindatadomain={"Int_t","Int_t","String200_t","Email_t","Phone_t","Money_t","Status_t","String50_t"};
/**
 * One comma-separated string with a filter per main column: splitting it gives 8 slots, and the
 * last two (status, confirmationno) are empty, so those columns get no filter.
 */
private String[] maincolsearch={"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#numeric_filter,,"};
//summary
private String[] summarycol={"name"};
private String[] summarycolcaption={"Name"};
private String[] summarysqldatatype={cms.service.jdbc.DataType.VARCHAR};
private String[] summarydatadomain={"Name_t"};
//reports
private String[] reportcol={"objid","contactno","name","loginname","amountpaid"};
private String[] reportcolcaption={"","Contact No","Name","Login Email","Amount Paid"};
private String[] reportsqldatatype={cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.VARCHAR,cms.service.jdbc.DataType.NUMBER};
private String[] reportdatadomain={"","Phone_t","String200_t","Email_t","Money_t"};
private String[] searchcol={"objid","contactno","name","loginname","amountpaid"};
private String[] searchcolcaption={"","Contact No","Name","Login Email","Amount Paid"};
private String[] searchcoltype={"integer","text","text","text","currency"};
private String[] searchdatadomain={"","Phone_t","String200_t","Email_t","Money_t"};
/**
 * Names status as the property column handed to the row and form renderers, alongside the empty
 * code and relation lists.
 */
private String[] propBookcourselist={"status"};
private String[] codeBookcourselist={};
private String[] relationBookcourselist={""};
//REST CONSTRUCTOR
public BookcourseDao(UriInfo uriInfo,HttpHeaders headers) throws AuthenticationException {
this.setObject("Bookcourse");

// Logging turns on for any non-empty generate_log value, whatever its content.
ACONST.GENERATE_LOG=!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
// A path id becomes the parent objid that update and delete target; without one, search data is
// reset to empty.
if(!tu.isEmptyValue(uriInfo.getPathParameters().getFirst("id"))) this.setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("",""));
else this.setSearchdata("");//when no parent is appended
// Without a token, userdata stays null and the check below throws AuthenticationException.
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("token")))
{
	this.setToken(uriInfo.getQueryParameters().getFirst("token"));
	this.userdata=cms.service.app.ServiceManager.verifyUserToken(this.getToken());
}


// Only a verified, non-empty user map lets the request go on; group, user and admin group come
// from it, not from the request.
if(this.userdata!=null && !this.userdata.isEmpty()) {
this.groupuser=this.userdata.get("groupuser");
this.username=this.userdata.get("username");
this.admingroup=this.userdata.get("admingroup");
// Integer.parseInt throws NumberFormatException on a non-numeric pagesize or page.
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize"))) this.setPagesize(Integer.parseInt(uriInfo.getQueryParameters().getFirst("pagesize")));
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("page"))) this.setPage(Integer.parseInt(uriInfo.getQueryParameters().getFirst("page")));
// The client IP comes from a query parameter with this name, not from the HTTP header.
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"))) this.setClientip(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"));
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters"))) 
{ this.setFilters(uriInfo.getQueryParameters().getFirst("filters"));
  // Filters that contain char 1 also become search data; char 1 separates field, operator and
  // value, and char 2 separates conditions, as the groupuser clause appended below shows.
  if(uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString((char)1))) this.setSearchdata(uriInfo.getQueryParameters().getFirst("filters"));
}
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter"))) this.setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
if(!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("data"))) this.setData(uriInfo.getQueryParameters().getFirst("data"));
if(ACONST.GENERATE_LOG){
logger.info("getPathParameters="+uriInfo.getPathParameters().values());
// Copies the parameters so the token can be dropped from the logged copy without touching the
// request's own map.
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
// Trace: "<?xml version='1.0'?><bookcourse>..</bookcourse>" splits into "" and "
// version='1.0'?><bookcourse>.."; the second piece loses "<?" and gets "<?xml" prepended again.
if (tu.isEmptyValue(postXml)) throw new DaoException("ERROR: Post XML Is null or empty");
else if (!postXml.contains("<?xml")) throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
else
{
String[] results=postXml.split("<\\?xml");
for(String result: results)
{
String xmlsufix="";
// The tag match ignores case; if several pieces hold a bookcourse element, the last one overwrites
// the main XML.
if(result.toLowerCase().contains("<bookcourse>")){
String entityxml=result.replace("<?", "");
this.setMainxml("<?xml"+entityxml);
if(ACONST.GENERATE_LOG) logger.info("Setting Main XML="+this.getMainxml());
}

}//end of for loop
}// end of else
}
/**
 * Returns summary rows plus userdata: "charts" lists the chart columns, and each column adds
 * "<column>.chart" and "<column>.data" from elements 0 and 1 of its chart JSON, so that list needs
 * at least two entries.
 */
public Rows getBookcourseSummaryRows()
{
TemplateTable data=this.DogetPostSelect(summarycol,summarysqldatatype,this.BookcourseFilter,false);
ArrayList<String> charts=tu.getChartSelectColumns("Bookcourse");
Rows xmlrows= tu.getXMLSummaryRows(data,this.summarycolcaption);
ArrayList<Userdata> userdatalist=xmlrows.getUserdata();
userdatalist.add(new Userdata("charts",charts));
for(String column:charts)
{
ArrayList<String> chartjson=tu.getChartPropertyJSON("Bookcourse",data,column);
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
public Rows getBookcourseRows()
{
TemplateTable data=this.DogetPostSelect(maincol,mainsqldatatype,this.BookcourseFilter,false);
return tu.getXMLRows(data,"Bookcourse",codeBookcourselist,propBookcourselist,relationBookcourselist,maincolcaption,maindatadomain,this.getGroupuser());
}
public Items getBookcourseForm()
{
// Same select as the grid, but with the last flag true.
TemplateTable data=this.DogetPostSelect(maincol,mainsqldatatype,this.BookcourseFilter,true);
return tu.getXMLForm(data,"Bookcourse",codeBookcourselist,propBookcourselist,relationBookcourselist,maincolcaption,maindatadomain,mainformfields,this.getGroupuser(),this.getRelationFilters());
}
/**
 * Renders the inherited maindata without querying, so it shows whatever an earlier step left
 * there.
 */
public Rows getBookcourseRowModified()
{return tu.getXMLRows(this.maindata,"Bookcourse",codeBookcourselist,propBookcourselist,relationBookcourselist,maincolcaption,maindatadomain,this.getGroupuser());}
public Rows getBookcourseRowUpdated()
{
// The where clause binds objid and groupuser, so only a row in the caller's group is changed; the
// values must line up with the SET placeholders followed by those two.
UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
TemplateTable resultset=tu.getResultSet("update table_Bookcourse set "+updatedata.getSet()+" where objid=? and groupuser=?", updatedata.getValues());
Rows xmlrows=null;
// Answers in the deleted-row format: the parent id when rows came back, "-1" when none did.
if(resultset.getRowCount()>0) xmlrows= tu.getDeletedRows(this.getParentobjid());
else xmlrows=tu.getDeletedRows("-1");
return xmlrows;
}
public Rows getBookcourseRowDeleted()
{
Rows xmlrows=null;
// Same convention as the update: parent id on success, "-1" on failure.
if(this.DogetPostDelete(this.childtabs)) xmlrows=tu.getDeletedRows(this.getParentobjid());
else xmlrows=tu.getDeletedRows("-1");
return xmlrows;
}
public void postBookcourseContainer() throws DaoException
{
// Fails when no bookcourse XML was stored by setPostXml or when the insert returns false; with no
// XML, the insert is never tried.
if (tu.isEmptyValue(this.getMainxml()) || !this.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
}
public Rows getBookcourseByFilter()
{
FilterData filterdata = new FilterData(getFilters());
// Non-admin with filters: own group and the filter clause; admin: the filter clause alone, with no
// group limit; empty or missing admingroup: own group only, filters ignored.
String vfilter=" groupuser='"+this.getGroupuser()+"'";
if(!tu.isEmptyValue(this.getFilters()) && !tu.isEmptyValue(this.admingroup) && !this.admingroup.equalsIgnoreCase(this.getGroupuser())) vfilter=vfilter+" and ("+filterdata.getWhere()+")";
if(!tu.isEmptyValue(this.admingroup) && this.admingroup.equalsIgnoreCase(this.getGroupuser())) vfilter=filterdata.getWhere();
String vquery="select * from table_Bookcourse where "+vfilter;
TemplateTable data=tu.getResultSet(vquery, filterdata.getValues());
return tu.getXMLFilterRows(data,"Bookcourse",codeBookcourselist,propBookcourselist,relationBookcourselist,this.maincol,this.maincolcaption,this.maindatadomain,this.getGroupuser());
}
}
