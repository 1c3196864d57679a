/*
 * Serves one request for attribute privilege records: the constructor reads the path and query
 * parameters, checks the token and stores paging, filter, search and data values that every later
 * call depends on. Each group of column, caption, type, form and domain arrays below describes the
 * same columns position by position and is handed to the select, row, form and filter builders.
 * Read methods turn selected tables into grid rows, summary charts or a form, while update and
 * filter SQL is limited to the caller's groupuser. setPostXml has to run before
 * postAttrprivilegeContainer, which needs the main XML it stores.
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

import com.welterio.bean.AttrprivilegeImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 * Built from one request's URI and headers; token, paging, filter, XML and group state live in the
 * inherited bean.
 */
public class AttrprivilegeDao extends AttrprivilegeImpl {
	
	Map<String, Cookie> cookies = null;
	/**
	 * Claims returned for the token; the constructor reads the groupuser, username and admingroup
	 * keys.
	 */
	Map<String, String> userdata= null;
	
	//	For Child
	//Do Not Empty deletetabs
	private  String[]   deletetabs               = {"attrprivilege,"};
	
	//Do Not Empty childtabs or childtabnames
	private  String[]   childtabs                = {""};
	private  String[]   childtabnames            = {""};
	
	//For Main Table
	private	String[]	maincol						= {"objid","","","name", "value"};
	/**
	 * Entry i of maincol, maincolcaption, mainsqldatatype, mainformfields and maindatadomain
	 * describes one column, so all five must keep five entries in the same order; the two blank
	 * names sit at the ObjectPrivilege and Attribute positions.
	 */
	private	String[]	maincolcaption				= {"","ObjectPrivilege","Attribute","Attribute Name", "Privelege Value" };
	private	String[]	mainsqldatatype				= {  DataType.VARCHAR,  DataType.INTEGER,  DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR };
	private	String[]	mainformfields				= {"input","input","input","input","combo"};
	private	String[]	maindatadomain				= {"Int_t","Int_t","Int_t","Name_t", "String20_t"};
	/**
	 * A single string holding five comma-separated grid filters, one for each main column.
	 */
	private String[]	maincolsearch				= {"#text_filter,#select_filter,#select_filter,#text_filter,#select_filter"};
	
	//For Summary Table
	private String[]	summarycol					= {"name"};
	private String[]	summarycolcaption			= {"Name"};
	private String[]    summarysqldatatype 	        = {  DataType.VARCHAR};
	private String[]	summarydatadomain			= {"Name_t"};
	
	//For Report Download Table
	private	String[]	reportcol						= {"objid", "name", "value"};
	/**
	 * Report and search arrays each list objid, name and value in that order, three entries
	 * apiece.
	 */
	private	String[]	reportcolcaption 				= {"","Attribute Name", "Privelege Value"};
	private String[]    reportsqldatatype 	        	= {  DataType.VARCHAR,  DataType.VARCHAR, DataType.VARCHAR};
	private	String[]	reportdatadomain				= {"","Name_t", "String20_t"};

	//For Search
	private	String[]	searchcol						= {"objid", "name", "value"};
	private	String[]	searchcolcaption				= {"","Attribute Name", "Privelege Value"};	
	private	String[]	searchcoltype					= {"integer", "text", "select"};	
	private	String[]	searchdatadomain				= {"","Name_t", "String20_t"};	
	
	// Following arrays define the CODE and Relational Represenations
	private   String[]  propAttrprivilegelist          = {"value"};
	/**
	 * No code columns; value is the one property column, and these three arrays go to every row,
	 * form and filter builder.
	 */
	private   String[]  codeAttrprivilegelist          = {};
	private   String[]  relationAttrprivilegelist      = {"",""};
	
	public AttrprivilegeDao(UriInfo info ,HttpHeaders headers) throws AuthenticationException {
		setObject("Attrprivilege");
		// GENERATE_LOG is static, so any non-empty generate_log value switches logging on for
		// every instance until a later request switches it off.
		ApplicationConstants.GENERATE_LOG=!tu.isEmptyValue(info.getQueryParameters().getFirst("generate_log"));
		if(!tu.isEmptyValue(info.getPathParameters().getFirst("id"))) {
			setParentobjid(info.getPathParameters().getFirst("id").replace("",""));
		}
		else {
			// Without an id the search data is cleared, so a filter search can only come from the
			// filters parameter below.
			setSearchdata("");
		}
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("token"))) {
			setToken(info.getQueryParameters().getFirst("token"));
			userdata=ServiceManager.verifyUserToken(getToken());
		}
		// Also reached when no token was passed, because userdata then stays null.
		if((userdata==null) || (userdata.isEmpty())) {
			throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+ getToken());
		}
		else {
			groupuser = userdata.get("groupuser");
			username  = userdata.get("username");
			admingroup = userdata.get("admingroup");
		}
		// Integer.parseInt throws NumberFormatException for a non-numeric pagesize or page.
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("pagesize")))			
			setPagesize(Integer.parseInt(info.getQueryParameters().getFirst("pagesize")));
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("page")))
			setPage(Integer.parseInt(info.getQueryParameters().getFirst("page")));
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("X-Forwarded-For"))) {			
			setClientip(info.getQueryParameters().getFirst("X-Forwarded-For"));
		}
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("filters"))) {
			setFilters(info.getQueryParameters().getFirst("filters"));
			// A filter string holding char 1 is taken as search data: char 1 splits field,
			// operator and value, and char 2 splits terms.
			if((info.getQueryParameters().getFirst("filters")).contains(Character.toString((char) 1)))
				setSearchdata(info.getQueryParameters().getFirst("filters"));
		}
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("relationfilter"))) {
			setRelationFilters(info.getQueryParameters().getFirst("relationfilter"));			
		}
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("data"))) {
			setData(info.getQueryParameters().getFirst("data"));			
		}
		if( ApplicationConstants.GENERATE_LOG==true) {
			logger.info("getPathParameters="+ info.getPathParameters().values());
			logger.info("getQueryParameters="+ info.getQueryParameters().values());
			logger.info("User Data="+ userdata.toString());		
		}
		cookies = headers.getCookies();
        if(!tu.isEmptyValue(getSearchdata())) {
        		// For a non-admin in group g1 the term char2 groupuser char1 = char1 g1 is
        		// appended, so their searches match only their group; admins keep the search
        		// unchanged.
        		if(!(groupuser.equals(admingroup)))
        			setSearchdata(getSearchdata()+(char)2+"groupuser"+(char)1+"="+(char)1+getGroupuser());
        }
	}
	
	
		
	/**
	 * Splits the body at each "<?xml" header and keeps the chunk containing <attrprivilege> in any
	 * case, putting "<?xml" back in front. For "<?xml version='1.0'?><attrprivilege>…" the kept
	 * chunk is " version='1.0'?><attrprivilege>…". A later match overwrites an earlier one, and
	 * when nothing matches the main XML stays as it was without an error.
	 */
	public void setPostXml(String postxml)  throws DaoException{
		String entityxml="";
		String xmlattrorworkflow="";
		String[] xmlchunks=null;
		if(tu.isEmptyValue(postxml)) throw new DaoException("ERROR: Post XML Is null or empty");
		if( postxml.contains("<?xml")) {
			xmlchunks = postxml.split("<\\?xml");
			for(String xmlchunk: xmlchunks) {
				if(xmlchunk.toLowerCase().contains("<attrprivilege>")) {
					entityxml = xmlchunk.replace("<?", "");
					setMainxml("<?xml"+entityxml);
					if(ApplicationConstants.GENERATE_LOG==true)	logger.info("Setting Main XML="+getMainxml());
				}
			}
		}
		else {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}	
	}
	
    /**
     * The "charts" userdata lists the chart names. For each name, element 0 of the chart JSON list
     * becomes name.chart and element 1 becomes name.data, so a chart named value adds value.chart
     * and value.data.
     */
    public Rows getAttrprivilegeSummaryRows(){
    	//This will return Row XML for the Attrprivilege summary
				
		  
	    //Get the list of rows
	    TemplateTable tt = DogetPostSelect(summarycol,summarysqldatatype,AttrprivilegeFilter,false);
	    
	    // All chart charts fields
	    ArrayList<String> chartlist = tu.getChartSelectColumns("Attrprivilege");	    	    
	    
	    Rows rw = tu.getXMLSummaryRows(tt,summarycolcaption);
	    
	    ArrayList<Userdata> userdatalist= rw.getUserdata();
	    
	    userdatalist.add(new Userdata("charts",chartlist));
	    
	    for(String item:chartlist) {
	    		
		    ArrayList chartjson = tu.getChartPropertyJSON("Attrprivilege",tt, item);
		    ArrayList chartprop = new ArrayList();
		    chartprop.add(chartjson.get(0));		    
		    userdatalist.add(new Userdata(item+".chart",chartprop));
		    ArrayList chartdata = new ArrayList();
		    chartdata.add(chartjson.get(1));
		    userdatalist.add(new Userdata(item+".data",chartdata));
		   
	    }
	   
	    rw.setUserdata(userdatalist);
	    return rw;
    }
    
    /**
     * Same select as the form, but with false as the last flag where the form passes true.
     */
    public Rows getAttrprivilegeRows(){
    	//This will return Row XML for the Attrprivilege rows
    	
	    //Get the list of rows
	    TemplateTable tt = DogetPostSelect(maincol,mainsqldatatype,AttrprivilegeFilter,false);
	    
	    return tu.getXMLRows(tt, "Attrprivilege", codeAttrprivilegelist, propAttrprivilegelist,
				relationAttrprivilegelist, maincolcaption, maindatadomain,getGroupuser());
    }
    
    public Items getAttrprivilegeForm(){    		
    	
    	TemplateTable tt = DogetPostSelect(maincol,mainsqldatatype,AttrprivilegeFilter,true);
	    
	    return tu.getXMLForm(tt, "Attrprivilege", codeAttrprivilegelist, propAttrprivilegelist,
    			 					relationAttrprivilegelist, maincolcaption, maindatadomain,mainformfields,getGroupuser()
    			 					,getRelationFilters()
    			);
    }
    
	/**
	 * Builds rows from the inherited maindata without a new select.
	 */
	public Rows getAttrprivilegeRowModified() {
		return (tu.getXMLRows(maindata, "Attrprivilege", codeAttrprivilegelist, propAttrprivilegelist,
				relationAttrprivilegelist, maincolcaption, maindatadomain,getGroupuser()));
	}
	
	/**
	 * The values list has to fill the SET placeholders first and then objid and groupuser, in that
	 * order. The parent objid comes back when the result has rows and "-1" otherwise, which tells
	 * the client the update failed.
	 */
	public Rows getAttrprivilegeRowUpdated() {
		// Update Container Data		
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String sql = "update table_Attrprivilege set "+ updatedata.getSet()+ " where objid=? and groupuser=?";
		TemplateTable rs = tu.getResultSet(sql, updatedata.getValues());
		if(rs.getRowCount()>0) {
			return (tu.getDeletedRows(getParentobjid()));
		}
		else {
			return (tu.getDeletedRows("-1"));
		}
	}
	
	
	/**
	 * Returns the parent objid when the delete helper reports success and "-1" otherwise, like the
	 * update.
	 */
	public Rows getAttrprivilegeRowDeleted() {
		if(DogetPostDelete(childtabs)) {
			return (tu.getDeletedRows(getParentobjid()));
		}
		else {
			return (tu.getDeletedRows("-1"));
		}
	}
	
	
	
	/**
	 * Fails the same way for empty main XML and for a failed insert, so the caller cannot tell the
	 * two apart.
	 */
	public void postAttrprivilegeContainer() throws DaoException  {
		
		if(!tu.isEmptyValue(getMainxml())) { 
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
			return;
		}
		else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		}
	}
	
	/**
	 * The groupuser condition always comes first, and the user's where clause is wrapped in
	 * parentheses, so an OR inside the filter cannot reach rows of other groups.
	 */
	public Rows getAttrprivilegeByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		String filter = " groupuser='" +getGroupuser()+"'";
		if(!tu.isEmptyValue(getFilters())) filter= filter+ " and ("+filterdata.getWhere()+")";
		String sql = "select * from table_Attrprivilege where "+filter;
		TemplateTable rs = tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(rs,"Attrprivilege",codeAttrprivilegelist,propAttrprivilegelist,relationAttrprivilegelist,maincol,maincolcaption, maindatadomain, getGroupuser());
	}
	
}
