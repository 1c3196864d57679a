/*
 * Serves REST requests for the user-license entity: the constructor reads the path and query
 * parameters, verifies the token through ServiceManager, and fills inherited state such as group,
 * user, paging, filters and data. If verification yields no user data, the constructor throws
 * AuthenticationException. Later calls read that state. The list, summary and form methods query
 * through DogetPostSelect using the column arrays and pass the results to the tu builders. The
 * update, delete and filter methods act on the objid and group captured at construction.
 * setPostXml must run before postUserlicenseContainer, because the insert requires the main XML
 * that setPostXml stores.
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

import com.welterio.bean.UserlicenseImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class UserlicenseDao extends UserlicenseImpl {

	/**
	 * Request cookies, stored only after authentication succeeds.
	 */
	Map<String, Cookie> cookies;
	/**
	 * Result of token verification, from which groupuser, username and admingroup are read; it
	 * stays null when no token parameter is given, which sends the constructor into its throwing
	 * branch.
	 */
	Map<String, String> userdata;
	
 
	/*
	 * maincol is the list of all columns in a table 
	 */
	
	private String[] deletetabs = new String[] { "userlicense," ,};

	/**
	 * Passed to DogetPostDelete by the delete method; it holds a single empty name.
	 */
	private String[] childtabs = new String[] { "",};
	private String[] childtabnames = new String[] { "",};

	
	/*User license*/

	private String[] maincol = new String[] { "objid","name","licensekey","licensecount","groupid" ,};
	/**
	 * Parallel to maincol by index: objid gets an empty caption and the name column is shown as
	 * "Login".
	 */
	private String[] maincolcaption = new String[] { "","Login","User License Key","License Count","GroupId" ,};
	/**
	 * SQL type for each maincol entry in the same order; objid is declared VARCHAR while
	 * licensecount and groupid are INTEGER.
	 */
	private String[] mainsqldatatype = new String[] { DataType.VARCHAR ,DataType.VARCHAR ,DataType.VARCHAR ,DataType.INTEGER ,DataType.INTEGER ,};
        /**
         * Form widget for each maincol entry, used only by getUserlicenseForm.
         */
        private String[] mainformfields =  new String[] { "input" , "input" , "input" , "input" , "input" , };
        private String[] maindatadomain =  new String[] { "Int_t" , "Name_t" , "String500_t" , "Int_t" , "Int_t" , };
	/**
	 * A single string holding five comma-separated grid filter tokens, one for each main column.
	 */
	private String[] maincolsearch = new String[] { "#text_filter,#text_filter,#text_filter,#text_filter,#text_filter" , };
        /**
         * The summary selects only the name column, with its own caption, type and domain arrays.
         */
        private String[] summarycol = new String[] { "name" , };
	private String[] summarycolcaption = new String[] {  "Name" ,  };
	private String[] summarysqldatatype = new String[] {  DataType.VARCHAR ,};
	private String[] summarydatadomain =  new String[] { "Name_t" ,};
	
	private String[] reportcol = new String[] { "objid","name","licensekey","licensecount","groupid" ,};
	private String[] reportcolcaption = new String[] { "" , "Login" , "User License Key" , "License Count" , "GroupId" , };
	private String[] reportsqldatatype = new String[] { DataType.VARCHAR ,DataType.VARCHAR ,DataType.VARCHAR ,DataType.INTEGER ,DataType.INTEGER ,};
        private String[] reportdatadomain =  new String[] { "" , "Name_t" , "String500_t" , "Int_t" , "Int_t" , };
	
	private String[] searchcol = new String[] { "objid","name","licensekey","licensecount","groupid" ,};
        private String[] searchcolcaption = new String[] { "" , "Login" , "User License Key" , "License Count" , "GroupId" , };
        /**
         * Search types are the words "integer" and "text", not DataType constants.
         */
        private String[] searchcoltype = new String[] { "integer" , "text" , "text" , "integer" , "integer" , };
        private String[] searchdatadomain =  new String[] { "" , "Name_t" , "String500_t" , "Int_t" , "Int_t" , };
               
	/**
	 * These three empty lists are passed to every tu row and form builder.
	 */
	private String[] propUserlicenselist = new String[] {};
	private String[] codeUserlicenselist = new String[] {  };
	private String[] relationUserlicenselist = new String[] {  };
	


	/**
	 * The order matters here: the entity name and the id or empty search data are set before the
	 * token check, so they are in place even when authentication then fails.
	 */
	public UserlicenseDao(UriInfo ui, HttpHeaders headers) throws AuthenticationException {
		setObject("Userlicense") ;
		// The log flag is true whenever generate_log is non-empty, whatever its value.
		ACONST.GENERATE_LOG=!tu.isEmptyValue(ui.getQueryParameters().getFirst("generate_log"));
		// With an id path parameter the request targets one record; otherwise search data starts
		// empty, so only a structured filter can fill it.
		if(!tu.isEmptyValue(ui.getPathParameters().getFirst("id"))) {
			setParentobjid(ui.getPathParameters().getFirst("id").replace("", "")) ;
		}else {
			setSearchdata("");
			
		}
		
		// The token is verified only when it is present; without it, userdata stays null and the
		// else branch throws.
		if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("token"))){
			setToken(ui.getQueryParameters().getFirst("token"));
			userdata  = ServiceManager.verifyUserToken(getToken()) ;
		}
		
		if(userdata != null && !userdata.isEmpty()) {
			groupuser = userdata.get("groupuser") ;
			username = userdata.get("username") ;
			admingroup = userdata.get("admingroup") ;
			
			// pagesize and page go through Integer.parseInt, so a non-numeric value throws
			// NumberFormatException out of the constructor.
			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("pagesize"))){
				setPagesize(Integer.parseInt(ui.getQueryParameters().getFirst("pagesize")));
			}

			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("page"))){
				setPage(Integer.parseInt(ui.getQueryParameters().getFirst("page")));
			}
			
			// The client IP is taken from a query parameter with this name, not from the request
			// headers.
			if (!tu.isEmptyValue(ui.getQueryParameters().getFirst("X-Forwarded-For"))) {
				setClientip(ui.getQueryParameters().getFirst("X-Forwarded-For")) ;
			}
	
			if (!tu.isEmptyValue(ui.getQueryParameters().getFirst("filters"))) {
				setFilters(ui.getQueryParameters().getFirst("filters")) ;
				if(ui.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))) {
					setSearchdata(ui.getQueryParameters().getFirst("filters")) ;
				}
			}
			
			if (!tu.isEmptyValue(ui.getQueryParameters().getFirst("relationfilter"))) {
				setRelationFilters(ui.getQueryParameters().getFirst("relationfilter")) ;
			}
			
			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("data"))) {
				setData(ui.getQueryParameters().getFirst("data")) ;
			}
			
			if(ACONST.GENERATE_LOG) {
				logger.info("getPathParameters=" +ui.getPathParameters().values());
				logger.info("getQueryParameters=" + ui.getQueryParameters().values());
				logger.info("User Data=" + userdata.toString()) ;
			}
				
			cookies = headers.getCookies();
	
			if(!tu.isEmptyValue(getSearchdata()) && !tu.isEmptyValue(admingroup)) {
				if (!groupuser.equals(admingroup)) {
					setSearchdata(getSearchdata() + Character.toString((char) 2) + "groupuser" + Character.toString((char) 1) + "="
							+ Character.toString((char) 1) + getGroupuser()) ;
				}
			}
			
		}else {
			// username is still null at this point, because it is only set in the authenticated
			// branch.
			throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken()) ;
		}
		
		
	}
	
	/**
	 * Callers must run this before postUserlicenseContainer, which fails when no main XML has been
	 * stored.
	 */
	public void setPostXml(String postxml) throws DaoException {
		if(tu.isEmptyValue(postxml)) {
			throw new DaoException("ERROR: Post XML Is null or empty") ;
		}

		if(!postxml.contains("<?xml")) {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.") ;
		}
			
		String[] xmldocs = postxml.split("<?xml");
		for (String xmlelems : xmldocs) {
			String xmlpostbody ="";
			// Only pieces that contain a userlicense element, in any letter case, are stored; when
			// several match, the last one stored wins.
			if (xmlelems.toLowerCase().contains("<userlicense>")) {
		        xmlpostbody = xmlelems.replace("<?","") ;
		        setMainxml("<?xml" + xmlpostbody);
				if(ACONST.GENERATE_LOG) {
					logger.info("Setting Main XML=" + getMainxml()) ;
				} 
			}
		}
		
	}
	
	/**
	 * Appends chart metadata to the summary rows: a "charts" entry listing the chart columns, then
	 * for each column two entries built from elements 0 and 1 of getChartPropertyJSON. For
	 * example, a chart named groupid adds groupid.chart and groupid.data.
	 */
	public Rows getUserlicenseSummaryRows() {
		TemplateTable rs = DogetPostSelect(summarycol,summarysqldatatype,UserlicenseFilter,false) ;
		ArrayList<String> chartfields = tu.getChartSelectColumns("Userlicense");
		Rows xml = tu.getXMLSummaryRows(rs,summarycolcaption);
		ArrayList<Userdata> api = xml.getUserdata() ;
		api.add(new Userdata("charts",chartfields)) ;
		for(String chart : chartfields) {
			ArrayList chartjson = tu.getChartPropertyJSON("Userlicense",rs,chart) ;
			ArrayList a2 = new ArrayList() ;
			a2.add(chartjson.get(0)) ;
			api.add(new Userdata(chart + ".chart",a2)) ;
			ArrayList a3 = new ArrayList() ;
			a3.add(chartjson.get(1)) ;
			api.add(new Userdata(chart + ".data",a3)) ;
		}
		xml.setUserdata(api) ;
		return xml ;
	}
	
	/**
	 * Runs the same select as the form but with false as the last flag, and renders grid rows
	 * scoped to the caller's group.
	 */
	public Rows getUserlicenseRows()  {
		TemplateTable rs = DogetPostSelect(maincol,mainsqldatatype,UserlicenseFilter,false) ;
		return tu.getXMLRows(rs,"Userlicense",codeUserlicenselist,propUserlicenselist,relationUserlicenselist,maincolcaption,maindatadomain,getGroupuser()) ;
	}
	
	public Items getUserlicenseForm()  { 
		// Differs from the list and summary calls only in passing true as the last DogetPostSelect
		// argument.
		TemplateTable rs = DogetPostSelect(maincol,mainsqldatatype,UserlicenseFilter,true) ;
		return tu.getXMLForm(rs,"Userlicense",codeUserlicenselist,propUserlicenselist,relationUserlicenselist,maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters()) ;
        } 	
	
	/**
	 * Builds rows from the inherited maindata instead of running a new query.
	 */
	public Rows getUserlicenseRowModified() {
		 return tu.getXMLRows(maindata,"Userlicense",codeUserlicenselist,propUserlicenselist,relationUserlicenselist,maincolcaption,maindatadomain,getGroupuser()) ;
	}
	
	/**
	 * The data parameter becomes the SET clause, and the WHERE clause limits the update to the
	 * parent objid inside the caller's group. A non-empty result reports the objid; otherwise "-1"
	 * is reported.
	 */
	public Rows getUserlicenseRowUpdated() {
		 Rows xml = null;
		 String sqlsave = "update table_Userlicense set " + getData() + " where objid='" + getParentobjid() + "' and groupuser='" + getGroupuser() + "'";
		 TemplateTable rs = tu.getResultSet(sqlsave);
		 if(rs.getRowCount() > 0 ) {
			 xml = tu.getDeletedRows(getParentobjid());
		 }else {
			 xml = tu.getDeletedRows("-1");
		 }
		 
		 return xml ;
	 }
	
	/**
	 * Deletes through DogetPostDelete with childtabs and reports the parent objid on success or
	 * "-1" on failure, the same convention as the update.
	 */
	public Rows getUserlicenseRowDeleted() {
		Rows xml = null;
		boolean deleteFlag = DogetPostDelete(childtabs) ;
		if(deleteFlag) {
			 xml = tu.getDeletedRows(getParentobjid());
		 }else {
			 xml = tu.getDeletedRows("-1");
		 }
		 
		 return xml ;
	}
	
	/**
	 * Inserts only when setPostXml has stored main XML; otherwise it throws.
	 */
	public void postUserlicenseContainer() throws DaoException {
		if(!tu.isEmptyValue(getMainxml())) {
			DogetPostInsert();
		}else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName()) ;
		}
	}

	/**
	 * The WHERE clause always begins with the caller's group, and filters are appended as written.
	 * For example, group g7 with the filter licensecount>5 gives where  groupuser='g7' and
	 * licensecount>5.
	 */
	public Rows getUserlicenseByFilter() {
		String where = " groupuser='" + getGroupuser() + "'";
		if(!tu.isEmptyValue(getFilters())) {
			where +=  " and " + getFilters() ;
		}
		String sqlfilter = "select * from table_Userlicense where " + where ;
		TemplateTable rs = tu.getResultSet(sqlfilter) ;
		return tu.getXMLFilterRows(rs,"Userlicense",codeUserlicenselist,propUserlicenselist,relationUserlicenselist,maincol,maincolcaption,maindatadomain,getGroupuser()) ;
	}

	

	



	


	
}
