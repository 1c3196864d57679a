/*
 * Serves the "Qualifygift" records to a REST layer. The constructor reads the request's path and
 * query parameters, verifies the token through ServiceManager, and stores the user's group,
 * paging, filters, data and client IP in inherited state. It throws AuthenticationException when
 * no user data comes back. The public methods then use that state to build grid rows, a summary
 * with chart data, a form, and update, delete and filtered-select results. setPostXml must run
 * before postQualifygiftContainer, which fails without the main XML.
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

import com.welterio.bean.QualifygiftImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class QualifygiftDao extends QualifygiftImpl {

	//Variable Declaration
	Map<String, Cookie> cookies;
	/**
	 * Filled only by ServiceManager.verifyUserToken; it stays null when the request has no token,
	 * which sends the constructor to its AuthenticationException branch.
	 */
	Map<String, String> userdata;
	
	//Table Specific Parameters
	private String [] deletetabs = {"qualifygift,"};
	private String [] childtabs = {""};
	private String [] childtabnames = {""};
	
	//Page and Dependent Object Parameters
	private String [] maincol = {"objid", "", "", "name", "description", "price"};
	private String [] maincolcaption = {"", "Campaign", "Lead", "Item", "Description", "Price"};
	
	//Main Table Parameters
	
	private String [] mainsqldatatype = {DataType.VARCHAR, DataType.INTEGER, DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR};
	private String [] mainformfields = {"input", "input", "input", "input", "input", "input"};
	private String [] maindatadomain = {"Int_t", "Int_t", "Int_t", "String200_t", "String400_t", "String100_t"};
	
	//SearchBox Parameters
	
	private String [] maincolsearch = {"#text_filter,#select_filter,#select_filter,#text_filter,#text_filter,#text_filter"};
	
	//Summary Parameters
	
	private String [] summarycol = {"name"};
	/**
	 * Summary column, caption, SQL type and domain arrays are parallel by index.
	 */
	private String [] summarycolcaption = {"Name"};
	
	private String [] summarysqldatatype = {DataType.VARCHAR};
	private String [] summarydatadomain = {"Name_t"};
	
	
	//Report Parameters
	
	private String [] reportcol = {"objid", "name", "description", "price"};
	/**
	 * Report arrays are parallel by index, with objid first and an empty caption and domain.
	 */
	private String [] reportcolcaption = {"", "Item", "Description", "Price"};
	private String [] reportsqldatatype = {DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR};
	private String [] reportdatadomain = {"", "String200_t", "String400_t", "String100_t"};
	
	
	//Search Parameters
	
	private String [] searchcol = {"objid", "name", "description", "price"};
	private String [] searchcolcaption = {"", "Item", "Description", "Price"};
	/**
	 * Search arrays are parallel: objid is searched as integer, the other three as text.
	 */
	private String [] searchcoltype = {"integer", "text", "text", "text"};
	private String [] searchdatadomain = {"", "String200_t", "String400_t", "String100_t"};
	
	//Property, Code, Relation Parameters
	
	private String [] propQualifygiftlist = {};
	private String [] codeQualifygiftlist = {};
	private String [] relationQualifygiftlist = {"",""};
	
	
	//Constructor

	  public QualifygiftDao(final UriInfo uriInfo, final javax.ws.rs.core.HttpHeaders headerInfo)throws AuthenticationException
	  {
	    super();
	    // The object name is set first, before any request state is read.
	    this.setObject("Qualifygift");
	    
	    // Any non-empty generate_log value turns logging on, so generate_log=0 enables it too.
	    ACONST.GENERATE_LOG = !tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));

	    // Without an id path parameter the search data is reset; with one, the id becomes the
	    // parent objid used by update and delete.
	    if(tu.isEmptyValue(uriInfo.getPathParameters().getFirst("id")))
	    {
	    	this.setSearchdata("");
	    }
	    else
	    {
	    	this.setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("", ""));
	    }
	    
	    // A missing token leaves userdata null, so the request is rejected below.
	    if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("token")))
	    {
	    	//ignore it..
	    }
	    else
	    {
	    	this.setToken(uriInfo.getQueryParameters().getFirst("token"));
	    	
	    	//Verifying user token
	    	this.userdata = ServiceManager.verifyUserToken(this.getToken());	
	    }
	    
	    // All remaining request parsing happens only for a verified user; otherwise the else
	    // branch at the end throws.
	    if(this.userdata!=null && !this.userdata.isEmpty())
	    {
		    this.groupuser = this.userdata.get("groupuser");
		    this.username = this.userdata.get("username");
		    this.admingroup = this.userdata.get("admingroup");
    	
	    if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize")))
		{
	    	//ignore it..
		}
	    else
	    {
	    	String size = uriInfo.getQueryParameters().getFirst("pagesize");
	    	// Integer.parseInt throws NumberFormatException for a value such as "ten", and it
	    	// propagates out of the constructor.
	    	this.setPagesize(Integer.parseInt(size));
	    }
	    
	    if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("page")))
	    {
	    	//ignore
	    }
	    else
	    {
	    	String page = uriInfo.getQueryParameters().getFirst("page");
	    	this.setPage(Integer.parseInt(page));
	    }
	    
	    
	    
	    if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For")))
	    {
	    	//leave it..
	    }
	    else
	    {
	    	// The client IP comes from a query parameter with this name, not from the HTTP header.
	    	String clientIP = uriInfo.getQueryParameters().getFirst("X-Forwarded-For");
	    	this.setClientip(clientIP);
	    }
	    
	    
	    if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters")))
	    {
	    }
	    else
	    {
	    	this.setFilters(uriInfo.getQueryParameters().getFirst("filters"));
	    	
	    	if(uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString ((char) 1)))
	    	{
	    		this.setSearchdata(uriInfo.getQueryParameters().getFirst("filters"));
	    	}
	    }
	    
	    
	    if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter")))
	    {
	    }
	    else
	    {
	    	this.setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
	    }

	    if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("data")))
	    {
	    	//leave it..
	    }
	    else
	    {
	    	String data = uriInfo.getQueryParameters().getFirst("data");
	    	this.setData(data);
	    }
	    
	    
	    
	    if(ACONST.GENERATE_LOG)
		{
			logger.info("getPathParameters="+uriInfo.getPathParameters().values());
			logger.info("getQueryParameters="+uriInfo.getQueryParameters().values());
			logger.info("User Data="+this.userdata.toString());
		}
	    
	    

	    this.cookies = headerInfo.getCookies();
	    
	    if(!tu.isEmptyValue(this.getSearchdata()))
		{
	    	if(!(groupuser.equals(admingroup)))
	    	{
		    	this.setSearchdata(this.getSearchdata()+Character.toString ((char) 2)+"groupuser"+Character.toString ((char) 1)+"="+Character.toString ((char) 1)+this.getGroupuser());
		    	    
	    	}
		}
    }
	else
	{
		// Reached when the token is absent or its verification returns null or an empty map.
		throw new AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken());
	}
	}
	
	//Methods
	
	//Method will set the main xml
	
	public void setPostXml(String postxml) throws DaoException
	{
		if(tu.isEmptyValue(postxml))
		{
			throw new DaoException("ERROR: Post XML Is null or empty");
		}
		else if(!postxml.contains("<?xml")) 
		{
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}
		else
		{
			// Splitting removes each "<?xml" marker, so "<?xml version='1.0'?><qualifygift>…"
			// yields an empty first chunk and " version='1.0'?><qualifygift>…". The header is
			// restored below, and when several chunks match, the last one wins.
			String [] xml = postxml.split("<\\?xml");
			for(String a : xml)
			{
				String entityxml = "";
				if(a.toLowerCase().contains("<qualifygift>")) //objectname would be the in lower case
				{
					a = a.replace("<?", "");
					a = "<?xml"+a;
					this.setMainxml(a);
					if(ACONST.GENERATE_LOG) logger.info("Setting Main XML="+this.getMainxml());
				}
			}
		}
	}




	
	public Rows getQualifygiftSummaryRows()
	{
			// The main XML has two stages: setPostXml stores it, and the insert uses it
			// afterwards.
			TemplateTable qualifygiftsummarytable = this.DogetPostSelect(this.summarycol, this.summarysqldatatype, QualifygiftFilter, false);
	    	
	    	// Each chart column adds three kinds of Userdata entries: "charts" lists the columns,
	    	// "<col>.chart" holds element 0 of the property response, and "<col>.data" holds
	    	// element 1. The response must therefore have at least two elements.
	    	ArrayList<String> charts = tu.getChartSelectColumns("Qualifygift");
	    	Rows qualifygiftsummaryrows = tu.getXMLSummaryRows(qualifygiftsummarytable,this.summarycolcaption);
	    	
	    	ArrayList<Userdata> datadescription = qualifygiftsummaryrows.getUserdata();
	    	
	    	datadescription.add(new Userdata("charts", charts));
	    	
	    	
	    	for(String chartcol : charts)
	    	{
	    		ArrayList resp = tu.getChartPropertyJSON("Qualifygift", qualifygiftsummarytable, chartcol);
	    		
	    		ArrayList respchart = new ArrayList();
	    		respchart.add(resp.get(0));
	    		datadescription.add(new Userdata(chartcol+".chart", respchart));
	    		
	    		ArrayList respdata = new ArrayList();
	    		respdata.add(resp.get(1));
	    		datadescription.add(new Userdata(chartcol+".data", respdata));
	    	}
	    	
	    	qualifygiftsummaryrows.setUserdata(datadescription);
	    	
			return qualifygiftsummaryrows;
	}
	
	
	
	public Rows getQualifygiftRows()
	{
		// Uses the same columns and filter as the form, but passes false where the form passes
		// true.
		TemplateTable qualifygifttable = this.DogetPostSelect(this.maincol, this.mainsqldatatype, QualifygiftFilter, false);
		Rows  qualifygiftmainrowdata = tu.getXMLRows(qualifygifttable, "Qualifygift", this.codeQualifygiftlist, this.propQualifygiftlist, this.relationQualifygiftlist, this.maincolcaption, this.maindatadomain, this.getGroupuser());
		
		return qualifygiftmainrowdata;
	}
	
	
	public Items getQualifygiftForm()
	{
		// Unlike the row view, the form also receives the form field types and the relation
		// filters.
		TemplateTable qualifygiftmainformtable = this.DogetPostSelect(this.maincol, this.mainsqldatatype, QualifygiftFilter, true);
		Items items = tu.getXMLForm(qualifygiftmainformtable, "Qualifygift", this.codeQualifygiftlist, this.propQualifygiftlist, this.relationQualifygiftlist, this.maincolcaption, this.maindatadomain, this.mainformfields, this.getGroupuser(), this.getRelationFilters());
				
		return items;
	}

	
	public Rows getQualifygiftRowModified()
	{
		// Builds rows from the inherited maindata instead of running a new select.
		Rows  qualifygiftmainrowdata = tu.getXMLRows(this.maindata, "Qualifygift", this.codeQualifygiftlist, this.propQualifygiftlist, this.relationQualifygiftlist, this.maincolcaption, this.maindatadomain, this.getGroupuser());
		
		return qualifygiftmainrowdata;
	}
	
	
	public Rows getQualifygiftRowUpdated()
	{
		UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
		// The SET clause and its bound values come from UpdateData built from the request data,
		// parent objid and group. The where clause limits the update to that objid within the
		// caller's group.
		String sql = "update table_Qualifygift set "+updatedata.getSet()+ " where objid=? and groupuser=?";
		Rows  qualifygiftmainrowdata;
		
		// Any affected row returns the parent objid; zero rows returns "-1" as the failure marker.
		if(tu.getResultSet(sql, updatedata.getValues()).getRowCount()>0)
		{
			qualifygiftmainrowdata = tu.getDeletedRows(this.getParentobjid());
		}
		else
		{
			qualifygiftmainrowdata = tu.getDeletedRows("-1"); //using code for failure
		}
				
		return qualifygiftmainrowdata;
	}
	
	public Rows getQualifygiftRowDeleted()
	{
		Rows  qualifygiftmainrowdata;
		
		// childtabs holds one empty entry, and the same objid or "-1" convention marks success or
		// failure.
		if(this.DogetPostDelete(childtabs))
		{
			qualifygiftmainrowdata = tu.getDeletedRows(this.getParentobjid());
		}
		else
		{
			qualifygiftmainrowdata = tu.getDeletedRows("-1"); //using code for failure
		}
		
		return qualifygiftmainrowdata;
	}
	
	
	public void postQualifygiftContainer() throws DaoException
	{
		// An empty main XML, such as when setPostXml was not called, fails the same way as a
		// failed insert.
		if(!tu.isEmptyValue(this.getMainxml()))
		{
			if (!this.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		}
		else
		{
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());	
		}
	}
	
	public Rows getQualifygiftByFilter()
	{
		FilterData filterdata = new FilterData(getFilters());
		// Every filtered select is limited to the caller's group; for group g1 with filters the
		// query becomes "select * from table_Qualifygift where groupuser='g1' and (<where>)", with
		// FilterData supplying the bound values.
		String filter = " groupuser='"+this.getGroupuser()+"'";
		
		if(!tu.isEmptyValue(this.getFilters()))
		{
			filter = filter + " and ("+filterdata.getWhere()+")";
		}
		
		String sql = "select * from table_Qualifygift where "+filter;
		TemplateTable qualifygifttable = tu.getResultSet(sql, filterdata.getValues());
		Rows qualifygiftrows = tu.getXMLFilterRows(qualifygifttable, "Qualifygift", this.codeQualifygiftlist, this.propQualifygiftlist, this.relationQualifygiftlist, this.maincol, this.maincolcaption, this.maindatadomain, this.getGroupuser());
		
		return qualifygiftrows;
		
	}
}
