/*
 * Serves one REST request for product test counts. The constructor authenticates the token and
 * copies the user, paging, filter and data parameters onto inherited state, and the remaining
 * methods query, update, delete or insert using that state. Parallel column arrays describe the
 * grid, summary and form views handed to the row, chart and form builders. On success, the search
 * data always ends with a groupuser condition for the caller, and the update and filter queries
 * also match on groupuser. setPostXml has to run before postProducttestcountContainer, which
 * inserts only when a producttestcount entity was captured.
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

import com.welterio.bean.ProducttestcountImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class ProducttestcountDao extends ProducttestcountImpl {

	Map<String,Cookie> cookies;
	Map<String,String> userdata;
	
	/**
	 * Each table list holds one empty name; childtabs is what the delete method hands to
	 * DogetPostDelete.
	 */
	private String[] deletetabs= {""};
	private String[] childtabs= { ""}; // Child Table Names
	private String[] childtabnames= { ""}; // Child Table Names

	/**
	 * The main arrays are parallel by index, with seven entries each; e.g. index 6 pairs
	 * "testcount" with "Test Count", VARCHAR, an input field and Name_t, while index 1 has an
	 * empty column name under the caption "Product".
	 */
	private String[] maincol= { "objid", "","name","matrixname","sceneriocount","envcount","testcount" }; // Database Query Columns
	private String[] maincolcaption= { "", "Product", "Name","Matrix Name","Scenerio Count","Env Count","Test Count" }; // Column Captions Visible in UI
	private String[] mainsqldatatype= { DataType.VARCHAR, DataType.INTEGER, DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR };
	private String[] mainformfields= { "input", "input","input","input","input","input","input" };
	private String[] maindatadomain= { "Int_t","Int_t","Name_t","Name_t","Int_t","Int_t","Name_t" }; // Data type for data view

	/**
	 * A single comma-separated string holding one filter type per main column: seven types for
	 * seven columns.
	 */
	private String[] maincolsearch= { "#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter" }; // Search type

	private String[] summarycol= {"name" };
	private String[] summarycolcaption= { "Name" };
	private String[] summarysqldatatype= { DataType.VARCHAR };
	private String[] summarydatadomain= { "Name_t" };

	/**
	 * The report and search arrays are parallel among themselves, with six entries each, covering
	 * the main columns minus the empty Product entry.
	 */
	private String[] reportcol= { "objid", "name","matrixname","sceneriocount","envcount","testcount"}; // Database Query Columns
	private String[] reportcolcaption= { "", "Name","Matrix Name","Scenerio Count","Env Count","Test Count" }; // Column Captions Visible in UI
	private String[] reportsqldatatype= { DataType.VARCHAR, DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR};
	private String[] reportdatadomain= { "","Name_t","Name_t","Int_t","Int_t","Name_t"};
	
	private String[] searchcol= { "objid", "name","matrixname","sceneriocount","envcount","testcount"}; // Database Query Columns
	private String[] searchcolcaption= { "", "Name", "Matrix Name","Scenerio Count","Env Count","Test Count" }; // Column Captions Visible in UI
	private String[] searchcoltype= { "integer","text","text","text","text","text"};
	private String[] searchdatadomain= { "","Name_t","Name_t","Int_t","Int_t","Name_t"};
	
	private String[] propProducttestcountlist= { };

	private String[] codeProducttestcountlist= { };

	/**
	 * The only relation entry, passed to every row, form and filter builder; its text holds
	 * colon-separated parts, then a table list and a join condition with GROUP BY after the @.
	 */
	private String[] relationProducttestcountlist= { "product:producttestcount2product:hiddin:table_projecttestcount pp,table_product p@p.objid=pp.projecttestcount2product group by p.objid, p.name,pp.matrixname,pp.envcount,p.groupuser"};
	
	
	/**
	 * Throws AuthenticationException unless a non-empty token parameter verifies to non-empty user
	 * data.
	 */
	public ProducttestcountDao(UriInfo uriinfo, HttpHeaders headers) throws AuthenticationException {
		setObject("Producttestcount");
		// The static flag is reset by every request, for every instance.
		ApplicationConstants.GENERATE_LOG=!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("generate_log"));

		if (!tu.isEmptyValue(uriinfo.getPathParameters().getFirst("id")))	{
			setParentobjid(uriinfo.getPathParameters().getFirst("id").replace("", ""));
		}else{			
			// With no id, the search data starts empty, so the group condition added after login
			// becomes the whole search data.
			setSearchdata("");
		}
		if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("token"))){
			setToken(uriinfo.getQueryParameters().getFirst("token"));
			userdata= ServiceManager.verifyUserToken(getToken());
		}
		// admingroup is not read here, so every user, including admins, gets the group condition.
		if (userdata!=null && !userdata.isEmpty()){
			groupuser= userdata.get("groupuser");
			// Example: with no id and group g1, the search data becomes groupuser, (char)1, =,
			// (char)1, g1.
			username= userdata.get("username");
			// Always restrict the search to the user's own group
        setSearchdata(getSearchdata()+"groupuser"+(char)1+"="+(char)1+getGroupuser());
	
			// Non-numeric pagesize or page values make Integer.parseInt throw
			// NumberFormatException.
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("pagesize")))
				setPagesize(Integer.parseInt(uriinfo.getQueryParameters().getFirst("pagesize")));
	
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("page")))
				setPage(Integer.parseInt(uriinfo.getQueryParameters().getFirst("page")));
	
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("X-Forwarded-For")))
				setClientip(uriinfo.getQueryParameters().getFirst("X-Forwarded-For"));
	
			// A filter containing (char)1 replaces the search data with the filter, then (char)2,
			// then the group condition; e.g. name (char)1 = (char)1 x for g1 becomes that filter
			// followed by (char)2 groupuser (char)1 = (char)1 g1, so the condition appears once.
			if (!tu.isEmptyValue(uriinfo.getQueryParameters().getFirst("filters"))) {
				setFilters(uriinfo.getQueryParameters().getFirst("filters"));
				if(uriinfo.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1)))
					setSearchdata(uriinfo.getQueryParameters().getFirst("filters")+(char)2+"groupuser"+(char)1+"="+(char)1+getGroupuser());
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
			
	    cookies= headers.getCookies();
		}
		else
			throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken());
			}
/***************************************************************************************************/
  public void setPostXml(String postxml) throws DaoException{

  	// Null or empty input is rejected at once.
  	if(tu.isEmptyValue(postxml))
  		throw new DaoException("ERROR: Post XML Is null or empty");
  	
  	if(!postxml.contains("<?xml"))
  		throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
  	
  	// Each "<?xml" header starts a new piece, and the split drops the header text from each piece.
  	String[] allxml= postxml.split("<\\?xml");

  	String xml= "";
  	
  	
  	for(String s: allxml){
  		xml= s;
  		// Keeps the piece containing <producttestcount>, in any case; a later matching piece
  		// replaces an earlier one, and stray "<?" sequences are removed before the header is
  		// restored.
  		if(xml.toLowerCase().contains("<producttestcount>")){ // Parent
  			xml= xml.replace("<?", "");
  			setMainxml("<?xml" + xml);
  			if(ApplicationConstants.GENERATE_LOG)logger.info("Setting Main XML=" +getMainxml());
  			continue;
  		}
  	}


  }
/***************************************************************************************************/
  public Rows getProducttestcountSummaryRows(){
	  // The summary selects only name with the shared filter; this class calls DogetPostSelect
	  // without the extra flag.
	  TemplateTable mainresults= 	DogetPostSelect(summarycol, summarysqldatatype, ProducttestcountFilter);;
	  // After "charts" lists the chosen columns, each column s adds s.chart from the first chart
	  // property and s.data from the second.
	  ArrayList<String> selectedcolumns= tu.getChartSelectColumns("Producttestcount");
    Rows r= tu.getXMLSummaryRows(mainresults, summarycolcaption);
	  ArrayList<Userdata> userdata= r.getUserdata();
    userdata.add(new Userdata("charts",selectedcolumns));
    
	  for(String s:selectedcolumns){
	  	ArrayList<Object> chartproperty= tu.getChartPropertyJSON("Producttestcount",mainresults,s);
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
  public Rows getProducttestcountRows(){
	  // The grid and form queries are identical; only the builder that shapes the result differs.
	  TemplateTable mainresults= 	DogetPostSelect(maincol, mainsqldatatype, ProducttestcountFilter);;
	  return tu.getXMLRows(mainresults, "Producttestcount", codeProducttestcountlist, propProducttestcountlist,relationProducttestcountlist, maincolcaption, maindatadomain,getGroupuser());
	}
/***************************************************************************************************/
  public Items getProducttestcountForm(){
	  // The form also takes the field widgets from mainformfields and the current relation
	  // filters.
	  TemplateTable mainresults= 	DogetPostSelect(maincol, mainsqldatatype, ProducttestcountFilter);
	  return tu.getXMLForm(mainresults, "Producttestcount", codeProducttestcountlist, propProducttestcountlist,relationProducttestcountlist, maincolcaption, maindatadomain, mainformfields,getGroupuser(),getRelationFilters());
	}
/***************************************************************************************************/
  public Rows getProducttestcountRowModified(){
		// Uses maindata as it is, with no query.
		return tu.getXMLRows(maindata, "Producttestcount", codeProducttestcountlist, propProducttestcountlist,relationProducttestcountlist, maincolcaption, maindatadomain,getGroupuser());
	}
/***************************************************************************************************/
	 public Rows getProducttestcountRowUpdated(){
		 	// UpdateData supplies the SET clause and the values for it and for the objid and
		 	// groupuser placeholders.
		 	UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		 	String sql= "update table_Producttestcount set " + updatedata.getSet() + " where objid=?" + " and groupuser=?";
			TemplateTable resultset= tu.getResultSet(sql, updatedata.getValues());
		 	// Returns the objid when a row matched, otherwise "-1".
		 	return resultset.getRowCount()>0?tu.getDeletedRows(getParentobjid()):tu.getDeletedRows("-1");
	}
/***************************************************************************************************/
	 public Rows getProducttestcountRowDeleted(){
		 // Delete success returns the parent objid, failure "-1".
		 if(DogetPostDelete(childtabs))
			 return tu.getDeletedRows(getParentobjid());
		 else
			 return tu.getDeletedRows("-1");
	}

	/***************************************************************************************************/
	 public void postProducttestcountContainer() throws DaoException{
		 // Fails with one message both when setPostXml captured no entity and when the insert
		 // returns false.
		 if(!tu.isEmptyValue(getMainxml())){
			 if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
			 return;
		 }
		 else
			 throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());			 
	} 
	/***************************************************************************************************/
	public Rows getProducttestcountByFilter(){
		// Always starts from groupuser='g1' and appends FilterData's where clause in parentheses
		// only when filters were given.
		FilterData filterdata = new FilterData(getFilters());
		String filters= " groupuser='"+getGroupuser()+"'";
		if(!tu.isEmptyValue(getFilters()))
			filters+= " and ("+filterdata.getWhere()+")";
		String sql= "select * from table_Producttestcount where "+filters;
		TemplateTable resultset= tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(resultset, "Producttestcount", codeProducttestcountlist, propProducttestcountlist, relationProducttestcountlist, maincol, maincolcaption, maindatadomain, getGroupuser());
	} 

}
