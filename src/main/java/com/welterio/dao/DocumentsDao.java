/*
 * Serves document records through the same request pattern as the developer DAO. The constructor
 * authenticates the token and stores paging, filters, data and the parent objid, which the select,
 * form, update, delete and insert methods then read. Columns are described by parallel arrays of
 * seven entries. Four of those columns have blank names and captions Release, Feature, Project and
 * Epic, and line up with a four-entry relation list. Filtered reads always stay within the
 * caller's group, with no admin exception.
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

import com.welterio.bean.DocumentsImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class DocumentsDao extends DocumentsImpl {

	Map<String, Cookie> cookies;
	Map<String, String> userdata;
	/**
	 * Indexes 1 to 4 have blank column names but INTEGER types and Int_t domains; index 6 is
	 * filepath with domain String300_t.
	 */
	private String[] maincol={"objid", "", "", "", "", "name", "filepath"}, maincolcaption={"", "Release", "Feature", "Project", "Epic", "Name", "File Path"}, summarycol={"name"}, summarycolcaption={"Name"};
	/**
	 * relationDocumentslist has four entries, one per blank relation column at indexes 1 to 4; the
	 * code list is empty.
	 */
	private String[] childtabs={""}, codeDocumentslist={}, relationDocumentslist={"", "", "", ""};
	private String[] mainsqldatatype={DataType.VARCHAR, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR}, summarysqldatatype={DataType.VARCHAR};
	private String[] mainformfields={"input", "input", "input", "input", "input", "input", "input"};
	private String[] maindatadomain={"Int_t", "Int_t", "Int_t", "Int_t", "Int_t", "Name_t", "String300_t"};
	private String[] propDocumentslist={};
	public DocumentsDao(UriInfo info, HttpHeaders headers) throws AuthenticationException {
		setObject("Documents");
		// Logging is on only when generate_log is present and non-empty.
		ACONST.GENERATE_LOG = !tu.isEmptyValue(info.getQueryParameters().getFirst("generate_log"));
		if(!tu.isEmptyValue(info.getPathParameters().getFirst("id")))setParentobjid(info.getPathParameters().getFirst("id").replace("", ""));else setSearchdata("");
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("token"))){setToken(info.getQueryParameters().getFirst("token"));
				// Group, user name and admin group come only from the verified token; a missing or
				// empty result throws AuthenticationException.
				userdata = ServiceManager.verifyUserToken(getToken());}if(userdata!=null && !userdata.isEmpty()){groupuser=userdata.get("groupuser");username=userdata.get("username");admingroup=userdata.get("admingroup");
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("pagesize"))) setPagesize(Integer.parseInt(info.getQueryParameters().getFirst("pagesize")));
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("page")))setPage(Integer.parseInt(info.getQueryParameters().getFirst("page")));if(!tu.isEmptyValue(info.getQueryParameters().getFirst("X-Forwarded-For")))setClientip(info.getQueryParameters().getFirst("X-Forwarded-For"));
		// Only filters containing char 1 also become searchdata, which non-admins then get limited
		// to their group.
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("filters"))){setFilters(info.getQueryParameters().getFirst("filters"));if (info.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))){setSearchdata(info.getQueryParameters().getFirst("filters"));}}
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("relationfilter"))) setRelationFilters(info.getQueryParameters().getFirst("relationfilter"));if(!tu.isEmptyValue(info.getQueryParameters().getFirst("data"))) setData(info.getQueryParameters().getFirst("data"));
		if(ACONST.GENERATE_LOG) {logger.info("getPathParameters=" + info.getPathParameters().values());logger.info("getQueryParameters=" + info.getQueryParameters().values());logger.info("User Data=" + userdata.toString());}cookies = headers.getCookies();
		// non-admin searches are limited to the user's group; char 2 separates conditions, char 1 separates column, operator and value
		if(!tu.isEmptyValue(getSearchdata())) if (!groupuser.equals(admingroup) ) setSearchdata(getSearchdata() + (char) 002 + "groupuser" + (char) 001 + "=" + (char) 001 + getGroupuser());
		} else throw new AuthenticationException("Authentication Failed for user=" + username + " Token ="	+ getToken());}

	/**
	 * Keeps the last header-split chunk whose lowercased text contains <documents>, prefixed again
	 * with "<?xml", as the main XML for postDocumentsContainer.
	 */
	public void setPostXml(String postxmldata) throws DaoException{
		if(tu.isEmptyValue(postxmldata))throw new DaoException("ERROR: Post XML Is null or empty");
		if(!postxmldata.contains("<?xml"))throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		for (String xmlrow : postxmldata.split("<\\?xml")) { String entityxml="";
        if (xmlrow.toLowerCase().contains("<documents>")) {entityxml = xmlrow.replace("<?", "");setMainxml("<?xml" + entityxml); if(ACONST.GENERATE_LOG) logger.info("Setting Main XML="+getMainxml());}
        }}

	/**
	 * The summary selects only the name column. Each chart column then adds a ".chart" config
	 * entry and a ".data" entry taken from elements 0 and 1 of getChartPropertyJSON.
	 */
	public Rows getDocumentsSummaryRows(){
		TemplateTable maindata=DogetPostSelect(summarycol,summarysqldatatype,DocumentsFilter,false);ArrayList<String> selectchartcols=tu.getChartSelectColumns("Documents");
		Rows rows=tu.getXMLSummaryRows(maindata,summarycolcaption);ArrayList<Userdata> userdata = rows.getUserdata();userdata.add(new Userdata("charts",selectchartcols));
		for(String chartcol:selectchartcols){ArrayList<Object> chartdata=tu.getChartPropertyJSON("Documents",maindata,chartcol); ArrayList<Object> chartconf=new ArrayList<Object>();chartconf.add(chartdata.get(0));
		userdata.add(new Userdata(chartcol+".chart",chartconf));ArrayList<Object> chartdataconf=new ArrayList<Object>();chartdataconf.add(chartdata.get(1));userdata.add(new Userdata(chartcol+".data",chartdataconf));
		}rows.setUserdata(userdata);return rows;
		}
	
	public Rows getDocumentsRows(){
		TemplateTable maindata=DogetPostSelect(maincol,mainsqldatatype,DocumentsFilter,false);
		return tu.getXMLRows(maindata, "Documents",codeDocumentslist,propDocumentslist,relationDocumentslist,maincolcaption,maindatadomain,getGroupuser());
		}

	public Items getDocumentsForm(){
		// Same columns as getDocumentsRows, with the last flag set to true for the form build;
		// relation filters are also passed so the relation columns can be narrowed.
		TemplateTable maindata=DogetPostSelect(maincol,mainsqldatatype,DocumentsFilter,true);
		return tu.getXMLForm(maindata,"Documents",codeDocumentslist,propDocumentslist,relationDocumentslist, maincolcaption, maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
		}

	public Rows getDocumentsRowModified()
		{
		// Uses the inherited maindata as it is, without querying.
		return tu.getXMLRows(maindata,"Documents",codeDocumentslist,propDocumentslist,relationDocumentslist,maincolcaption,maindatadomain,getGroupuser());
		}
		
	public Rows getDocumentsRowUpdated()
		{
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		// Restricts the update to the given objid within the caller's group.
		String updatesql="update table_Documents set "+updatedata.getSet()+" where objid=? and groupuser=?";
		Rows rows;
		if(tu.getResultSet(updatesql, updatedata.getValues()).getRowCount()>0){
		rows=tu.getDeletedRows(getParentobjid());}else{rows=tu.getDeletedRows("-1");}
		return rows;
		}

	public Rows getDocumentsRowDeleted()
		{
		Rows rows;
		// Deletion returns the objid when it succeeds, or "-1" when it fails.
		if(DogetPostDelete(childtabs)){
		rows=tu.getDeletedRows(getParentobjid());}else{rows=tu.getDeletedRows("-1");}
		return rows;
		}	
	public void postDocumentsContainer() throws DaoException{
		// Throws when setPostXml stored no <documents> chunk or when the insert reports failure.
		if (tu.isEmptyValue(getMainxml()) || !DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}
		
	public Rows getDocumentsByFilter(){
		FilterData filterdata = new FilterData(getFilters());
		// Unlike the developer filter, any non-empty filter is ANDed with the group condition for
		// every caller. For example, group g1 with filter where "name=?" becomes "groupuser='g1'
		// and (name=?)"; with no filters, every row in the group is returned.
		String where=" groupuser='"+getGroupuser()+"'";if(!tu.isEmptyValue(getFilters()))where=where +" and ("+filterdata.getWhere()+")";String sql="select * from table_Documents where "+where;TemplateTable maindata=tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(maindata, "Documents",codeDocumentslist,propDocumentslist,relationDocumentslist,maincol,maincolcaption,maindatadomain,getGroupuser());
		}
}
