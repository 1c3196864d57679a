/*
 * Serves one REST request for opportunity notes. The constructor reads the path and query
 * parameters, verifies the token and stores the user, paging, filter and data values on inherited
 * state, and every later method reads that state. Parallel column arrays describe the main,
 * summary and form views, which the select methods pass to helper calls that return grid rows,
 * chart user data or a form. setPostXml must run before postOpportunitynoteContainer, which
 * inserts only when a main XML was captured. The update and filter queries both add the caller's
 * groupuser as a condition.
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

import com.welterio.bean.OpportunitynoteImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class OpportunitynoteDao extends OpportunitynoteImpl {

	Map<String,Cookie> cookies;
	Map<String,String> userdata;
	
	/**
	 * The main arrays are parallel: index i of maincol, maincolcaption, mainsqldatatype,
	 * maindatadomain and mainformfields describes one column, so a new column needs an entry in
	 * each at the same position; e.g. index 4 pairs "entrydate" with "Entry Date", DATE, Date_t
	 * and a calendar field.
	 */
	private String[] maincol= { "objid", "","name","note","entrydate" }; // Database Query Columns
	private String[] maincolcaption= { "", "Opportunity", "Title","Note","Entry Date" }; // Column Captions Visible in UI
	private String[] mainsqldatatype= { DataType.VARCHAR, DataType.INTEGER, DataType.VARCHAR,DataType.VARCHAR,DataType.DATE };
	private String[] maindatadomain= { "Int_t","Int_t","String100_t","String4000_t","Date_t" }; // Data type for data view
	private String[] summarycol= {"name" };
	private String[] summarycolcaption= { "Name" };
	private String[] summarysqldatatype= { DataType.VARCHAR };
	
	private String[] mainformfields= { "input", "input","input","input", "calendar" };

	// Starting child table declaration
	private String[] childtabs= { ""}; // Child Table Names
	
	/**
	 * These empty lists and the single empty relation entry are passed to every row, form and
	 * filter builder below.
	 */
	private String[] propOpportunitynotelist= { };

	private String[] codeOpportunitynotelist= { };

	private String[] relationOpportunitynotelist= { ""};
	
	
	/**
	 * Throws AuthenticationException unless a non-empty token query parameter yields non-empty
	 * user data; without a token, userdata stays null and the else branch runs.
	 */
	public OpportunitynoteDao(UriInfo uriinfo, HttpHeaders headers) throws AuthenticationException {
		setObject("Opportunitynote");
		// GENERATE_LOG is static, so each request resets it for all instances from its own
		// generate_log parameter.
		ApplicationConstants.GENERATE_LOG=!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("generate_log"));

		// With an id path parameter, that id becomes the parent objid; otherwise the search data
		// starts empty.
		if (!tu.isEmptyValue(uriinfo.getPathParameters().getFirst("id")))	{
			setParentobjid(uriinfo.getPathParameters().getFirst("id").replace("", ""));
		}else{			
			setSearchdata("");
		}
		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("token"))){
			setToken(uriinfo.getQueryParameters().getFirst("token"));
			userdata= ServiceManager.verifyUserToken(getToken());
		}
		if (userdata!=null && !userdata.isEmpty()){
			groupuser= userdata.get("groupuser");
			username= userdata.get("username");
			admingroup= userdata.get("admingroup");
	
			// Integer.parseInt throws NumberFormatException for a non-numeric pagesize or page,
			// and nothing here catches it.
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("pagesize")))
				setPagesize(Integer.parseInt(uriinfo.getQueryParameters().getFirst("pagesize")));
	
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("page")))
				setPage(Integer.parseInt(uriinfo.getQueryParameters().getFirst("page")));
	
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("X-Forwarded-For")))
				setClientip(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"));
	
			// Filters are always stored, but only a value containing (char)1, the separator used
			// inside search conditions, also replaces the search data.
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("filters"))) {
				setFilters(uriinfo.getQueryParameters().getFirst("filters"));
				if(uriinfo.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1)))
					setSearchdata(uriinfo.getQueryParameters().getFirst("filters"));
			}
			
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("relationfilter")))
				setRelationFilters(uriinfo.getQueryParameters().getFirst("relationfilter"));
			
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("data")))
				setData(uriinfo.getQueryParameters().getFirst("data"));
			
			
			
			
			if (ApplicationConstants.GENERATE_LOG){
				logger.info("getPathParameters=" + uriinfo.getPathParameters().values());
				logger.info("getQueryParameters=" + uriinfo.getQueryParameters().values());
				logger.info("User Data=" + userdata.toString());
			}
			
	    // For the step below, a user in group g1 (not the admin group) whose search data is name
	    // (char)1 = (char)1 x ends with that string, then (char)2, then groupuser (char)1 =
	    // (char)1 g1.
	    cookies= headers.getCookies();
			// Users outside the admin group only see their own group's records
			if(!tu.isEmptyValue(getSearchdata()) && (!getGroupuser().equals(getAdmingroup())))
				setSearchdata(getSearchdata() + (char)2+"groupuser"+(char)1+"="+(char)1+getGroupuser());
		}
		else
			throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken());
			}
/***************************************************************************************************/
  public void setPostXml(String postxml) throws DaoException{

  	// Rejects null or empty input before any splitting.
  	if(tu.isEmptyValue(postxml))
  		throw new DaoException("ERROR: Post XML Is null or empty");
  	
  	if(!postxml.contains("<?xml"))
  		throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
  	
  	// Splitting on the "<?xml" header gives one piece per entity, with the header removed; the
  	// first piece is whatever came before the first header.
  	String[] allxml= postxml.split("<\\?xml");

  	String xml= "";
  	
  	
  	for(String s: allxml){
  		xml= s;
  		// Only a piece containing <opportunitynote>, matched case-insensitively, is kept, and a
  		// later match overwrites an earlier one. Any other "<?" inside the piece is removed before
  		// the header is added back.
  		if(xml.toLowerCase().contains("<opportunitynote>")){ // Parent
  			xml= xml.replace("<?", "");
  			setMainxml("<?xml" + xml);
  			if(ApplicationConstants.GENERATE_LOG)logger.info("Setting Main XML=" +getMainxml());
  			continue;
  		}
  	}


  }
/***************************************************************************************************/
  public Rows getOpportunitynoteSummaryRows(){
	  // The summary selects only the name column with the same filter as the grid query.
	  TemplateTable mainresults= 	DogetPostSelect(summarycol, summarysqldatatype, OpportunitynoteFilter,false);;
	  // After a "charts" entry listing the selected columns, each column s adds s.chart with the
	  // first chart property and s.data with the second; e.g. columns [name] add charts,
	  // name.chart and name.data.
	  ArrayList<String> selectedcolumns= tu.getChartSelectColumns("Opportunitynote");
    Rows r= tu.getXMLSummaryRows(mainresults, summarycolcaption);
	  ArrayList<Userdata> userdata= r.getUserdata(); 
    userdata.add(new Userdata("charts",selectedcolumns));
    
	  for(String s:selectedcolumns){
	  	ArrayList<Object> chartproperty= tu.getChartPropertyJSON("Opportunitynote",mainresults,s);
    	ArrayList<Object> chartoption= new ArrayList<Object>();
    	chartoption.add(chartproperty.get(0));
    	userdata.add(new Userdata(s+".chart",chartoption));
    	ArrayList<Object> chartdata= new ArrayList<Object>();
    	chartdata.add(chartproperty.get(1));
    	userdata.add(new Userdata(s+".data",chartdata));
	  }
	  r.setUserdata(userdata);
		return r;
	}
/***************************************************************************************************/
  public Rows getOpportunitynoteRows(){
	  // The grid query passes false as the last flag, and the form query below passes true, with
	  // the same columns and filter.
	  TemplateTable mainresults= 	DogetPostSelect(maincol, mainsqldatatype, OpportunitynoteFilter,false);;
	  return tu.getXMLRows(mainresults, "Opportunitynote", codeOpportunitynotelist, propOpportunitynotelist,relationOpportunitynotelist, maincolcaption, maindatadomain,getGroupuser());
	}
/***************************************************************************************************/
  public Items getOpportunitynoteForm(){
	  // The result becomes a form whose field widgets come from mainformfields, together with the
	  // current relation filters.
	  TemplateTable mainresults= 	DogetPostSelect(maincol, mainsqldatatype, OpportunitynoteFilter,true);
	  return tu.getXMLForm(mainresults, "Opportunitynote", codeOpportunitynotelist, propOpportunitynotelist,relationOpportunitynotelist, maincolcaption, maindatadomain, mainformfields,getGroupuser(),getRelationFilters());
	}
/***************************************************************************************************/
  public Rows getOpportunitynoteRowModified(){
		// Builds rows from maindata without a new query, so the result shows whatever maindata
		// holds at that moment.
		return tu.getXMLRows(maindata, "Opportunitynote", codeOpportunitynotelist, propOpportunitynotelist,relationOpportunitynotelist, maincolcaption, maindatadomain,getGroupuser());
	}
/***************************************************************************************************/
	 public Rows getOpportunitynoteRowUpdated(){
		 	// UpdateData builds the SET clause and the values for it and for the objid and
		 	// groupuser placeholders from the data parameter, the parent objid and the group.
		 	UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		 	String sql= "update table_Opportunitynote set " + updatedata.getSet() + " where objid=?" + " and groupuser=?";
			TemplateTable resultset= tu.getResultSet(sql, updatedata.getValues());
		 	// A row count above zero reports the objid; otherwise "-1" reports that no row was
		 	// changed.
		 	return resultset.getRowCount()>0?tu.getDeletedRows(getParentobjid()):tu.getDeletedRows("-1");
	}
/***************************************************************************************************/
	 public Rows getOpportunitynoteRowDeleted(){
		 // The child table list, here a single empty name, goes to the delete, and "-1" again
		 // reports failure.
		 if(DogetPostDelete(childtabs))
			 return tu.getDeletedRows(getParentobjid());
		 else
			 return tu.getDeletedRows("-1");
	}

	/***************************************************************************************************/
	 public void postOpportunitynoteContainer() throws DaoException{
		 // An empty main XML, meaning setPostXml found no opportunitynote entity, fails with the
		 // same message as a failed insert.
		 if(!tu.isEmptyValue(getMainxml())){
			 if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
			 return;
		 }
		 else
			 throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());			 
	} 
	/***************************************************************************************************/
	public Rows getOpportunitynoteByFilter(){
		// Builds "select * from table_Opportunitynote where groupuser='g1' and (…)" from
		// FilterData's where clause and values; with no filters, only the group condition remains.
		FilterData filterdata = new FilterData(getFilters());
		String filters= " groupuser='"+getGroupuser()+"'";
		if(!tu.isEmptyValue(getFilters()))
			filters+= " and ("+filterdata.getWhere()+")";
		String sql= "select * from table_Opportunitynote where "+filters;
		TemplateTable resultset= tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(resultset, "Opportunitynote", codeOpportunitynotelist, propOpportunitynotelist, relationOpportunitynotelist, maincol, maincolcaption, maindatadomain, getGroupuser());
	} 

}
