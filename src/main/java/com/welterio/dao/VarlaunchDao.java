/*
 * Serves REST requests for the Varlaunch entity, following the same flow as the user-license DAO:
 * the constructor authenticates through a token and captures request state, and later calls
 * select, render, update, delete, filter or insert using that state. Its update and filter queries
 * take their values from UpdateData and FilterData and pass them to tu.getResultSet together with
 * the SQL. Its insert throws when DogetPostInsert reports failure. setPostXml must store the main
 * XML before postVarlaunchContainer is called.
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

import com.welterio.bean.VarlaunchImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class VarlaunchDao extends VarlaunchImpl {

	/**
	 * Request cookies, stored after authentication succeeds.
	 */
	Map<String, Cookie> cookies;
	/**
	 * Token verification result that supplies groupuser, username and admingroup; it stays null
	 * without a token.
	 */
	Map<String, String> userdata;
	
	
	/**
	 * The tables that DogetPostDelete receives; it holds a single empty name.
	 */
	private String[] childtabs = new String[] { "",};
	
	
	/**
	 * The second entry has an empty column name, paired with the caption LaunchImage, an INTEGER
	 * type and an Int_t domain; all the main arrays line up by index.
	 */
	private String[] maincol = new String[] { "objid","","name","keyvalue","description" ,};
	private String[] maincolcaption = new String[] { "","LaunchImage","Key Name","Secret Key","Description" ,};
	private String[] mainsqldatatype = new String[] { DataType.VARCHAR ,DataType.INTEGER ,DataType.VARCHAR ,DataType.VARCHAR ,DataType.VARCHAR ,};
    /**
     * The keyvalue column, captioned Secret Key, is rendered as a password field.
     */
    private String[] mainformfields =  new String[] { "input" , "input" , "input" , "password" , "input" , };
    private String[] maindatadomain =  new String[] { "Int_t" , "Int_t" , "Name_t" , "String200_t" , "String300_t" , };
    private String[] summarycol = new String[] { "name" , };
	private String[] summarycolcaption = new String[] {  "Name" ,  };
	private String[] summarysqldatatype = new String[] {  DataType.VARCHAR ,};
	private String[] propVarlaunchlist = new String[] {};
	private String[] codeVarlaunchlist = new String[] {  };
	/**
	 * Holds one empty string, unlike the empty property and code lists.
	 */
	private String[] relationVarlaunchlist = new String[] { "" };
	
	/**
	 * Parses the request the same way as UserlicenseDao and throws AuthenticationException when no
	 * user data is obtained.
	 */
	public VarlaunchDao(UriInfo ui, HttpHeaders headers) throws AuthenticationException {
		setObject("Varlaunch") ;
		ACONST.GENERATE_LOG=!tu.isEmptyValue(ui.getQueryParameters().getFirst("generate_log"));
		if(!tu.isEmptyValue(ui.getPathParameters().getFirst("id"))) {
			// The id path parameter selects one record; without it, search data is reset to empty.
			setParentobjid(ui.getPathParameters().getFirst("id").replace("", "")) ;
		}else {
			setSearchdata("");
			
		}
		
		if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("token"))){
			setToken(ui.getQueryParameters().getFirst("token"));
			userdata  = ServiceManager.verifyUserToken(getToken()) ;
		}
		
		if(userdata != null && !userdata.isEmpty()) {
			groupuser = userdata.get("groupuser") ;
			username = userdata.get("username") ;
			admingroup = userdata.get("admingroup") ;
			
			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("pagesize"))){
				// A non-numeric pagesize or page value throws NumberFormatException from the
				// constructor.
				setPagesize(Integer.parseInt(ui.getQueryParameters().getFirst("pagesize")));
			}

			if(!tu.isEmptyValue(ui.getQueryParameters().getFirst("page"))){
				setPage(Integer.parseInt(ui.getQueryParameters().getFirst("page")));
			}
			
			if (!tu.isEmptyValue(ui.getQueryParameters().getFirst("X-Forwarded-For"))) {
				setClientip(ui.getQueryParameters().getFirst("X-Forwarded-For")) ;
			}
	
			if (!tu.isEmptyValue(ui.getQueryParameters().getFirst("filters"))) {
				setFilters(ui.getQueryParameters().getFirst("filters")) ;
				// A filter containing char 1 is structured search data as well as a raw filter.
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
	
			if(!tu.isEmptyValue(getSearchdata())) {
				if (!groupuser.equals(admingroup)) {
					setSearchdata(getSearchdata() + Character.toString((char) 2) + "groupuser" + Character.toString((char) 1) + "="
							+ Character.toString((char) 1) + getGroupuser()) ;
				}
			}
			
		}else {
			throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken()) ;
		}
		
		
	}
	
	public void setPostXml(String postxml) throws DaoException {
		if(tu.isEmptyValue(postxml)) {
			throw new DaoException("ERROR: Post XML Is null or empty") ;
		}

		if(!postxml.contains("<?xml")) {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.") ;
		}
			
		// The escaped pattern splits only at a literal "<?xml"; for example, a piece such as
		// version="1.0"?><varlaunch>… is stored again as <?xml version="1.0"?><varlaunch>….
		String[] xmldocs = postxml.split("<\\?xml");
		for (String xmlelems : xmldocs) {
			String xmlpostbody ="";
			// When several pieces contain a varlaunch element, the last one becomes the main XML.
			if (xmlelems.toLowerCase().contains("<varlaunch>")) {
		        xmlpostbody = xmlelems.replace("<?","") ;
		        setMainxml("<?xml" + xmlpostbody);
				if(ACONST.GENERATE_LOG) {
					logger.info("Setting Main XML=" + getMainxml()) ;
				} 
			}
		}
		
	}
	
	/**
	 * Adds a "charts" entry, then a .chart and a .data userdata entry for each chart column, taken
	 * from elements 0 and 1 of the chart JSON.
	 */
	public Rows getVarlaunchSummaryRows() {
		TemplateTable rs = DogetPostSelect(summarycol,summarysqldatatype,VarlaunchFilter,false) ;
		ArrayList<String> chartfields = tu.getChartSelectColumns("Varlaunch");
		Rows xml = tu.getXMLSummaryRows(rs,summarycolcaption);
		ArrayList<Userdata> userdatalist = xml.getUserdata() ;
		userdatalist.add(new Userdata("charts",chartfields)) ;
		for(String chart : chartfields) {
			ArrayList chartjson = tu.getChartPropertyJSON("Varlaunch",rs,chart) ;
			ArrayList chartprop = new ArrayList() ;
			chartprop.add(chartjson.get(0)) ;
			userdatalist.add(new Userdata(chart + ".chart",chartprop)) ;
			ArrayList chartdata = new ArrayList() ;
			chartdata.add(chartjson.get(1)) ;
			userdatalist.add(new Userdata(chart + ".data",chartdata)) ;
		}
		xml.setUserdata(userdatalist) ;
		return xml ;
	}
	
	public Rows getVarlaunchRows()  {
		// Uses false as the last select flag, whereas the form call passes true.
		TemplateTable rs = DogetPostSelect(maincol,mainsqldatatype,VarlaunchFilter,false) ;
		return tu.getXMLRows(rs,"Varlaunch",codeVarlaunchlist,propVarlaunchlist,relationVarlaunchlist,maincolcaption,maindatadomain,getGroupuser()) ;
	}
	
	public Items getVarlaunchForm()  { 
		TemplateTable rs = DogetPostSelect(maincol,mainsqldatatype,VarlaunchFilter,true) ;
		return tu.getXMLForm(rs,"Varlaunch",codeVarlaunchlist,propVarlaunchlist,relationVarlaunchlist,maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters()) ;
        } 	
	
	/**
	 * Renders the inherited maindata without querying.
	 */
	public Rows getVarlaunchRowModified() {
		 return tu.getXMLRows(maindata,"Varlaunch",codeVarlaunchlist,propVarlaunchlist,relationVarlaunchlist,maincolcaption,maindatadomain,getGroupuser()) ;
	}
	
	public Rows getVarlaunchRowUpdated() {
		 Rows xml = null;
		 // Built from the data parameter, the parent objid and the group; its getSet output
		 // becomes the SET clause and getValues goes to tu.getResultSet with the SQL.
		 UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		 String sqlsave = "update table_Varlaunch set " + updatedata.getSet() + " where objid=? and groupuser=?";
		 TemplateTable rs = tu.getResultSet(sqlsave, updatedata.getValues());
		 // A non-empty result reports the objid; otherwise "-1" is reported.
		 if(rs.getRowCount() > 0 ) {
			 xml = tu.getDeletedRows(getParentobjid());
		 }else {
			 xml = tu.getDeletedRows("-1");
		 }
		 
		 return xml ;
	 }
	
	public Rows getVarlaunchRowDeleted() {
		Rows xml = null;
		// DogetPostDelete's boolean picks between the objid and "-1".
		boolean deleteFlag = DogetPostDelete(childtabs) ;
		if(deleteFlag) {
			 xml = tu.getDeletedRows(getParentobjid());
		 }else {
			 xml = tu.getDeletedRows("-1");
		 }
		 
		 return xml ;
	}
	
	public void postVarlaunchContainer() throws DaoException {
		if(!tu.isEmptyValue(getMainxml())) {
			// An insert that returns false raises the same exception as missing main XML.
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName()) ;
		}
	}

	public Rows getVarlaunchByFilter() {
		// FilterData is created even when there are no filters; its getValues result is always
		// passed to tu.getResultSet with the SQL.
		FilterData filterdata = new FilterData(getFilters());
		String where = " groupuser='" + getGroupuser() + "'";
		if(!tu.isEmptyValue(getFilters())) {
			where +=  " and (" + filterdata.getWhere()+")" ;
		}
		String sqlfilter = "select * from table_Varlaunch where " + where ;
		TemplateTable rs = tu.getResultSet(sqlfilter, filterdata.getValues()) ;
		return tu.getXMLFilterRows(rs,"Varlaunch",codeVarlaunchlist,propVarlaunchlist,relationVarlaunchlist,maincol,maincolcaption,maindatadomain,getGroupuser()) ;
	}

	

	



	


	
}
