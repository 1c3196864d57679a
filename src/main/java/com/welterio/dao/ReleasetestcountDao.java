/*
 * Serves REST requests for one entity: the constructor authenticates the caller from the token
 * query parameter and copies the paging, filter, search and data parameters into inherited state.
 * Each get/post method then reads that state to select, update, delete or insert rows and shape
 * them for dhtmlx grids, forms and charts. The column arrays are parallel, so index i of maincol
 * lines up with index i of its caption, SQL type, form field and data domain arrays.
 * postReleasetestcountContainer fails unless main XML has been stored first, as setPostXml does.
 */
package com.welterio.dao;

import cms.service.app.ApplicationConstants;
import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Userdata;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.ReleasetestcountImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/*
 * Releasetestcount Data Access Object
 */
public class ReleasetestcountDao extends ReleasetestcountImpl
	{
	/**
	 * Request cookies, captured in the constructor only after the token has been verified.
	 */
	Map<String, Cookie> cookies;
	/**
	 * Holds what ServiceManager.verifyUserToken returns; it stays null when no token parameter is
	 * passed, and the constructor then throws.
	 */
	Map<String, String> userdata;
	
	private String [] deletetabs =  new String []{""};
	private String [] childtabs =  new String []{""};
	private String [] childtabnames =  new String []{""};
	/**
	 * Seven entries, matched index by index with the five main* arrays below, so adding a column
	 * means adding an entry at the same position in every one of them. The empty second name pairs
	 * with the Product caption and an INTEGER type.
	 */
	private String [] maincol = new String[]{"objid","","name","matrixname","sceneriocount","envcount","testcount"};
	private String [] maincolcaption = new String []{"","Product","Name","Matrix Name","Scenerio Count","Env Count","Test Count"};
	private String [] mainsqldatatype = new String []{DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR};
	private String [] mainformfields = new String []{"input","input","input","input","input","input","input"};
	private String [] maindatadomain = new String []{"Int_t","Int_t","Name_t","Name_t","Int_t","Int_t","Name_t"};
	//dhtmlx grid search filter type for each main column
	private String [] maincolsearch = new String []{"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter"};
	/**
	 * The summary select covers only the name column; its caption, type and domain arrays must
	 * keep the same single-entry length.
	 */
	private String [] summarycol = new String[]{"name"};
	private String [] summarycolcaption = new String []{"Name"};
	private String [] summarysqldatatype = new String []{DataType.VARCHAR};
	private String [] summarydatadomain = new String []{"Name_t"};
	
	/**
	 * The report arrays have six entries with no Product column, so their indexes are shifted by
	 * one against the main arrays after objid.
	 */
	private String [] reportcol = new String[]{"objid","name","matrixname","sceneriocount","envcount","testcount"};
	private String [] reportcolcaption = new String []{"","Name","Matrix Name","Scenerio Count","Env Count","Test Count"};
	private String [] reportsqldatatype = new String []{DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR};
	private String [] reportdatadomain = new String []{"","Name_t","Name_t","Int_t","Int_t","Name_t"};
	
	/**
	 * The search arrays use the same six-column layout as the report arrays.
	 */
	private String [] searchcol = new String[]{"objid","name","matrixname","sceneriocount","envcount","testcount"};
	private String [] searchcolcaption = new String []{"","Name","Matrix Name","Scenerio Count","Env Count","Test Count"};
	private String [] searchcoltype = new String []{"integer","text","text","text","text","text"};
	private String [] searchdatadomain = new String []{"","Name_t","Name_t","Int_t","Int_t","Name_t"};
	
	/**
	 * The property and code lists are empty and the relation list holds one empty string; all
	 * three are passed unchanged to every grid, form and filter builder below.
	 */
	private String [] propReleasetestcountlist = new String []{};
	private String [] codeReleasetestcountlist = new String []{};
	private String [] relationReleasetestcountlist = new String []{""};
	
	/**
	 * Order matters: the object name is set first, then the token is verified, and every later
	 * parameter is read only for an authenticated caller. A missing or rejected token raises
	 * AuthenticationException. Values for pagesize and page go through Integer.parseInt, so a
	 * non-numeric value throws NumberFormatException out of the constructor.
	 */
	public ReleasetestcountDao(UriInfo info,HttpHeaders headers) throws AuthenticationException
		{
		super();
		setObject("Releasetestcount");
		// GENERATE_LOG is a static flag, so each request resets it for all code that reads it: any
		// non-empty generate_log value turns logging on, and its absence turns it off.
		ApplicationConstants.GENERATE_LOG=!tu.isEmptyValue(info.getQueryParameters().getFirst("generate_log"));
		// With an id path parameter the request targets one record; without one the search data
		// starts as an empty string.
		if (!tu.isEmptyValue(info.getPathParameters().getFirst("id")))
			setParentobjid(info.getPathParameters().getFirst("id").replace("", ""));
		else
			setSearchdata("");
		if (!tu.isEmptyValue(info.getQueryParameters().getFirst("token")))
			{
			setToken(info.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(getToken());
			}
		if (userdata != null && !userdata.isEmpty())
			{
			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");
			if (!tu.isEmptyValue(info.getQueryParameters().getFirst("pagesize")))
				setPagesize(Integer.parseInt(info.getQueryParameters().getFirst("pagesize")));
			if (!tu.isEmptyValue(info.getQueryParameters().getFirst("page")))
				setPage(Integer.parseInt(info.getQueryParameters().getFirst("page")));
			if (!tu.isEmptyValue(info.getQueryParameters().getFirst("X-Forwarded-For")))
				setClientip(info.getQueryParameters().getFirst("X-Forwarded-For"));
			if (!tu.isEmptyValue(info.getQueryParameters().getFirst("filters")))
				{
				setFilters(info.getQueryParameters().getFirst("filters"));
				// Only filters containing (char)1 are also copied into the grid search data; plain
				// filters stay in filters alone.
				if(info.getQueryParameters().getFirst("filters").contains(Character.toString((char) 01)))
					setSearchdata(info.getQueryParameters().getFirst("filters"));//For DHTMLX grid search use
				}

			if (!tu.isEmptyValue(info.getQueryParameters().getFirst("relationfilter")))
				setRelationFilters(info.getQueryParameters().getFirst("relationfilter"));

			if (!tu.isEmptyValue(info.getQueryParameters().getFirst("data")))
				setData(info.getQueryParameters().getFirst("data"));
			if (ApplicationConstants.GENERATE_LOG)
				{
				logger.info("getPathParameters="+ info.getPathParameters().values());
				logger.info("getQueryParameters="+ info.getQueryParameters().values());
				logger.info("User Data="+ userdata.toString());
				}
			cookies = headers.getCookies();
			// Non-admin users get one more condition appended: (char)2 starts it, and (char)1
			// separates groupuser, = and the caller's group. For example, search text S with group
			// g1 becomes S, (char)2, groupuser, (char)1, =, (char)1, g1. Admins, whose groupuser
			// equals admingroup, keep unrestricted search data. The token data must contain
			// groupuser, or equals throws NullPointerException.
			if (!tu.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup))
				{
				setSearchdata(getSearchdata() + (char)02 + "groupuser" + (char)01 + "=" + (char)01 + getGroupuser());
				}
			}
		else
			throw new AuthenticationException("Authentication Failed for user=" + username + " Token ="+ getToken());
		}
	
	/**
	 * Splitting on the regex-escaped declaration start drops each "<?xml" marker, so a kept piece
	 * has any remaining "<?" removed and the marker put back. Only pieces containing
	 * <releasetestcount> (case-insensitive) are stored. When several match, the last one wins
	 * because each store overwrites the main XML. When none match, nothing is stored and no error
	 * is raised here.
	 */
	public void setPostXml(String postxml) throws DaoException
	{
		if (tu.isEmptyValue(postxml))
			{
			throw new DaoException("ERROR: Post XML Is null or empty");
			}
		else
			{	
			if(postxml.contains("<?xml"))
			{
			//Multiple main XMLs are separated by string "<?xml" ,it eliminates it when used in split
			String [] xmlarr = postxml.split("<\\?xml");
			for(String subxml : xmlarr )
				{
					if (subxml.toLowerCase().contains("<releasetestcount>"))
						{
						subxml = subxml.replace("<?", "");
						setMainxml("<?xml" + subxml);
						if (ApplicationConstants.GENERATE_LOG)
							logger.info("Setting Main XML="+ getMainxml());
						}
				}
			}
			else
				throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
			}//else for POST XML validation
	}
	public cms.service.dhtmlx.Rows getReleasetestcountSummaryRows()
	{	
		// Selects only the summary columns; the chart data below is computed from this same
		// result.
		TemplateTable result =  DogetPostSelect(summarycol, summarysqldatatype, ReleasetestcountFilter, false);
		ArrayList<String> chartselectlist = tu.getChartSelectColumns("Releasetestcount");
		//Sending summary column names
		cms.service.dhtmlx.Rows xmlrows = tu.getXMLSummaryRows(result,summarycolcaption);
		ArrayList<Userdata> userdatalist = xmlrows.getUserdata();
		// A charts entry lists the chart column names. Each chart column then adds a .chart entry
		// and a .data entry, taken from elements 0 and 1 of tu.getChartPropertyJSON. For example,
		// chart column testcount yields testcount.chart and testcount.data.
		userdatalist.add(new Userdata("charts", chartselectlist));
		for(String chartselect : chartselectlist)
			{
			ArrayList<String> chartArrayMap = tu.getChartPropertyJSON("Releasetestcount", result, chartselect);
			ArrayList<String> xmluserdata = new ArrayList<String>();
			xmluserdata.add(chartArrayMap.get(0));
			userdatalist.add(new Userdata(chartselect + ".chart",xmluserdata));
			xmluserdata = new ArrayList<String>();
			xmluserdata.add(chartArrayMap.get(1));
			userdatalist.add(new Userdata(chartselect + ".data",xmluserdata));
			}
		// The list was fetched from the rows and extended, then set back so the rows carry all the
		// chart entries.
		xmlrows.setUserdata(userdatalist);
		return xmlrows;
	}
	/*
	 * Main Entity properties
	 */
	

	public cms.service.dhtmlx.Rows getReleasetestcountRows()
	{
		// Grid rows use all seven main columns. The same select with the last argument true feeds
		// the form method below.
		TemplateTable result =  DogetPostSelect(maincol, mainsqldatatype, ReleasetestcountFilter, false);
		return tu.getXMLRows(result, "Releasetestcount", codeReleasetestcountlist, propReleasetestcountlist, 
		relationReleasetestcountlist,maincolcaption,maindatadomain,getGroupuser()	);
	}
	
	
	public cms.service.dhtmlx.forms.Items getReleasetestcountForm()
	{
		TemplateTable result =  DogetPostSelect(maincol, mainsqldatatype, ReleasetestcountFilter, true);
		return tu.getXMLForm(result, "Releasetestcount", codeReleasetestcountlist, propReleasetestcountlist, 
		relationReleasetestcountlist,maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
	}
	
	public cms.service.dhtmlx.Rows getReleasetestcountRowModified()
	{
		// Builds rows from maindata already held by the object instead of issuing a new select.
		return tu.getXMLRows(maindata, "Releasetestcount", codeReleasetestcountlist, propReleasetestcountlist, 
		relationReleasetestcountlist,maincolcaption,maindatadomain,getGroupuser());
	}
	
	
	public cms.service.dhtmlx.Rows getReleasetestcountRowUpdated()
	{
		// UpdateData supplies both the SET clause and the bound values; the values have to end
		// with objid and groupuser to fill the two trailing placeholders.
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String sql = "update table_Releasetestcount set " + updatedata.getSet() + " where objid=? and groupuser=?" ;
		cms.service.dhtmlx.Rows xmlrows;
		TemplateTable result  = tu.getResultSet(sql, updatedata.getValues());
		// On success the updated id is echoed back, otherwise -1, using the deleted-rows format.
		if (result.getRowCount() > 0)
			xmlrows = tu.getDeletedRows(getParentobjid());
		else
			xmlrows = tu.getDeletedRows("-1");
		return xmlrows;
	}

	public cms.service.dhtmlx.Rows getReleasetestcountRowDeleted()
	{
		cms.service.dhtmlx.Rows xmlrows;
		// Returns the parent id when DogetPostDelete, given the child table list, reports success,
		// otherwise -1.
		if (DogetPostDelete(childtabs))
			xmlrows = tu.getDeletedRows(getParentobjid());
		else
			xmlrows = tu.getDeletedRows("-1");
		return xmlrows;
	}	


	
	public void postReleasetestcountContainer() throws DaoException
	{	
		// The empty check runs first, so DogetPostInsert is never called without main XML. Either
		// failure raises the same DaoException.
		if (tu.isEmptyValue(getMainxml()) || !DogetPostInsert())
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!" , this.getClass().getName());
	}


	public cms.service.dhtmlx.Rows getReleasetestcountByFilter()
	{
		FilterData filterdata = new FilterData(getFilters());
		// Every query is restricted to the caller's group, whether or not filters are given.
		String sql = " groupuser='" + getGroupuser() + "'" ;
		if(!tu.isEmptyValue(getFilters()))
			sql = sql + " and (" + filterdata.getWhere()+")";	
		sql = "select * from table_Releasetestcount where " + sql;
		
		TemplateTable result = tu.getResultSet(sql, filterdata.getValues());
		cms.service.dhtmlx.Rows xmlrows = tu.getXMLFilterRows(result, "Releasetestcount", codeReleasetestcountlist, propReleasetestcountlist, 
				relationReleasetestcountlist,maincol,maincolcaption,maindatadomain,getGroupuser() );
	    return xmlrows;										
	}
	
	
	}
