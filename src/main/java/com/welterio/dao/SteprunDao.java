/*
 * Serves REST requests for step-run records inside the caller's group. The constructor verifies
 * the request token and loads paging, filter, search and data values into state inherited from
 * SteprunImpl. Each public method then runs one select, update, delete or insert and returns
 * dhtmlx rows or form items. The parallel column arrays set which columns each view shows and how
 * they are captioned and typed. A POST needs setPostXml before postSteprunContainer, because the
 * insert reads the main XML that setPostXml stores.
 */
package com.welterio.dao;

import cms.service.app.ApplicationConstants;
import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.SteprunImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 * The constructor fills in all the request state that the methods below read through the inherited
 * getters, so one instance serves one request.
 */
public class SteprunDao extends SteprunImpl {
	Map<String, Cookie> cookies; 
	Map<String, String> userdata;
	
	private String[] deletetabs = new String[] { "steprun," };
	private String[] childtabs = new String[] { "" };
	private String[] childtabnames = new String[] { "" };
				
	/**
	 * The five main arrays are index-aligned, one slot per grid column. Slot 1 has an empty column
	 * name, the caption ScenerioRun and INTEGER type, and maincolsearch holds the five header
	 * filters as one comma-joined string in the same order, so a new column needs a slot in every
	 * one of them.
	 */
	private String[] maincol = new String[] { 
	"objid","","name","note","status"};
	private String[] maincolcaption = new String[] { 
	"","ScenerioRun","Name","Note","Status"	};
	private String[] mainsqldatatype = new String[] {
	DataType.VARCHAR, DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR};
	private String[] mainformfields = new String[] {
	"input","input","input","input","combo"	};		
	private String[] maindatadomain = new String[] {
	"Int_t","Int_t","Name_t","String4000_t","Status_t"	};
	private String[] maincolsearch = new String[] { 
	"#text_filter,#select_filter,#text_filter,#text_filter,#select_filter" };
	
	/**
	 * The summary select reads only the name column.
	 */
	private String[] summarycol = new String[] { "name" };
	private String[] summarycolcaption = new String[] { "Name" };
	private String[] summarysqldatatype = new String[] { DataType.VARCHAR };
	private String[] summarydatadomain = new String[] {"Name_t" };
	
	/**
	 * The report and search sets leave out the unnamed second column of the main set, so their
	 * indexes are shifted by one against maincol after objid.
	 */
	private String[] reportcol = new String[] { "objid","name"};
	private String[] reportcolcaption = new String[] { "","Name"};
	private String[] reportsqldatatype = new String[] {DataType.VARCHAR, DataType.VARCHAR};
	private String[] reportdatadomain = new String[] {"","Name_t"};
				
	private String[] searchcol = new String[] { "objid","name","note","status"	};
	private String[] searchcolcaption = new String[] { "","Name","Note","Status"	};
	private String[] searchcoltype = new String[] { "integer","text","text","select"	};
	private String[] searchdatadomain = new String[] { "","Name_t","String4000_t","Status_t"	};
				
	/**
	 * status is the only property column, matching the single combo slot in mainformfields; no
	 * code columns and one empty relation entry go to the grid and form builders.
	 */
	private String[] propSteprunlist = new String[] { "status" };
	private String[] codeSteprunlist = new String[] {  };
	private String[] relationSteprunlist = new String[] {  "" };
	
	/**
	 * Order matters: the token must be verified and userdata filled before groupuser, username and
	 * admingroup are read, and those must be set before the group condition is added to the search
	 * data at the end.
	 */
	public SteprunDao(UriInfo uriinfo, HttpHeaders httpheaders) throws AuthenticationException {
		this.setObject("Steprun");
		// Any non-empty generate_log parameter turns logging on and an absent one turns it off, so
		// each construction sets the flag anew.
		ACONST.GENERATE_LOG=!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("generate_log"));
		// With an id path parameter, that id becomes the parent objid that update and delete act
		// on; without it the search data starts empty.
		if(!tu.isEmptyValue(uriinfo.getPathParameters().getFirst("id"))) setParentobjid(uriinfo.getPathParameters().getFirst("id").replace("", ""));
		else setSearchdata("");
		// Without a token userdata stays null, and the check below throws AuthenticationException,
		// as it also does when verification returns an empty map.
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("token"))) {
			setToken(uriinfo.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(this.getToken());
		}
		if(userdata==null || userdata.isEmpty()) throw new  AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken());
		this.groupuser = userdata.get("groupuser");
		this.username = userdata.get("username");
		this.admingroup = userdata.get("admingroup");
		// pagesize and page go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException out of the constructor.
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("pagesize"))) setPagesize(Integer.parseInt(uriinfo.getQueryParameters().getFirst("pagesize")));
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("page"))) setPage(Integer.parseInt(uriinfo.getQueryParameters().getFirst("page")));
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"))) setClientip(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"));
		// Every non-empty filter is kept for getSteprunByFilter, but only a filter containing char
		// 1 also becomes search data. For example, status, char 1, =, char 1, A sent by a
		// non-admin in group G1 ends as that text plus char 2, groupuser, char 1, =, char 1, G1.
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("filters"))) {
			setFilters(uriinfo.getQueryParameters().getFirst("filters"));
			if(uriinfo.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1)))setSearchdata(uriinfo.getQueryParameters().getFirst("filters"));			
		}
		
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("relationfilter")))setRelationFilters(uriinfo.getQueryParameters().getFirst("relationfilter")); 
		// data carries the set values that getSteprunRowUpdated hands to UpdateData.
		if(!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("data"))) setData(uriinfo.getQueryParameters().getFirst("data"));
				
		if(ApplicationConstants.GENERATE_LOG) {
		  logger.info("getPathParameters="+uriinfo.getPathParameters().values());
		  // the token is left out of the logged query parameters
		  Map<String, List<String>> loggedParams = new HashMap<>(uriinfo.getQueryParameters());
		  loggedParams.remove("token");
		  logger.info("getQueryParameters="+loggedParams.values());
		  logger.info("User Data="+userdata.toString());
		}
		// Cookies are kept as the name-keyed map the headers return.
		cookies = httpheaders.getCookies();
		// non-admin users get their own groupuser appended to the search filters
		if(!tu.isEmptyValue(getSearchdata()))
			if(!this.groupuser.equals(this.admingroup))
				setSearchdata(this.getSearchdata()+Character.toString((char) 2)+"groupuser"+Character.toString((char) 1)+"="+Character.toString((char) 1)+this.getGroupuser());
		
	}
	
	/**
	 * Throws DaoException for null or empty input or for a body with no "<?xml" header. Otherwise
	 * it keeps the segment whose lowercase text contains <steprun> as the main XML, and the last
	 * matching segment wins if there are several.
	 */
	public void setPostXml(final String postXML) throws DaoException {
		if (tu.isEmptyValue(postXML)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		} else if(!postXML.contains("<?xml")) {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		} else {
			// Splitting removes the header text, e.g. <?xml version="1.0"?><steprun>... gives ""
			// and version="1.0"?><steprun>..., so the header is put back before the segment is
			// stored.
			String xmldata[] = postXML.split("<\\?xml");
			for (String xmldatum : xmldata) {
				String othertabs = "";
				if (xmldatum.toLowerCase().contains("<steprun>")) {
					// Every further "<?" in the segment is dropped before the single "<?xml"
					// prefix is added again.
					String maintabtmp =  xmldatum.replace("<?", "");
					setMainxml("<?xml" + maintabtmp);
					if(ApplicationConstants.GENERATE_LOG)logger.info("Setting Main XML="+getMainxml());
				} 
			}
		}		
	}	
	
	/**
	 * Builds name summary rows and appends chart userdata: one charts entry listing the chart
	 * columns, then for each column a .chart entry from element 0 and a .data entry from element 1
	 * of its JSON list, so column status yields status.chart and status.data.
	 */
	public Rows getSteprunSummaryRows() {
		TemplateTable summarytable = DogetPostSelect(summarycol, summarysqldatatype, SteprunFilter, false);
		ArrayList<String> arrayOfCharts = tu.getChartSelectColumns("Steprun");
		Rows summaryrows = tu.getXMLSummaryRows(summarytable, summarycolcaption);
		ArrayList<Userdata> userlist = summaryrows.getUserdata();
		userlist.add(new Userdata("charts",arrayOfCharts));
		for(String currentColumn : arrayOfCharts) {
			ArrayList<String> chartDataJSON = tu.getChartPropertyJSON("Steprun",summarytable,currentColumn);
			ArrayList<String> chartPropertiesList = new ArrayList<String>();
			chartPropertiesList.add(chartDataJSON.get(0));
			userlist.add(new Userdata(currentColumn+".chart",chartPropertiesList));
			ArrayList<String> chartDataList = new ArrayList<String>();
			chartDataList.add(chartDataJSON.get(1));
			userlist.add(new Userdata(currentColumn+".data",chartDataList));
		}
		// The userdata list is extended in place and then set back on the rows.
		summaryrows.setUserdata(userlist);
		return summaryrows;		
	}

	/**
	 * Grid rows over the main columns, built with the code, property and relation lists for the
	 * caller's group.
	 */
	public Rows getSteprunRows() {
		TemplateTable table = DogetPostSelect(maincol, mainsqldatatype, SteprunFilter, false);
		return tu.getXMLRows(table,"Steprun", codeSteprunlist,  
				propSteprunlist, relationSteprunlist, maincolcaption,maindatadomain, this.getGroupuser());
	}
	
	public cms.service.dhtmlx.forms.Items getSteprunForm() {
		// This is the same select as the grid but with the last flag true, and the result is
		// shaped into form items using mainformfields and the relation filters.
		TemplateTable table = DogetPostSelect(maincol, mainsqldatatype, SteprunFilter, true);
		return tu.getXMLForm(table,"Steprun",codeSteprunlist,
					  propSteprunlist, relationSteprunlist, maincolcaption, maindatadomain,mainformfields, this.getGroupuser(),getRelationFilters());
	}
	
	/**
	 * Runs no query; it renders the inherited maindata in the grid layout.
	 */
	public Rows getSteprunRowModified() {
		return tu.getXMLRows(maindata,"Steprun", codeSteprunlist,  
				propSteprunlist, relationSteprunlist, maincolcaption, maindatadomain, this.getGroupuser());		
	}
	
	public Rows getSteprunRowUpdated()  {
		Rows rows;
		UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
		// The two placeholders after the set clause take the record id and groupuser from the
		// UpdateData values, so a record of another group matches nothing.
		String sql = "update table_Steprun set "+updatedata.getSet()+" where objid=? and groupuser=?";
		TemplateTable table = tu.getResultSet(sql, updatedata.getValues());
		// Any result row returns the path id to the client; no rows returns -1.
		if(table.getRowCount()>0)
			rows = tu.getDeletedRows(this.getParentobjid());
		else
			rows = tu.getDeletedRows("-1");
		return rows;
	}
	
	public Rows getSteprunRowDeleted() {
		Rows rows;
		// Delete goes through DogetPostDelete with the single empty child-table entry; success
		// returns the path id and failure returns -1.
		if(DogetPostDelete(childtabs))
			rows = tu.getDeletedRows(this.getParentobjid());
		else
			rows = tu.getDeletedRows("-1");
		return rows;
	}
	
	/**
	 * An empty main XML and a false insert throw the same DaoException.
	 */
	public void postSteprunContainer() throws DaoException {	
		if (tu.isEmptyValue(getMainxml())) {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		} else if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
	}
	
	public Rows getSteprunByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		// The group match is always in the where clause, and filters are ANDed inside parentheses,
		// e.g. groupuser='G1' and (a=? or b=?), so an OR in them stays within the group.
		String where = " groupuser="+"'"+this.getGroupuser()+"'";
		if(!tu.isEmptyValue(getFilters())) where+=" and ("+filterdata.getWhere()+")";
		String sql = "select * from table_Steprun where "+where;
		// FilterData values bind the placeholders in its where text.
		TemplateTable table = tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(table,"Steprun", 
								codeSteprunlist, propSteprunlist, relationSteprunlist, 
								maincol, maincolcaption , maindatadomain, this.getGroupuser());		
	}
	
	
}
