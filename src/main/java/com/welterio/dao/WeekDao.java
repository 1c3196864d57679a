/*
 * Builds a per-request data access object for Week records, with start and end dates, from a
 * JAX-RS request. The constructor authenticates the token, stores paging, filter, relation and
 * data parameters, and adds the caller's group to any search. The select, update, delete, insert
 * and filter methods then use that state together with the column arrays below. setPostXml has to
 * store a main XML before postWeekContainer, or the insert is refused.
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

import com.welterio.bean.WeekImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class WeekDao extends WeekImpl{
	
	/**
	 * Cookies copied from the request headers as the last step of the constructor.
	 */
	Map<String,Cookie> cookies;
	/**
	 * Token claims; they remain null when no token query parameter is present, and the constructor
	 * then fails.
	 */
	Map<String,String> userdata;
        
	/**
	 * The token check comes before every other parameter, so an unauthenticated request stores no
	 * paging, filter or data state before AuthenticationException is thrown.
	 */
	public WeekDao(UriInfo ui,HttpHeaders hh) throws AuthenticationException {
		
                setObject("Week");
		// This static flag is shared by all instances, so each new request turns logging on or off
		// for everyone, depending on whether generate_log is non-empty.
		ApplicationConstants.GENERATE_LOG=!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("generate_log"));
		
		// An id path segment selects a single record as the parent objid; without it, search data
		// is reset to empty before filters are examined.
		if(!TemplateUtility.isEmptyValue(ui.getPathParameters().getFirst("id"))){
			setParentobjid(ui.getPathParameters().getFirst("id").replace("", ""));
		}else {
			setSearchdata("");//Search is happening from the top
		}
		
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("token"))) {
			setToken(ui.getQueryParameters().getFirst("token")); 		
			userdata=ServiceManager.verifyUserToken(getToken());
		}
		
		// groupuser, username and admingroup come only from the verified claims and drive every
		// group restriction below.
		if(userdata==null || userdata.isEmpty()) {
			throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
		}else {
			this.groupuser=userdata.get("groupuser");
			this.username=userdata.get("username");
			this.admingroup=userdata.get("admingroup");
		}
		
		// A non-numeric pagesize or page makes Integer.parseInt throw NumberFormatException out of
		// the constructor.
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("pagesize"))) {
			setPagesize(Integer.parseInt(ui.getQueryParameters().getFirst("pagesize")));
		}
		
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("page"))) {
			setPage(Integer.parseInt(ui.getQueryParameters().getFirst("page")));
		}
		
		// The client address comes from a query parameter named X-Forwarded-For rather than from
		// an HTTP header.
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("X-Forwarded-For"))){
			setClientip(ui.getQueryParameters().getFirst("X-Forwarded-For"));
		}	
		
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("filters"))) {
			setFilters(ui.getQueryParameters().getFirst("filters"));
			// A filters value containing char 1 also becomes search data; other filter strings
			// only set filters.
			if(ui.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))) {
				 setSearchdata(ui.getQueryParameters().getFirst("filters")); // This is search data from the top
			}
		}	
		
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("relationfilter"))){
			setRelationFilters(ui.getQueryParameters().getFirst("relationfilter"));
		}	
		
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("data"))){
			setData(ui.getQueryParameters().getFirst("data"));
		}
		
		if(ApplicationConstants.GENERATE_LOG) {
			logger.info("getPathParameters="+ui.getPathParameters().values());
			logger.info("getQueryParameters="+ui.getQueryParameters().values());		
			logger.info("User Data="+userdata.toString());
		}
		
		cookies = hh.getCookies();
		
		// Unless groupuser equals admingroup, a term made of groupuser, "=" and the caller's
		// group, each part separated by char 1, is appended after a char 2 separator, so non-admin
		// searches are limited to their own group.
		if(!TemplateUtility.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup)) {
			setSearchdata(getSearchdata()+Character.toString((char) 2)+"groupuser"+Character.toString((char) 1)+"="+Character.toString((char) 1)+getGroupuser()); // Enforcing group security
		}
		
}
	private String[] deletetabs={""};
	private String[] childtabs={""};
	
	private String[] childtabnames={""};
	
	/**
	 * maincol, maincolcaption, mainsqldatatype, mainformfields and maindatadomain line up by index
	 * and must stay the same length. For example, startdate at index 3 is a DATE, edited with a
	 * calendar field, in domain Date_t.
	 */
	private String[] maincol = {"objid", "", "name", "startdate","enddate" };
	private String[] maincolcaption = {"", "Calendar", "", "Start Date","End Date" };
	private String[] mainsqldatatype = {DataType.VARCHAR, DataType.INTEGER,  DataType.VARCHAR,  DataType.DATE,  DataType.DATE };
	private String[] mainformfields = {"input", "input", "input", "calendar", "calendar" };
	private String[] maindatadomain = {"Int_t", "Int_t", "String100_t", "Date_t", "Date_t" };
	/**
	 * A single element whose five comma-separated filter tokens correspond, by position, to the
	 * five main columns.
	 */
	private String[] maincolsearch={"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter"};
	private String[] summarycol = {"name"};
	private String[] summarycolcaption = {"Name"};
	private String[] summarysqldatatype = {DataType.VARCHAR};
	private String[] summarydatadomain= {"Name_t"};
	/**
	 * reportcol, reportcolcaption, reportsqldatatype and reportdatadomain are parallel, two
	 * entries each.
	 */
	private String[] reportcol = {"objid", "name"};
	private String[] reportcolcaption = {"", ""};
	private String[] reportsqldatatype = {DataType.VARCHAR, DataType.VARCHAR};
	private String[] reportdatadomain = {"", "String100_t"};
	/**
	 * The search arrays are parallel: objid is searched as an integer, name as text, and startdate
	 * and enddate as dates.
	 */
	private String[] searchcol = {"objid", "name","startdate","enddate"};
	private String[] searchcolcaption = {"", "","",""};
	private String[] searchcoltype = {"integer", "text","date","date"};
	private String[] searchdatadomain = {"","String100_t","Date_t","Date_t"};
	
	private String[] propWeeklist = {};
	private String[] codeWeeklist = {};
	private String[] relationWeeklist = {""};
	
	
	/**
	 * Throws when the body is empty or has no "<?xml" header. Otherwise it splits at each header,
	 * strips any leftover "<?" from a piece, puts the "<?xml" prefix back and stores the piece as
	 * main XML, so a later stored piece replaces an earlier one.
	 */
	public void setPostXml(String mainXML)  throws DaoException{
			String xmlprop="";
			String[] xmllist=null;
			if(TemplateUtility.isEmptyValue(mainXML)) {
				throw new DaoException("ERROR: Post XML Is null or empty");
			}else {
				if(mainXML.contains("<?xml")) {
					xmllist=mainXML.split("<\\?xml");
				}else {
					throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
				}
			}
			

			for(String xmlentity:xmllist){
				xmlprop="";
				if(xmlentity.toLowerCase().contains("")){xmlprop=xmlentity.replace("<?", "");setMainxml("<?xml"+xmlprop);if(ApplicationConstants.GENERATE_LOG){logger.info("Setting Main XML="+getMainxml());}}
				}	
	}
	
	/**
	 * After the summary select, adds a "charts" entry with every chart name. Then, for each chart,
	 * it adds name.chart from element 0 and name.data from element 1 of its JSON list; fewer than
	 * two elements cause IndexOutOfBoundsException.
	 */
	public Rows getWeekSummaryRows(){
		//Select Statement operation
		TemplateTable maindata=DogetPostSelect(summarycol, summarysqldatatype, this.WeekFilter, false);			
		ArrayList<String> chartlist=tu.getChartSelectColumns("Week");
		Rows rows=tu.getXMLSummaryRows(maindata, summarycolcaption);
		ArrayList<Userdata> userdatalist=rows.getUserdata();
		userdatalist.add(new Userdata("charts", chartlist));
		
		for(String chartname:chartlist){
			ArrayList<String> chartjsonlist=tu.getChartPropertyJSON("Week", maindata, chartname);
			ArrayList<String> charttitlelist=new ArrayList<String>();charttitlelist.add(chartjsonlist.get(0));
			userdatalist.add(new Userdata(chartname+".chart", charttitlelist));
			
			ArrayList<String> chartdatalist=new ArrayList<String>();chartdatalist.add(chartjsonlist.get(1));
			userdatalist.add(new Userdata(chartname+".data", chartdatalist));
		}
		rows.setUserdata(userdatalist);
		return rows; 	
	}
	
	/**
	 * Uses the full main column set with the last select argument false; the form below passes
	 * true.
	 */
	public Rows getWeekRows(){
		//Select Statement operation
		TemplateTable maindata=DogetPostSelect(maincol, mainsqldatatype,this.WeekFilter, false);			
		return tu.getXMLRows(maindata, "", codeWeeklist, propWeeklist, relationWeeklist,maincolcaption,maindatadomain,getGroupuser());
	}
	
	public Items getWeekForm(){		
		TemplateTable maindata=DogetPostSelect(maincol, mainsqldatatype, WeekFilter, true);			
		return tu.getXMLForm(maindata, "", codeWeeklist, propWeeklist, relationWeeklist, maincolcaption, maindatadomain, mainformfields,getGroupuser(),getRelationFilters());
	}
	
	/**
	 * Uses the inherited maindata field directly, with no select of its own.
	 */
	public Rows getWeekRowModified(){		
		return tu.getXMLRows(maindata, "", codeWeeklist, propWeeklist, relationWeeklist,maincolcaption,maindatadomain,getGroupuser());
	}
	
	/**
	 * The update matches both objid and the caller's group, so a row from another group gives a
	 * zero count and the "-1" result.
	 */
	public Rows getWeekRowUpdated(){
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String sqlupdate="update table_Week set "+updatedata.getSet()+" where objid=? and groupuser=?" ;				
		if(tu.getResultSet(sqlupdate, updatedata.getValues()).getRowCount()>0){
			return tu.getDeletedRows(getParentobjid());
		}else{		
			return tu.getDeletedRows("-1");
			}
	}
	
	/**
	 * Deletes using childtabs and reports the parent objid on success or "-1" on failure.
	 */
	public Rows getWeekRowDeleted(){
		if(DogetPostDelete(childtabs))return tu.getDeletedRows(getParentobjid());
		else return tu.getDeletedRows("-1");
			
	}
	
	/**
	 * Refuses the insert with the same error when no main XML has been set or when DogetPostInsert
	 * returns false.
	 */
	public void postWeekContainer() throws DaoException{
		if(!TemplateUtility.isEmptyValue(getMainxml())){
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}else{
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());}
	}
	
	/**
	 * For a non-admin with filters, the clause is the group condition AND the filter's where
	 * clause; a non-admin without filters, or any caller when admingroup is empty, gets only the
	 * group condition. When the caller's group matches admingroup (ignoring case), the filter's
	 * where clause alone is used, so admins see every group.
	 */
	public Rows getWeekByFilter(){
		FilterData filterdata = new FilterData(getFilters());
		String filterclause=" groupuser='"+getGroupuser()+"'";
		if(!TemplateUtility.isEmptyValue(getFilters()) && !TemplateUtility.isEmptyValue(admingroup) && !(admingroup.equalsIgnoreCase(getGroupuser())))filterclause=filterclause+" and ("+filterdata.getWhere()+")";
		if(!TemplateUtility.isEmptyValue(admingroup) && admingroup.equalsIgnoreCase(getGroupuser()))filterclause=filterdata.getWhere();
		
		
		String sql="select * from table_Week where "+filterclause;
		TemplateTable maindata = tu.getResultSet(sql, filterdata.getValues());
		Rows rows=tu.getXMLFilterRows(maindata,"",codeWeeklist, propWeeklist, relationWeeklist, maincol,maincolcaption,maindatadomain,getGroupuser());
		return rows;
	}

}
