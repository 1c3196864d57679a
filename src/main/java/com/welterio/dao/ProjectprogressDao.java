/*
 * Serves project progress records for a REST request. The constructor checks the token query
 * parameter and copies paging, filter, search and data parameters into state inherited from
 * ProjectprogressImpl, and the other methods read that state. Read methods run DogetPostSelect
 * with one set of parallel column arrays and pass the result table to tu, which renders grid rows,
 * a summary with chart user data, or form items. Updates and filtered reads build SQL limited to
 * the caller's groupuser, and delete and insert go through inherited helpers. setPostXml must run
 * before postProjectprogressContainer, which fails when the main XML is empty.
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

import com.welterio.bean.ProjectprogressImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class ProjectprogressDao extends ProjectprogressImpl{
	
	/**
	 * Cookies of the request, taken from the headers as the constructor's last step.
	 */
	Map<String, Cookie> cookies;
	
	/**
	 * User attributes returned by token verification; it stays null when no token parameter is
	 * given, and the constructor then throws.
	 */
	Map<String, String> userdata;
	
	/**
	 * Child table list handed to DogetPostDelete; it holds one empty name.
	 */
	private String[] childtabs = {""};
	
	/**
	 * Grid columns in query order. maincolcaption, mainsqldatatype, mainformfields and
	 * maindatadomain each have 17 entries, and index i of each describes column i, so a new column
	 * must be added to all five. The second slot has an empty column name but carries the caption
	 * Project and an INTEGER type.
	 */
	private String[] maincol = {"objid","" , 
	"name",
	 "resourcecost",
	 "budgetedcost",
	 "budgetspent",
	 "resourcehr",
	 "budgetedhr",
	 "assignedhr",
	 "hourspent",
	 "featurecount",
	 "taskcreated",
	 "done",
	 "inprogress",
	 "opened",
	 "targetrate",
	 "burnrate"
	};
	
	private String[] maincolcaption = {"","Project",  
			"Name",
	 "Resource Cost",
	 "Budgeted Cost",
	 "Budget Spent",
	 "Resource Hr",
	 "Budgeted Hr",
	 "Assigned Hr",
	 "Hour Spent",
	 "Feature Count",
	 "Task Created",
	 "Task Done",
	 "Task Progress",
	 "Task Open",
	 "Target Rate",
	 "Burnout Rate"
	};

	private String[] mainsqldatatype = {DataType.VARCHAR, DataType.INTEGER,DataType.VARCHAR,
	DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,
	DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER,DataType.NUMBER};

	private String[] mainformfields = {"input","input","input","input","input","input","input","input","input","input","input","input"
	,"input","input","input","input","input"};

	private String[] maindatadomain = {"Int_t","Int_t", "Name_t","Money_t","Money_t","Money_t","Float_t","Float_t","Float_t","Float_t","Float_t","Float_t",
	"Float_t","Float_t","Float_t","Float_t","Float_t"};


	/**
	 * One-column query used by the summary read, with its caption and SQL type at the same index.
	 */
	private String[] summarycol = {"name"};
	private String[] summarycolcaption = {"Name"};
	private String[] summarysqldatatype = {DataType.VARCHAR};
	
    
    /**
     * Empty property and code lists, passed to every tu rendering call.
     */
    private String[] propProjectprogresslist = new String[] {};
    private String[] codeProjectprogresslist = new String[] {};
    
    /**
     * One relation entry: colon-separated fields (name, link column, the hiddin token and a table
     * list), then, after '@', the join conditions between the project, resource cost and epic
     * progress tables and a group by clause, all passed unchanged to tu.
     */
    private String[] relationProjectprogresslist = new String[] {"project:projectprogress2project:hiddin:table_project p, table_resourcecost r,table_epicprogress ep@p.objid=ep.epiccost2project and p.objid=r.resourcecost2project group by p.name,p.avghourlycost,p.objid,p.groupuser,r.resourcecost"};
	
	
	public ProjectprogressDao(UriInfo uri,HttpHeaders headers) throws AuthenticationException {
		
		setObject("Projectprogress");
		
        // Logging is on when generate_log has any non-empty value and off otherwise; the logging
        // block near the end of the constructor reads this flag.
        ApplicationConstants.GENERATE_LOG = !TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("generate_log"));
        
		// With an id path parameter, that id becomes the parent object id. Without one, the search
		// data is reset to empty, so the group check at the end only fires when a filter supplied
		// search data.
		if (!TemplateUtility.isEmptyValue(uri.getPathParameters().getFirst("id")))
			setParentobjid(uri.getPathParameters().getFirst("id").replace("", ""));
		else
			setSearchdata("");

		// Only a non-empty token is verified. Without one, userdata stays null and the next check
		// throws AuthenticationException.
		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("token"))) {

			setToken(uri.getQueryParameters().getFirst("token"));

			userdata = ServiceManager.verifyUserToken(getToken());

		}

		// Group, user and admin group are copied here, before the later steps that build
		// group-limited search data or SQL.
		if (userdata != null && !userdata.isEmpty()) {
			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");
		} else {
			throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
		}

		// Paging values go through Integer.parseInt, so a non-numeric pagesize or page ends
		// construction with NumberFormatException.
		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("pagesize")))
			setPagesize(Integer.parseInt(uri.getQueryParameters().getFirst("pagesize")));
		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("page")))
			setPage(Integer.parseInt(uri.getQueryParameters().getFirst("page")));


		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("X-Forwarded-For")))
			setClientip(uri.getQueryParameters().getFirst("X-Forwarded-For"));

		// Filters are always kept, but only a filter string that contains the (char) 1 separator
		// is also used as search data.
		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("filters"))) {
			setFilters(uri.getQueryParameters().getFirst("filters"));
			if(uri.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1))){
				setSearchdata(uri.getQueryParameters().getFirst("filters"));
			}
		}

		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("relationfilter")))
			setRelationFilters(uri.getQueryParameters().getFirst("relationfilter"));

		if (!TemplateUtility.isEmptyValue(uri.getQueryParameters().getFirst("data")))
			setData(uri.getQueryParameters().getFirst("data"));

		
        // userdata cannot be null here, because the earlier branch throws in that case.
        if (ACONST.GENERATE_LOG) {
            
        logger.info("getPathParameters="+uri.getPathParameters().values());
            
        logger.info("getQueryParameters="+uri.getQueryParameters().values());

		logger.info("User Data="+userdata.toString());
        
        }
		
		cookies = headers.getCookies();
		
		// For a user outside the admin group, a group condition is appended, with (char) 2 between
		// terms and (char) 1 around '='. Writing [n] for (char) n, name[1]=[1]A for group g1
		// becomes name[1]=[1]A[2]groupuser[1]=[1]g1.
		if (!TemplateUtility.isEmptyValue(getSearchdata())
				&& !groupuser.equals(admingroup))
			setSearchdata(getSearchdata() + (char) 2 + "groupuser" + (char) 1 + "=" + (char) 1 + getGroupuser());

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
		
	    	// Splitting on the header leaves each entity as a block that starts just after
	    	// '<?xml'. For '<?xml version="1.0"?><Projectprogress>…' the second block is '
	    	// version="1.0"?><Projectprogress>…'.
	    	String []arrpost = postxml.split("<\\?xml");
	    	
	    	for(String xmlblock:arrpost) {
	    		
	    		String rowxml="";
	    			
	    		// Matching is case-insensitive. When several blocks match, each one overwrites the
	    		// main XML, so the last wins; blocks for other entities are ignored.
	    		if(xmlblock.toLowerCase().contains("<projectprogress>"))	{		
	    			
	    			// Any further '<?' inside the block is dropped before the header is put back
	    			// in front.
	    			rowxml = xmlblock.replace("<?", "");
	    			
	    			setMainxml("<?xml"+rowxml);
		    		
				     
				        if (ACONST.GENERATE_LOG) {
				        
				        logger.info("Setting Main XML="+getMainxml());
				        
				            }
					    		
	    		}	 
	    	}
	    }

	public Rows getProjectprogressSummaryRows() {
		
		
		   TemplateTable tt = DogetPostSelect(summarycol, summarysqldatatype, ProjectprogressFilter,false);
		   
		   ArrayList<String> charts = tu.getChartSelectColumns("Projectprogress");
		   
		   Rows row = tu.getXMLSummaryRows(tt, summarycolcaption);
		   
		   // This local list shadows the userdata field; new entries go onto the list the rows
		   // already carry.
		   ArrayList<Userdata> userdata = row.getUserdata();
		   
		   userdata.add(new Userdata("charts",charts));
		   
		   // Each chart column adds two entries: '<col>.chart' holding element 0 and '<col>.data'
		   // holding element 1 of tu's result, which therefore needs at least two elements. A
		   // column called name gives name.chart and name.data.
		   for(String chartcol:charts) {
			   ArrayList<String> chartxydata = tu.getChartPropertyJSON("Projectprogress",tt,chartcol);
 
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
	
	public Rows getProjectprogressRows() {

		TemplateTable tt = DogetPostSelect(maincol,mainsqldatatype,ProjectprogressFilter,false);
		
		Rows row = tu.getXMLRows(tt, "Projectprogress",codeProjectprogresslist,propProjectprogresslist,relationProjectprogresslist, maincolcaption,maindatadomain,getGroupuser());
		
		return row;
	}
	
	public Items getProjectprogressForm() {
		
		// Same query as the grid read, but with the last argument true. The result becomes form
		// items that also take the relation filters from the request.
		TemplateTable tt = DogetPostSelect(maincol,mainsqldatatype,ProjectprogressFilter,true);

		 Items items = tu.getXMLForm(tt, "Projectprogress",codeProjectprogresslist,propProjectprogresslist,relationProjectprogresslist, maincolcaption, maindatadomain,mainformfields,getGroupuser(),getRelationFilters());

		return items;
	}
	
	public Rows getProjectprogressRowModified() {
		
	// Renders the maindata already held, without running a query.
	Rows row = tu.getXMLRows(maindata, "Projectprogress",codeProjectprogresslist,propProjectprogresslist,relationProjectprogresslist, maincolcaption,maindatadomain,getGroupuser());
		
		return row;
	}
	
	public Rows getProjectprogressRowUpdated() {
		
		// UpdateData turns the data parameter into a SET clause plus values. The WHERE clause
		// limits the update to the record id and the caller's group.
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String SQL = "update table_Projectprogress set "+updatedata.getSet()+" where objid=? and groupuser=?";
		
		Rows rows = null;
		
		TemplateTable tt = tu.getResultSet(SQL, updatedata.getValues());
		
		// A positive row count answers with the record id and otherwise with -1, using the
		// deleted-rows format as the acknowledgement.
		if(tt.getRowCount()>0)
		rows = tu.getDeletedRows(getParentobjid());
		else
		rows = tu.getDeletedRows("-1");
		
		return rows;
	}
	
	public Rows getProjectprogressRowDeleted() {
		
		Rows rows = null;
		
		// Same acknowledgement as the update: the id on success, -1 on failure.
		if(DogetPostDelete(childtabs))
		rows = tu.getDeletedRows(getParentobjid());
		else
		rows = tu.getDeletedRows("-1");
		
		return rows;
	}
	
	public void postProjectprogressContainer() throws DaoException{
    	
	// Only setPostXml fills the main XML, so this throws when that call found no matching entity
	// block.
	if(TemplateUtility.isEmptyValue(getMainxml()))		
	throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());

	if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
	
	}
	
	public Rows getProjectprogressByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		
		// The base condition limits rows to the caller's group. With no filters and group g1, the
		// statement is select * from table_Projectprogress where groupuser='g1'. With filters,
		// their WHERE text is added in parentheses, so any OR inside it stays under the group
		// condition.
		String sql =  " groupuser='"+getGroupuser()+"'";
		 
		if(!TemplateUtility.isEmptyValue(getFilters()))
			
			sql = sql + " and ("+filterdata.getWhere()+")";

		
		 sql = "select * from table_Projectprogress where "+sql;
		
		 // The filter values are passed to tu together with the SQL text.
		 TemplateTable tt = tu.getResultSet(sql, filterdata.getValues());
		 
		 Rows rows = tu.getXMLFilterRows(tt, "Projectprogress",codeProjectprogresslist,propProjectprogresslist,relationProjectprogresslist, maincol,maincolcaption,maindatadomain,getGroupuser());
	
		return rows;
	}

	
}
