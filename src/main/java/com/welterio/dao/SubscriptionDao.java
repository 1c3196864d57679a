/*
 * Serves REST requests for subscription records inside the caller's group: login name,
 * subscription type, start and end dates, card fields and status. The constructor checks the
 * request token and loads paging, filter, search and data values into state inherited from
 * SubscriptionImpl. Each public method then performs one select, update, delete or insert and
 * returns dhtmlx rows or form items laid out by the parallel column arrays. Posting takes two
 * calls in order: setPostXml picks out the <subscription> XML, and postSubscriptionContainer
 * inserts it.
 */
package com.welterio.dao;

import cms.service.app.ApplicationConstants;
import cms.service.app.ServiceManager;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.SubscriptionImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;

/**
 * Each instance serves one request, and every value the later methods read is set in the
 * constructor.
 */
public class SubscriptionDao extends SubscriptionImpl {
	Map<String, Cookie> cookies; 
	Map<String, String> userdata;
	
	private String[] deletetabs = new String[] { "subscription," };
	private String[] childtabs = new String[] { "" };
	private String[] childtabnames = new String[] { "" };
				
	/**
	 * Thirteen index-aligned slots are shared by maincol, maincolcaption, mainsqldatatype,
	 * mainformfields, maindatadomain and the comma-joined maincolsearch. Slot 1 is the unnamed
	 * Company column typed INTEGER, and startdate and enddate are the only DATE slots, shown as
	 * calendars.
	 */
	private String[] maincol = new String[] { 
	"objid","","name","subscribecode","startdate","enddate","fullname","cardno","monthcode","yearcode","cardid","cardtypecode","status"};
	private String[] maincolcaption = new String[] { 
	"","Company","Login Name","Subscription Type","Start Date","End Date","Full Name(As in Credit Card)","Credit Card Number","Month of Expiry","Year of Expiry","3 Digit Verification No","Card Type","Status"	};
	private String[] mainsqldatatype = new String[] {
	DataType.VARCHAR, DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR, DataType.DATE, DataType.DATE, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR};
	/**
	 * The combo slots are exactly the four columns in codeSubscriptionlist plus status in
	 * propSubscriptionlist, so the form fields and those lists line up.
	 */
	private String[] mainformfields = new String[] {
	"input","input","input","combo","calendar","calendar","input","input","combo","combo","input","combo","combo"	};		
	private String[] maindatadomain = new String[] {
	"Int_t","Int_t","Email_t","Code_t","Date_t","Date_t","String100_t","String16_t","Code_t","Code_t","String10_t","Code_t","Status_t"	};
	private String[] maincolsearch = new String[] { 
	"#text_filter,#select_filter,#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#select_filter,#select_filter,#text_filter,#select_filter,#select_filter" };
	
	/**
	 * The summary select and the rows built from it cover name only.
	 */
	private String[] summarycol = new String[] { "name" };
	private String[] summarycolcaption = new String[] { "Name" };
	private String[] summarysqldatatype = new String[] { DataType.VARCHAR };
	private String[] summarydatadomain = new String[] {"Name_t" };
	
	/**
	 * The report and search sets carry twelve slots, which are the main set without the unnamed
	 * Company column, so slot i here matches slot i+1 in maincol.
	 */
	private String[] reportcol = new String[] { "objid","name","subscribecode","startdate","enddate","fullname","cardno","monthcode","yearcode","cardid","cardtypecode","status"};
	private String[] reportcolcaption = new String[] { "","Login Name","Subscription Type","Start Date","End Date","Full Name(As in Credit Card)","Credit Card Number","Month of Expiry","Year of Expiry","3 Digit Verification No","Card Type","Status"};
	private String[] reportsqldatatype = new String[] {DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.DATE, DataType.DATE, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR};
	private String[] reportdatadomain = new String[] {"","Email_t","Code_t","Date_t","Date_t","String100_t","String16_t","Code_t","Code_t","String10_t","Code_t","Status_t"};
				
	private String[] searchcol = new String[] { "objid","name","subscribecode","startdate","enddate","fullname","cardno","monthcode","yearcode","cardid","cardtypecode","status"	};
	private String[] searchcolcaption = new String[] { "","Login Name","Subscription Type","Start Date","End Date","Full Name(As in Credit Card)","Credit Card Number","Month of Expiry","Year of Expiry","3 Digit Verification No","Card Type","Status"	};
	/**
	 * Search types differ from the main form fields in places: name searches as email, cardno as
	 * integer, and the two dates as date.
	 */
	private String[] searchcoltype = new String[] { "integer","email","select","date","date","text","integer","select","select","text","select","select"	};
	private String[] searchdatadomain = new String[] { "","Email_t","Code_t","Date_t","Date_t","String100_t","String16_t","Code_t","Code_t","String10_t","Code_t","Status_t"	};
				
	private String[] propSubscriptionlist = new String[] { "status" };
	/**
	 * These lists are passed unchanged to every row, form and filter builder below.
	 */
	private String[] codeSubscriptionlist = new String[] { "subscribecode","monthcode","yearcode","cardtypecode" };
	private String[] relationSubscriptionlist = new String[] {  "" };
	
	/**
	 * Order of steps: the token is verified before userdata is read, the group fields are set
	 * before they extend the search data, and cookies are taken from the headers last.
	 */
	public SubscriptionDao(javax.ws.rs.core.UriInfo uriinfo, javax.ws.rs.core.HttpHeaders httpheaders) throws cms.service.exceptions.AuthenticationException {
		this.setObject("Subscription");
		// A request without generate_log sets the flag false, and any non-empty value sets it
		// true.
		ACONST.GENERATE_LOG=!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("generate_log"));
		// When present, the path id becomes the parent objid that update and delete act on;
		// otherwise the search data is reset to empty.
		if(!tu.isEmptyValue(uriinfo.getPathParameters().getFirst("id"))) setParentobjid(uriinfo.getPathParameters().getFirst("id").replace("", ""));
		else setSearchdata("");
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("token"))) {
			setToken(uriinfo.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(this.getToken());
		}
		// A missing token, or one that verifies to null or an empty map, stops construction with
		// AuthenticationException, so no method runs without group data.
		if(userdata==null || userdata.isEmpty()) throw new  AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken());
		// groupuser scopes the update, the filter select and the search data, and admingroup is
		// only compared with it.
		this.groupuser = userdata.get("groupuser");
		this.username = userdata.get("username");
		this.admingroup = userdata.get("admingroup");
		// page and pagesize must be numeric, since Integer.parseInt throws NumberFormatException
		// otherwise.
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("pagesize"))) setPagesize(Integer.parseInt(uriinfo.getQueryParameters().getFirst("pagesize")));
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("page"))) setPage(Integer.parseInt(uriinfo.getQueryParameters().getFirst("page")));
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"))) setClientip(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"));
		// Filters are kept as sent for getSubscriptionByFilter and copied to search data only when
		// they contain char 1. For example, name, char 1, =, char 1, x from a non-admin in group
		// G1 later gets char 2, groupuser, char 1, =, char 1, G1 appended.
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("filters"))) {
			setFilters(uriinfo.getQueryParameters().getFirst("filters"));
			if(uriinfo.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1)))setSearchdata(uriinfo.getQueryParameters().getFirst("filters"));			
		}
		
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("relationfilter")))setRelationFilters(uriinfo.getQueryParameters().getFirst("relationfilter")); 
		// data holds the set values that getSubscriptionRowUpdated hands to UpdateData.
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("data"))) setData(uriinfo.getQueryParameters().getFirst("data"));
				
		if(ApplicationConstants.GENERATE_LOG) {
		  logger.info("getPathParameters="+uriinfo.getPathParameters().values());
		  // the token is left out of the logged query parameters
		  Map<String, List<String>> loggedParams = new HashMap<>(uriinfo.getQueryParameters());
		  loggedParams.remove("token");
		  logger.info("getQueryParameters="+loggedParams.values());
		  logger.info("User Data="+userdata.toString());
		}
		// Cookies come from the headers as a name-keyed map.
		cookies = httpheaders.getCookies();
		// non-admin users get their own groupuser appended to the search filters
		if(!tu.isEmptyValue(getSearchdata()))
			if(!this.groupuser.equals(this.admingroup))
				setSearchdata(this.getSearchdata()+Character.toString((char) 2)+"groupuser"+Character.toString((char) 1)+"="+Character.toString((char) 1)+this.getGroupuser());
		
	}
	
	/**
	 * Splits the body at each "<?xml" header and keeps the last segment whose lowercase text
	 * contains <subscription>; segments for other entities are ignored. Empty input, or a body
	 * without a header, throws DaoException.
	 */
	public void setPostXml(final String postXML) throws DaoException {
		if (tu.isEmptyValue(postXML)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		} else if(!postXML.contains("<?xml")) {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		} else {
			String xmldata[] = postXML.split("<\\?xml");
			for (String xmldatum : xmldata) {
				String othertabs = "";
				if (xmldatum.toLowerCase().contains("<subscription>")) {
					// split removes the "<?xml" text, so the header is rebuilt here after any
					// other "<?" in the segment is dropped.
					String maintabtmp =  xmldatum.replace("<?", "");
					setMainxml("<?xml" + maintabtmp);
					if(ApplicationConstants.GENERATE_LOG)logger.info("Setting Main XML="+getMainxml());
				} 
			}
		}		
	}	
	
	/**
	 * Adds chart userdata to the name summary: charts lists the chart columns, and each column C
	 * gets C.chart from element 0 and C.data from element 1 of its getChartPropertyJSON list, so
	 * that list needs at least two elements.
	 */
	public cms.service.dhtmlx.Rows getSubscriptionSummaryRows() {
		TemplateTable summarytable = DogetPostSelect(summarycol, summarysqldatatype, SubscriptionFilter, false);
		ArrayList<String> arrayOfCharts = tu.getChartSelectColumns("Subscription");
		cms.service.dhtmlx.Rows summaryrows = tu.getXMLSummaryRows(summarytable, summarycolcaption);
		ArrayList<cms.service.dhtmlx.Userdata> userlist = summaryrows.getUserdata();
		userlist.add(new cms.service.dhtmlx.Userdata("charts",arrayOfCharts));
		for(String currentColumn : arrayOfCharts) {
			ArrayList<String> chartDataJSON = tu.getChartPropertyJSON("Subscription",summarytable,currentColumn);
			ArrayList<String> chartPropertiesList = new ArrayList<String>();
			chartPropertiesList.add(chartDataJSON.get(0));
			userlist.add(new cms.service.dhtmlx.Userdata(currentColumn+".chart",chartPropertiesList));
			ArrayList<String> chartDataList = new ArrayList<String>();
			chartDataList.add(chartDataJSON.get(1));
			userlist.add(new cms.service.dhtmlx.Userdata(currentColumn+".data",chartDataList));
		}
		// The extended userdata list is set back on the summary rows before returning.
		summaryrows.setUserdata(userlist);
		return summaryrows;		
	}

	/**
	 * Grid rows over all thirteen main columns for the caller's group.
	 */
	public cms.service.dhtmlx.Rows getSubscriptionRows() {
		TemplateTable table = DogetPostSelect(maincol, mainsqldatatype, SubscriptionFilter, false);
		return tu.getXMLRows(table,"Subscription", codeSubscriptionlist,  
				propSubscriptionlist, relationSubscriptionlist, maincolcaption,maindatadomain, this.getGroupuser());
	}
	
	public cms.service.dhtmlx.forms.Items getSubscriptionForm() {
		// The true flag is the only difference from the grid select, and form building adds
		// mainformfields and the relation filters.
		TemplateTable table = DogetPostSelect(maincol, mainsqldatatype, SubscriptionFilter, true);
		return tu.getXMLForm(table,"Subscription",codeSubscriptionlist,
					  propSubscriptionlist, relationSubscriptionlist, maincolcaption, maindatadomain,mainformfields, this.getGroupuser(),getRelationFilters());
	}
	
	/**
	 * Runs no query; it renders the inherited maindata with the grid layout.
	 */
	public cms.service.dhtmlx.Rows getSubscriptionRowModified() {
		return tu.getXMLRows(maindata,"Subscription", codeSubscriptionlist,  
				propSubscriptionlist, relationSubscriptionlist, maincolcaption, maindatadomain, this.getGroupuser());		
	}
	
	public cms.service.dhtmlx.Rows getSubscriptionRowUpdated()  {
		cms.service.dhtmlx.Rows rows;
		UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
		// The record id and groupuser fill the two placeholders after the set values, so a record
		// outside the caller's group matches nothing.
		String sql = "update table_Subscription set "+updatedata.getSet()+" where objid=? and groupuser=?";
		TemplateTable table = tu.getResultSet(sql, updatedata.getValues());
		// A row count above zero returns the path id, and zero rows returns -1.
		if(table.getRowCount()>0)
			rows = tu.getDeletedRows(this.getParentobjid());
		else
			rows = tu.getDeletedRows("-1");
		return rows;
	}
	
	public cms.service.dhtmlx.Rows getSubscriptionRowDeleted() {
		cms.service.dhtmlx.Rows rows;
		// Whether DogetPostDelete succeeds decides between returning the path id and -1.
		if(DogetPostDelete(childtabs))
			rows = tu.getDeletedRows(this.getParentobjid());
		else
			rows = tu.getDeletedRows("-1");
		return rows;
	}
	
	/**
	 * Call this only after setPostXml; it throws DaoException when no main XML was stored or the
	 * insert fails.
	 */
	public void postSubscriptionContainer() throws DaoException {	
		if (tu.isEmptyValue(getMainxml())) {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		} else if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
	}
	
	public cms.service.dhtmlx.Rows getSubscriptionByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		// The group match always starts the where clause, and filters are ANDed in parentheses,
		// e.g. groupuser='G1' and (status=? or name=?), which keeps an OR inside the group.
		String where = " groupuser="+"'"+this.getGroupuser()+"'";
		if(!tu.isEmptyValue(getFilters())) where+=" and ("+filterdata.getWhere()+")";
		String sql = "select * from table_Subscription where "+where;
		// FilterData values bind the placeholders of the where text it produced.
		TemplateTable table = tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(table,"Subscription", 
								codeSubscriptionlist, propSubscriptionlist, relationSubscriptionlist, 
								maincol, maincolcaption , maindatadomain, this.getGroupuser());		
	}
	
	
}
