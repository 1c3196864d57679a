/*
 * A request-scoped data access object for Codeattribute records and their genericcode child rows.
 * The constructor reads the JAX-RS path and query parameters, checks the token through
 * ServiceManager and fills inherited state such as the parent id, paging, filters, search data and
 * data. The other methods use that state to select, update, delete or insert rows and turn the
 * results into dhtmlx Rows or Items. The column arrays are parallel: index i of a name, caption,
 * SQL type or data domain array describes the same column.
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

import com.welterio.bean.CodeattributeImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class CodeattributeDao extends CodeattributeImpl { 
	
	/**
	 * Filled from the request headers as the last step of the constructor.
	 */
	Map<String, Cookie> cookies ;
	/**
	 * Holds the map returned by verifyUserToken; it stays null when no token parameter is sent,
	 * which makes the constructor throw.
	 */
	Map<String, String> userdata;
	// no of columns and its data must be same and equal in order to display in tabular format.
	private  String [] deletetabs={"codeattribute,genericcode"};
	private String [] childtabs={"genericcode"};
	private String [] childtabnames={"GenericCode"};
	private String [] maincol={"objid","name","purpose"};
	private String [] maincolcaption={"","Object Name","Purpose"};
    private String [] mainsqldatatype={DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR}; 
    private String [] mainformfields={"input","input","input"};
    private String [] maindatadomain={"Int_t","Name_t","String500_t"};
    private String [] maincolsearch = {"#text_filter,#text_filter,#text_filter"};
    private String [] summarycol={"name"};
	private String [] summarycolcaption={"Name"};
    private String [] summarysqldatatype={DataType.VARCHAR}; 
	private String[] summarydatadomain = {"Name_t"};
	private String [] reportcol={"objid","name","purpose"};
	private String [] reportcolcaption={"","Object Name","Purpose"};
    private String [] reportsqldatatype={DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR}; 
	private String [] reportdatadomain = {"","Name_t","String500_t"};
	private String [] searchcol={"objid","name","purpose"};
	private String [] searchcolcaption={"","Object Name","Purpose"};
    private String [] searchcoltype={"integer","text","text"}; 
	private String [] searchdatadomain = {"","Name_t","String500_t"};
    private String [] propCodeattributelist={}; 
    private String [] codeCodeattributelist={}; 
    private String [] relationCodeattributelist={}; 
	/**
	 * Six genericcode columns; every other genericcode array below follows this order and length.
	 */
	private String[] genericcodecol = { "objid", "name", "attributename", "codevalue", "status", "codeindex" };
	private String[] genericcodecolcaption = { "", "Name", "Attrubute Name", "Code Value", "Status", "Code Index" };
	private String[] genericcodesqldatatype = { DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR,
			DataType.VARCHAR, DataType.INTEGER };
	private String[] genericcodedatadomain = { "Int_t", "Name_t", "Name_t", "Code_t", "Status_t", "Int_t" };
	private String[] genericcodedisable = { "", "", "", "", "", "" };
	/**
	 * A single element holding the whole comma-joined list, one filter per genericcode column;
	 * getGenericcodeRows sends it to the grid as "filters" userdata.
	 */
	private String[] genericcodecolsearch = { "#text_filter,#text_filter,#select_filter,#text_filter,#text_filter,#text_filter" };
   
    
	public CodeattributeDao(UriInfo u,HttpHeaders h) throws AuthenticationException
	{
		
		setObject("Codeattribute"); // important step, must set this.
		// The flag is static and is reassigned on every construction, so the latest request's
		// generate_log value applies to every reader of the flag.
		ApplicationConstants.GENERATE_LOG=!tu.isEmptyValue(u.getQueryParameters().getFirst("generate_log"));
		// With a path id, the request targets one parent record; without one, search data is reset
		// to empty before the filters are read.
		if(!tu.isEmptyValue(u.getPathParameters().getFirst("id")))
		{
			setParentobjid(u.getPathParameters().getFirst("id").replace("", ""));
		}
		else
			setSearchdata("") ;
		if(!tu.isEmptyValue(u.getQueryParameters().getFirst("token")))
		{
			setToken(u.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(getToken()) ;
		}
		// An empty or null map means the token did not verify, so no DAO is built for that
		// request.
		if( userdata != null && !userdata.isEmpty())
		{
			groupuser=userdata.get("groupuser");
			username=userdata.get("username");
			admingroup=userdata.get("admingroup");
		}
		else
		{
			throw new AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken()) ;
		}
		if (!tu.isEmptyValue(u.getQueryParameters().getFirst("pagesize"))) {
			// Integer.parseInt throws NumberFormatException for a non-numeric value, and that
			// exception leaves the constructor.
			setPagesize(Integer.parseInt(u.getQueryParameters().getFirst("pagesize")));
		}
		if (!tu.isEmptyValue(u.getQueryParameters().getFirst("page"))) {
			setPage(Integer.parseInt(u.getQueryParameters().getFirst("page")));
		}

		// The client address is read from a query parameter of this name, not from the HTTP
		// header.
		if (!tu.isEmptyValue(u.getQueryParameters().getFirst("X-Forwarded-For"))) {
			setClientip(u.getQueryParameters().getFirst("X-Forwarded-For"));
		}
		if (!tu.isEmptyValue(u.getQueryParameters().getFirst("filters"))) {
			setFilters(u.getQueryParameters().getFirst("filters"));
			// Search terms use (char)1 between field, operator and value and (char)2 between
			// terms; plain filters without (char)1 are kept only as filters.
			if (u.getQueryParameters().getFirst("filters").contains( Character.toString((char) 1))) // this is to differentiate between search and filter data.
			{
				setSearchdata(u.getQueryParameters().getFirst("filters"));
			}
		}
		if (!tu.isEmptyValue(u.getQueryParameters().getFirst("relationfilter"))) {
			setRelationFilters(u.getQueryParameters().getFirst("relationfilter"));
		}
		if (!tu.isEmptyValue(u.getQueryParameters().getFirst("data"))) {
			setData(u.getQueryParameters().getFirst("data"));
		}
		if(ApplicationConstants.GENERATE_LOG) {
			logger.info("getPathParameters="+u.getPathParameters().values());
			logger.info("getQueryParameters="+u.getQueryParameters().values());
			logger.info("User Data="+userdata.toString());
		}
		cookies = h.getCookies();
		// A user outside the admin group gets a group restriction appended to non-empty searches,
		// e.g. "name␁=␁x" becomes "name␁=␁x␂groupuser␁=␁g1" for group g1.
		if (!tu.isEmptyValue(getSearchdata())) {
			if (!(groupuser.equals(admingroup)))
				setSearchdata(getSearchdata() + (char) 2 + "groupuser" + (char) 1 + "=" + (char) 1 + getGroupuser());
		}
	}
	
	
	/**
	 * Splitting on the XML header strips it from every piece, so each matching piece is prefixed
	 * again; the tag match ignores case, a piece matching neither tag is ignored, a piece
	 * containing both counts as main XML, and when several pieces match a tag the last one wins.
	 */
	public void setPostXml(String xml) throws DaoException {  
		if(tu.isEmptyValue(xml)) { 
			throw new DaoException("ERROR: Post XML Is null or empty");  
		} 
		if(!xml.contains("<?xml")) {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}
		 String xmlbody[]=xml.split("<\\?xml"); String main="";
		 for(String body:xmlbody) {
			 	if(body.toLowerCase().contains("<codeattribute>")) {
			 		body=body.replace("<?", "");
					 main="<?xml"+body;
					 this.setMainxml(main); 
					 if(ApplicationConstants.GENERATE_LOG) logger.info("Setting Main XML="+this.getMainxml());
				 }
				 else if(body.toLowerCase().contains("<genericcode>")) {
						this.setGenericcodexml("<?xml"+body);
						  if(ApplicationConstants.GENERATE_LOG) logger.info("Setting Child XML="+this.getGenericcodexml()); 
				   }
		 }
	}
	//Used for relation selection table to get rows data.
	public Rows getGenericcodeRows() {  
		// Passed to getXMLRows as the property-code columns of the genericcode grid.
		String[] propGenericcodecolCode = { "attributename", "status" };
		String[] codeGenericcodecol={};
		String[] relationGenericcodecol={};
		// Child rows are selected by the parent objid taken from the path id in the constructor.
		TemplateTable GenericcodeData = DogetPostSelectChild(childtabs[0].toLowerCase(),"", 
				this.getParentobjid(), genericcodecol, genericcodesqldatatype, this.GenericcodeFilter);
		Rows GenericcodeRow = tu.getXMLRows(GenericcodeData, "genericcode", codeGenericcodecol, propGenericcodecolCode,
				relationGenericcodecol, genericcodecolcaption, genericcodedatadomain, this.groupuser);
		ArrayList<Userdata>userdata = GenericcodeRow.getUserdata(); 
		userdata.add(new Userdata("filters", Arrays.asList(genericcodecolsearch)));  
		GenericcodeRow.setUserdata(userdata);
		return GenericcodeRow; 
		
	}
	//This is for summarychart of main table.
	public Rows getCodeattributeSummaryRows() {
			  
			TemplateTable Codeattributesummarydata = 
			DogetPostSelect(summarycol, summarysqldatatype,
			 this.CodeattributeFilter,false);  
			 // Each returned column name yields two userdata entries. For column "name", element 0
			 // of getChartPropertyJSON goes under "name.chart" and element 1 goes under
			 // "name.data".
			 ArrayList<String> ChartSelectColumn=tu.getChartSelectColumns("Codeattribute");
		   	 Rows CodeattributeRow = tu.getXMLSummaryRows(Codeattributesummarydata,summarycolcaption); 
		   	 ArrayList <Userdata> data=CodeattributeRow.getUserdata();
			 data.add(new Userdata("charts",ChartSelectColumn)); 
			 for(String ChartSelectCol:ChartSelectColumn){
				 ArrayList<String> chartanddata= tu.getChartPropertyJSON("Codeattribute", Codeattributesummarydata, ChartSelectCol);
				 ArrayList<String> chart=new ArrayList<String>(); chart.add(chartanddata.get(0));
				 data.add(new Userdata(ChartSelectCol+".chart",chart));
				 ArrayList<String> chartdata=new ArrayList<String>(); chartdata.add(chartanddata.get(1));  
				 data.add(new Userdata(ChartSelectCol+".data",chartdata));
			  } 
		   	 CodeattributeRow.setUserdata(data); 
			return CodeattributeRow;
	 }
		  
	//used for main Parent table
	public Rows getCodeattributeRows() {
		 
		// Uses the same columns and filter as getCodeattributeForm, but passes false instead of
		// true as the final argument.
		TemplateTable codeattributeData = 
			DogetPostSelect(maincol, mainsqldatatype, CodeattributeFilter,false);  
			  
			 Rows CodeattributeRow = tu.getXMLRows(codeattributeData, "Codeattribute", codeCodeattributelist, propCodeattributelist,
					relationCodeattributelist, maincolcaption,maindatadomain,groupuser);

			return CodeattributeRow;
	 }
   
	public Items getCodeattributeForm() {
		   
		TemplateTable codeattributeData = 
			DogetPostSelect(maincol, mainsqldatatype, CodeattributeFilter,true); 
			  
			 Items CodeattributeForm = tu.getXMLForm(codeattributeData, "Codeattribute", codeCodeattributelist, propCodeattributelist,
					relationCodeattributelist, maincolcaption,maindatadomain,mainformfields,groupuser,this.getRelationFilters());
			return CodeattributeForm;
	 }

	public Rows getCodeattributeRowModified() {
		 
		   // Builds rows from the inherited maindata without running a query.
		   return tu.getXMLRows(maindata, "Codeattribute", codeCodeattributelist, propCodeattributelist,
					relationCodeattributelist, maincolcaption,maindatadomain,groupuser);
	}
 	
	public Rows getCodeattributeRowUpdated() {
		Rows data = null;
		// The values from getValues are bound in order. They must fill the SET placeholders first,
		// then objid and groupuser in the WHERE clause, so a record from another group is not
		// matched.
		UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.groupuser);
		String updatequery="update table_Codeattribute set "+updatedata.getSet()+" where objid=? and groupuser=?";
		// The result returns the parent id when at least one row changed and "-1" otherwise, so
		// the client can tell the two cases apart.
		if (tu.getResultSet(updatequery, updatedata.getValues()).getRowCount() > 0) data=tu.getDeletedRows(this.getParentobjid()); //1 or more row is effected
		else  data=tu.getDeletedRows("-1"); // 0 row has same effect
		return data;
	}

	public Rows getCodeattributeRowDeleted() {
		Rows data = null;
		 // The child table names are passed to the delete. The same "-1" convention as the update
		 // marks a delete that reported failure.
		 if(this.DogetPostDelete(childtabs)) data=tu.getDeletedRows(this.getParentobjid());
		 else  data=tu.getDeletedRows("-1");
		return data;
	 }
 
	/**
	 * Returns normally only when main XML is present and DogetPostInsert succeeds; both failure
	 * branches throw the same message.
	 */
	public void postCodeattributeContainer() throws DaoException {
		 if(!tu.isEmptyValue(this.getMainxml())) {//  user do not want to insert only child table without parent entry
			  if (!this.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName()); 
		 }  
		 else
			 throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
	 }
   
	public Rows getCodeattributeByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		 
		TemplateTable codeattributeData; 
		// The group restriction always applies. The filter clause is wrapped in parentheses so
		// that OR terms inside it stay under that restriction. With no filters, the query is just
		// select * from table_Codeattribute where groupuser='g1'.
		String basequery=" groupuser='"+this.groupuser+"'"; 
		if(!tu.isEmptyValue(this.getFilters())) 
			basequery=basequery+" and ("+filterdata.getWhere()+")";
		String sqlquery="select * from table_Codeattribute where "+basequery; 
		// The values from FilterData are bound to the placeholders that its where clause produces.
		codeattributeData=tu.getResultSet(sqlquery, filterdata.getValues());
		// Unlike getCodeattributeRows, the main column names are passed along with the captions.
		return  tu.getXMLFilterRows(codeattributeData, "Codeattribute", codeCodeattributelist, propCodeattributelist,
				relationCodeattributelist, this.maincol, maincolcaption,maindatadomain,groupuser); 
	}  
	 
 
}
