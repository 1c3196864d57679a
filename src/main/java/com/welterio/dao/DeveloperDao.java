/*
 * Serves developer records to a REST layer. The constructor reads the JAX-RS path and query
 * parameters, checks the token with ServiceManager, and fills the inherited request state (group,
 * user, paging, filters, data, parent objid) that every later method reads. So each instance must
 * be built first, and building it throws AuthenticationException when the token does not verify.
 * Reads and forms hand the parallel column arrays to the inherited DogetPostSelect and the tu
 * helpers to build dhtmlx rows, forms and chart summaries. Inserts go through setPostXml and then
 * postDeveloperContainer; updates and filtered reads build SQL through UpdateData and FilterData.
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

import com.welterio.bean.DeveloperImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class DeveloperDao extends DeveloperImpl {
	Map<String, Cookie> cookies;
	Map<String, String> userdata;
	/**
	 * Arrays with the same prefix run in parallel by index: maincol, maincolcaption,
	 * mainsqldatatype, maindatadomain and mainformfields each hold 15 entries. For example, index
	 * 7 is hourlyrate, captioned "Expected Hourly Rate", typed NUMBER with domain Money_t.
	 * skillcode is listed as a code column, and jobtype and status as property columns.
	 */
	private String[] deletetabs={"developer,"}, childtabnames={""}, maincol={"objid", "name", "lastname", "startdate", "enddate", "experience", "estimatedhr", "hourlyrate", "offerrate", "phone", "jobstartdate", "terminationdate", "skillcode", "jobtype", "status"}, maincolcaption={"", "First Name", "Last Name", "Available From", "Available To", "Brief Experience", "Estimated Hr", "Expected Hourly Rate", "Offer Rate", "Mobile No", "Job Start Date", "Termination Date", "Skill", "Job Type", "Status"}, summarycol={"name"}, summarycolcaption={"Name"}, reportcol={"objid", "name", "lastname"}, reportcolcaption={"", "First Name", "Last Name"}, searchcol={"objid", "name", "lastname"}, searchcolcaption={"", "First Name", "Last Name"}, propDeveloperlist={"jobtype", "status"};
	private String[] childtabs={""}, codeDeveloperlist={"skillcode"}, relationDeveloperlist={};
	private String[] mainsqldatatype={DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.DATE, DataType.DATE, DataType.VARCHAR, DataType.INTEGER, DataType.NUMBER, DataType.NUMBER, DataType.VARCHAR, DataType.DATE, DataType.DATE, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR}, summarysqldatatype={DataType.VARCHAR}, reportsqldatatype={DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR}, searchcoltype={"integer", "text", "text"};
	private String[] mainformfields={"input", "input", "input", "input", "input", "input", "input", "input", "input", "input", "input", "input", "input", "input", "input"};
	/**
	 * One comma-separated string with a text filter for each of the first three columns (objid,
	 * name, lastname) and empty slots for the remaining twelve.
	 */
	private String[] maincolsearch={"#text_filter,#text_filter,#text_filter,,,,,,,,,,,,"};
	private String[]  maindatadomain={"Int_t", "Name_t", "Name_t", "Date_t", "Date_t", "String4000_t", "Int_t", "Money_t", "Money_t", "Phone_t", "Date_t", "Date_t", "Code_t", "Status_t", "Status_t"}, summarydatadomain={"Name_t"}, reportdatadomain={"", "Name_t", "Name_t"}, searchdatadomain={"", "Name_t", "Name_t"};
	public DeveloperDao(UriInfo info, HttpHeaders headers) throws AuthenticationException {
		setObject("Developer");
		// Any non-empty generate_log value turns on logging for this request.
		ACONST.GENERATE_LOG = !tu.isEmptyValue(info.getQueryParameters().getFirst("generate_log"));
		// A path id becomes the parent objid that update and delete act on; without one,
		// searchdata is reset to empty.
		if(!tu.isEmptyValue(info.getPathParameters().getFirst("id")))setParentobjid(info.getPathParameters().getFirst("id").replace("", ""));else setSearchdata("");
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("token"))){setToken(info.getQueryParameters().getFirst("token"));
				// Without a token, userdata stays null and the else branch throws
				// AuthenticationException.
				userdata = ServiceManager.verifyUserToken(getToken());}if(userdata!=null && !userdata.isEmpty()){groupuser=userdata.get("groupuser");username=userdata.get("username");admingroup=userdata.get("admingroup");
		// Integer.parseInt throws NumberFormatException when pagesize or page is not numeric.
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("pagesize"))) setPagesize(Integer.parseInt(info.getQueryParameters().getFirst("pagesize")));
		// The client IP comes from a query parameter named X-Forwarded-For, not from the request
		// header.
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("page")))setPage(Integer.parseInt(info.getQueryParameters().getFirst("page")));if(!tu.isEmptyValue(info.getQueryParameters().getFirst("X-Forwarded-For")))setClientip(info.getQueryParameters().getFirst("X-Forwarded-For"));
		// Filters are always kept for getDeveloperByFilter, but they are copied into searchdata
		// only when they contain char 1, the column/operator/value separator.
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("filters"))){setFilters(info.getQueryParameters().getFirst("filters"));if (info.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))){setSearchdata(info.getQueryParameters().getFirst("filters"));}}
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("relationfilter"))) setRelationFilters(info.getQueryParameters().getFirst("relationfilter"));if(!tu.isEmptyValue(info.getQueryParameters().getFirst("data"))) setData(info.getQueryParameters().getFirst("data"));
		if(ACONST.GENERATE_LOG) {logger.info("getPathParameters=" + info.getPathParameters().values());logger.info("getQueryParameters=" + info.getQueryParameters().values());logger.info("User Data=" + userdata.toString());}cookies = headers.getCookies();
		// non-admin searches are limited to the user's group; char 2 separates conditions, char 1 separates column, operator and value
		if(!tu.isEmptyValue(getSearchdata())) if (!groupuser.equals(admingroup) ) setSearchdata(getSearchdata() + (char) 002 + "groupuser" + (char) 001 + "=" + (char) 001 + getGroupuser());
		} else throw new AuthenticationException("Authentication Failed for user=" + username + " Token ="	+ getToken());}

	/**
	 * Splits the body on each XML header. The chunk whose lowercased text contains <developer>
	 * gets its header restored and becomes the main XML, and a later matching chunk overwrites an
	 * earlier one. For example, "<?xml version='1.0'?><developer>..." splits into "" and "
	 * version='1.0'?><developer>...", which is stored as "<?xml version='1.0'?><developer>...".
	 */
	public void setPostXml(String postxmldata) throws DaoException{
		if(tu.isEmptyValue(postxmldata))throw new DaoException("ERROR: Post XML Is null or empty");
		if(!postxmldata.contains("<?xml"))throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		for (String xmlrow : postxmldata.split("<\\?xml")) { String entityxml="";
        if (xmlrow.toLowerCase().contains("<developer>")) {entityxml = xmlrow.replace("<?", "");setMainxml("<?xml" + entityxml); if(ACONST.GENERATE_LOG) logger.info("Setting Main XML="+getMainxml());}
        }}

	/**
	 * Builds name-only summary rows and attaches chart userdata. A "charts" entry lists the chart
	 * columns, then each column adds "<col>.chart" and "<col>.data" from elements 0 and 1 of
	 * getChartPropertyJSON. For example, a status chart yields status.chart and status.data.
	 */
	public Rows getDeveloperSummaryRows(){
		TemplateTable maindata=DogetPostSelect(summarycol,summarysqldatatype,DeveloperFilter,false);ArrayList<String> selectchartcols=tu.getChartSelectColumns("Developer");
		Rows rows=tu.getXMLSummaryRows(maindata,summarycolcaption);ArrayList<Userdata> userdata = rows.getUserdata();userdata.add(new Userdata("charts",selectchartcols));
		for(String chartcol:selectchartcols){ArrayList<Object> chartdata=tu.getChartPropertyJSON("Developer",maindata,chartcol); ArrayList<Object> chartconf=new ArrayList<Object>();chartconf.add(chartdata.get(0));
		userdata.add(new Userdata(chartcol+".chart",chartconf));ArrayList<Object> chartdataconf=new ArrayList<Object>();chartdataconf.add(chartdata.get(1));userdata.add(new Userdata(chartcol+".data",chartdataconf));
		}rows.setUserdata(userdata);return rows;
		}
	
	public Rows getDeveloperRows(){
		// Selects all 15 main columns; the form variant passes true as the last flag where this
		// one passes false.
		TemplateTable maindata=DogetPostSelect(maincol,mainsqldatatype,DeveloperFilter,false);
		return tu.getXMLRows(maindata, "Developer",codeDeveloperlist,propDeveloperlist,relationDeveloperlist,maincolcaption,maindatadomain,getGroupuser());
		}

	public Items getDeveloperForm(){
		TemplateTable maindata=DogetPostSelect(maincol,mainsqldatatype,DeveloperFilter,true);
		return tu.getXMLForm(maindata,"Developer",codeDeveloperlist,propDeveloperlist,relationDeveloperlist, maincolcaption, maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
		}

	/**
	 * Formats the inherited maindata as it stands, without running a new select.
	 */
	public Rows getDeveloperRowModified()
		{
		return tu.getXMLRows(maindata,"Developer",codeDeveloperlist,propDeveloperlist,relationDeveloperlist,maincolcaption,maindatadomain,getGroupuser());
		}
		
	public Rows getDeveloperRowUpdated()
		{
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		// The update matches both the parent objid and the caller's group, so a row in another
		// group is left unchanged.
		String updatesql="update table_Developer set "+updatedata.getSet()+" where objid=? and groupuser=?";
		Rows rows;
		// A positive row count returns rows carrying the objid; otherwise "-1" signals that
		// nothing changed.
		if(tu.getResultSet(updatesql, updatedata.getValues()).getRowCount()>0){
		rows=tu.getDeletedRows(getParentobjid());}else{rows=tu.getDeletedRows("-1");}
		return rows;
		}

	public Rows getDeveloperRowDeleted()
		{
		Rows rows;
		if(DogetPostDelete(childtabs)){
		rows=tu.getDeletedRows(getParentobjid());}else{rows=tu.getDeletedRows("-1");}
		return rows;
		}	
	public void postDeveloperContainer() throws DaoException{
		// The check short-circuits: when no <developer> chunk was stored, the insert is never
		// attempted and the exception is thrown.
		if (tu.isEmptyValue(getMainxml()) || !DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}
		
	public Rows getDeveloperByFilter(){
		FilterData filterdata = new FilterData(getFilters());
		// Starts from the caller's group. A non-admin with filters gets " groupuser='g1' and
		// (name=?)"; an admin gets the filter's where clause alone. When admingroup is empty, only
		// the group condition remains and the filters are ignored.
		String where=" groupuser='"+getGroupuser()+"'";if(!tu.isEmptyValue(getFilters()) && !tu.isEmptyValue(admingroup))if (!admingroup.equalsIgnoreCase(getGroupuser())) where=where +" and ("+filterdata.getWhere()+")";if(!tu.isEmptyValue(admingroup))if (admingroup.equalsIgnoreCase(getGroupuser())) where=filterdata.getWhere();
		String sql="select * from table_Developer where "+where;TemplateTable maindata=tu.getResultSet(sql, filterdata.getValues());
		// Passes maincol as well, so result columns can be matched to their captions and domains.
		return tu.getXMLFilterRows(maindata, "Developer",codeDeveloperlist,propDeveloperlist,relationDeveloperlist,maincol,maincolcaption,maindatadomain,getGroupuser());
		}
}
