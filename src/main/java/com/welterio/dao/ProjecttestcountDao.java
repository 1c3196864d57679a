/*
 * Serves project test count records for a REST request, following the same flow as the progress
 * DAO. The constructor checks the token, always adds the caller's group to the search data, and
 * copies paging, filter and data parameters into inherited state. Read methods select with the
 * main or summary column arrays and render through tu. Updates and filtered reads are limited to
 * the caller's group, and delete and insert use inherited helpers. setPostXml must run before
 * postProjecttestcountContainer. Report and search column arrays are declared beside the main
 * ones.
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

import com.welterio.bean.ProjecttestcountImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class ProjecttestcountDao extends ProjecttestcountImpl{
	
	Map<String, Cookie> cookies;
	
	Map<String, String> userdata;
	
	/**
	 * deletetabs, childtabs and childtabnames each hold one empty name; of these, only childtabs
	 * is passed to DogetPostDelete here.
	 */
	private String[] deletetabs = {""};
	
	private String[] childtabs = {""};
	
	private String[] childtabnames = {""};
	
	/**
	 * Eight main columns. The caption, SQL type, form field and domain arrays each have eight
	 * entries, matched by index, so a new column must be added to all of them.
	 */
	private String[] maincol = {"objid","" , 
	"name",
	 "productname",
	 "matrixname",
	"sceneriocount",
	"envcount",
	"testcount"};
	
	private String[] maincolcaption = {"","Project",  
			"Name",
	 "Product Name",
	 "Matrix Name",
	"Scenerio Count",
	"Env Count",
	"Test Count"};

	private String[] mainsqldatatype = {DataType.VARCHAR, DataType.INTEGER,DataType.VARCHAR,
	DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR};

	private String[] mainformfields = {"input","input","input","input","input","input","input","input"};

	private String[] maindatadomain = {"Int_t","Int_t", "Name_t","Name_t","Name_t","Int_t","Int_t","Name_t"};

	/**
	 * A single string whose eight comma-separated filter tokens line up with the eight main
	 * columns.
	 */
	private String[] maincolsearch = {"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter"};
	
/** Query attributes for summary panel definition*/	
	private String[] summarycol = {"name"};
	/**
	 * The summary query has one column, with its caption, SQL type and domain at index 0.
	 */
	private String[] summarycolcaption = {"Name"};
	private String[] summarysqldatatype = {DataType.VARCHAR};
	private String[] summarydatadomain = {"Name_t"};
	
/** Query attributes for print panel definition*/	
	private String[] reportcol = {"objid","name",
	 "productname",
	 "matrixname",
	 "sceneriocount",
	"envcount",
	"testcount"};
	
	/**
	 * reportcol, reportcolcaption, reportsqldatatype and reportdatadomain have seven entries each.
	 * objid comes first, with an empty caption and domain, and the main columns' unnamed second
	 * slot is left out.
	 */
	private String[] reportcolcaption = {"","Name",
	 "Product Name",
	 "Matrix Name",
	 "Scenerio Count",
	"Env Count",
	"Test Count"};

	private String[] reportsqldatatype = {DataType.VARCHAR,DataType.VARCHAR, 
	DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR};

	private String[] reportdatadomain = {"","Name_t","Name_t","Name_t","Int_t","Int_t","Name_t"};
	
/** Query attributes for search panel definition*/
	private String[] searchcol = {"objid","name",
	 "productname",
	 "matrixname",
	 "sceneriocount",
	"envcount",
	"testcount"};
	
	/**
	 * The search arrays mirror the report columns, seven entries each. searchcoltype marks objid
	 * as integer and every other column as text.
	 */
	private String[] searchcolcaption = {"","Name",
	 "Product Name",
	 "Matrix Name",
	 "Scenerio Count",
	"Env Count",
	"Test Count"};
	
private String[] searchcoltype = {"integer","text",
	 "text",
	 "text",
	 "text",
	"text",
	"text"};

	private String[] searchdatadomain = {"","Name_t","Name_t","Name_t","Int_t","Int_t","Name_t"};

	
    private String[] propProjecttestcountlist = new String[] {};
    private String[] codeProjecttestcountlist = new String[] {};
    
    /**
     * One relation entry: colon-separated fields and a table list over product, project and
     * feature test count, then, after '@', the join conditions and a group by clause, all passed
     * unchanged to tu.
     */
    private String[] relationProjecttestcountlist = new String[] {"project:projecttestcount2project:hiddin:table_product p, table_project pp,table_featuretestcount f@p.objid=pp.project2product and pp.objid=featuretestcount2project group by  p.name, pp.name,f.matrixname,f.envcount,p.objid,pp.objid,pp.groupuser"};
	
	
	public ProjecttestcountDao(UriInfo uri,HttpHeaders headers) throws AuthenticationException {
		
		setObject("Projecttestcount");
		
        // Logging is on when generate_log has any non-empty value; the block near the end of the
        // constructor reads this flag.
        ApplicationConstants.GENERATE_LOG = !TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("generate_log"));
        
		// With no id path parameter, the search data is reset to empty before the group condition
		// is appended to it.
		if (!TemplateUtility.isEmptyValue(uri.getPathParameters().getFirst("id")))
			setParentobjid(uri.getPathParameters().getFirst("id").replace("", ""));
		else
			setSearchdata("");

		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("token"))) {

			setToken(uri.getQueryParameters().getFirst("token"));

			userdata = ServiceManager.verifyUserToken(getToken());

		}

		// Unlike the progress DAO, the group condition is added for every authenticated user,
		// admin or not. With no id and group g1, the search data becomes groupuser[1]=[1]g1, where
		// [n] stands for (char) n.
		if (userdata != null && !userdata.isEmpty()) {
			groupuser = userdata.get("groupuser");
			username = userdata.get("username");

			setSearchdata(getSearchdata()+"groupuser" + (char) 1 + "="+(char)1+getGroupuser());
		} else {
			throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
		}

		// Non-numeric pagesize or page values make Integer.parseInt throw NumberFormatException.
		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("pagesize")))
			setPagesize(Integer.parseInt(uri.getQueryParameters().getFirst("pagesize")));
		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("page")))
			setPage(Integer.parseInt(uri.getQueryParameters().getFirst("page")));


		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("X-Forwarded-For")))
			setClientip(uri.getQueryParameters().getFirst("X-Forwarded-For"));

		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("filters"))) {
			setFilters(uri.getQueryParameters().getFirst("filters"));
			// A filter containing the (char) 1 separator replaces the search data, so the group
			// condition is added again after a (char) 2. name[1]=[1]A becomes
			// name[1]=[1]A[2]groupuser[1]=[1]g1.
			if(uri.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))){
				setSearchdata(uri.getQueryParameters().getFirst("filters")+(char)2+"groupuser" + (char) 1 + "="+(char)1+getGroupuser());
			}
		}

		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("relationfilter")))
			setRelationFilters(uri.getQueryParameters().getFirst("relationfilter"));

		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("data")))
			setData(uri.getQueryParameters().getFirst("data"));

		
        if (ACONST.GENERATE_LOG) {
            
        logger.info("getPathParameters="+uri.getPathParameters().values());
            
        logger.info("getQueryParameters="+uri.getQueryParameters().values());

		// userdata cannot be null here, because the authentication branch throws in that case.
		logger.info("User Data="+userdata.toString());
        
        }
		
		cookies = headers.getCookies();

	}
	/* This method parses the POST XML document, which contains
	 * the parent entity document in the format of <ParentEntity></ParentEntity>
	 *    
	 * @param postxml This is the POST XML document in string format
	 * */
	public void setPostXml(String postxml) throws DaoException {
	    	// Empty input, and input without any '<?xml' header, is rejected before splitting.
	    	if(TemplateUtility.isEmptyValue(postxml))		
	    		throw new DaoException("ERROR: Post XML Is null or empty");

		if(!postxml.contains("<?xml"))
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		
	    	// Each block starts just after a '<?xml' header; text before the first header forms a
	    	// block of its own, which is ignored unless it contains the entity tag.
	    	String []arrpost = postxml.split("<\\?xml");
	    	
	    	for(String xmlblock:arrpost) {
	    		
	    		String rowxml="";
	    			
	    		// Case-insensitive match; when several blocks match, the last one becomes the main
	    		// XML.
	    		if(xmlblock.toLowerCase().contains("<projecttestcount>"))	{		
	    			
	    			// Any further '<?' in the block is removed before '<?xml' is put back at the
	    			// front.
	    			rowxml = xmlblock.replace("<?", "");
	    			
	    			setMainxml("<?xml"+rowxml);
		    		
				     
				        if (ACONST.GENERATE_LOG) {
				        
				        logger.info("Setting Main XML="+getMainxml());
				        
				            }
					    		
	    		}	 
	    	}
	    }

	public Rows getProjecttestcountSummaryRows() {
		
		
		   // Summary rows come from the one-column summary select, and the chart list comes from
		   // tu for this entity.
		   TemplateTable tt = DogetPostSelect(summarycol, summarysqldatatype, ProjecttestcountFilter);
		   
		   ArrayList<String> charts = tu.getChartSelectColumns("Projecttestcount");
		   
		   Rows row = tu.getXMLSummaryRows(tt, summarycolcaption);
		   
		   // This local list shadows the userdata field, and entries are appended to the rows' own
		   // list.
		   ArrayList<Userdata> userdata = row.getUserdata();
		   
		   userdata.add(new Userdata("charts",charts));
		   
		   // Each chart column adds '<col>.chart' with element 0 and '<col>.data' with element 1
		   // of tu's result, so that result needs at least two elements.
		   for(String chartcol:charts) {
			   ArrayList<String> chartxydata = tu.getChartPropertyJSON("Projecttestcount",tt,chartcol);
 
			   ArrayList<String> chartprop = new ArrayList<String>();
			   
			   chartprop.add(chartxydata.get(0));
			   
			   userdata.add(new Userdata(chartcol+".chart",chartprop));
			   
			   ArrayList<String> chartdata = new ArrayList<String>();
			   
			   chartdata.add(chartxydata.get(1));
			   
			   userdata.add(new Userdata(chartcol+".data",chartdata));
		   }
		   
		   row.setUserdata(userdata);
		   
		   return row;   
	}
	
	public Rows getProjecttestcountRows() {

		TemplateTable tt = DogetPostSelect(maincol,mainsqldatatype,ProjecttestcountFilter);
		
		Rows row = tu.getXMLRows(tt, "Projecttestcount",codeProjecttestcountlist,propProjecttestcountlist,relationProjecttestcountlist, maincolcaption,maindatadomain,getGroupuser());
		
		return row;
	}
	
	public Items getProjecttestcountForm() {
		
		// Same select as the grid read; the result is rendered as form items together with the
		// request's relation filters.
		TemplateTable tt = DogetPostSelect(maincol,mainsqldatatype,ProjecttestcountFilter);
		
		 Items items = tu.getXMLForm(tt, "Projecttestcount",codeProjecttestcountlist,propProjecttestcountlist,relationProjecttestcountlist, maincolcaption, maindatadomain,mainformfields,getGroupuser(),getRelationFilters());

		return items;
	}
	
	public Rows getProjecttestcountRowModified() {
		
	// Renders the maindata already held, without running a query.
	Rows row = tu.getXMLRows(maindata, "Projecttestcount",codeProjecttestcountlist,propProjecttestcountlist,relationProjecttestcountlist, maincolcaption,maindatadomain,getGroupuser());
		
		return row;
	}
	
	public Rows getProjecttestcountRowUpdated() {
		
		// The SET clause and its values come from the data parameter. The WHERE clause limits the
		// change to the record id and the caller's group.
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String SQL = "update table_Projecttestcount set "+updatedata.getSet()+" where objid=? and groupuser=?";
		
		Rows rows = null;
		
		TemplateTable tt = tu.getResultSet(SQL, updatedata.getValues());
		
		// A positive row count answers with the record id; otherwise it answers with -1 in the
		// deleted-rows format.
		if(tt.getRowCount()>0)
		rows = tu.getDeletedRows(getParentobjid());
		else
		rows = tu.getDeletedRows("-1");
		
		return rows;
	}
	
	public Rows getProjecttestcountRowDeleted() {
		
		Rows rows = null;
		
		// Answers with the id when the delete succeeds and with -1 when it fails.
		if(DogetPostDelete(childtabs))
		rows = tu.getDeletedRows(getParentobjid());
		else
		rows = tu.getDeletedRows("-1");
		
		return rows;
	}
	
	public void postProjecttestcountContainer() throws DaoException{
    	
	// Only setPostXml fills the main XML, so an empty value means no projecttestcount block was
	// found.
	if(TemplateUtility.isEmptyValue(getMainxml()))		
	throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());

	if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
	
	}
	
	public Rows getProjecttestcountByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		
		// Rows are limited to the caller's group. For group g1 with no filters, the statement is
		// select * from table_Projecttestcount where groupuser='g1'. Filter conditions are added
		// inside parentheses so that any OR stays under the group condition.
		String sql =  " groupuser='"+getGroupuser()+"'";
		 
		if(!TemplateUtility.isEmptyValue(getFilters()))
			
			sql = sql + " and ("+filterdata.getWhere()+")";

		
		 sql = "select * from table_Projecttestcount where "+sql;
		
		 // The filter values are passed to tu together with the SQL text.
		 TemplateTable tt = tu.getResultSet(sql, filterdata.getValues());
		 
		 Rows rows = tu.getXMLFilterRows(tt, "Projecttestcount",codeProjecttestcountlist,propProjecttestcountlist,relationProjecttestcountlist, maincol,maincolcaption,maindatadomain,getGroupuser());
	
		return rows;
	}

	
}
