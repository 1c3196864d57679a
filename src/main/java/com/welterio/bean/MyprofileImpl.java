package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean for the Myprofile object. Callers fill the request fields through the setters, then call
 * one DogetPost method. Each method builds its statement with a fresh TemplateQuery and fires
 * EventListener hooks around it. maindata belongs to the instance and is replaced by every select
 * or insert.
 */
public class MyprofileImpl {
	
	
	/* Defining a Log object so that it can generate log messages*/
	protected static Log logger = LogFactory.getLog(MyprofileImpl.class);
	/* Defining an ApplicationConstants object that will provide applications defines constant*/
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	/* Defining an TemplateUtility object to contain utility methods*/
	protected static TemplateUtility tu = new TemplateUtility();
	/* Defining an TemplateTable object to contain SELECT result set*/
	protected TemplateTable maindata = new TemplateTable();
	
	/* Defining temporary fields for input parameters.*/
	protected String searchdata;
	protected String object;
	protected String parentobjid;
	protected String filters;
	protected String relationfilter;
	protected String data;
	protected String username;
	protected String groupuser;
	protected String token;
	protected String clientip;
	protected String admingroup;
	/**
	 * Defaults to 30 rows per page; it is only read when page is above 0.
	 */
	protected int pagesize = 30;
	/**
	 * Starts at 0, which leaves paging off in DogetPostSelect.
	 */
	protected int page;
	protected String mainxml;

	public String MyprofileFilter ="";
	/* Defining setter method to store the name of the parent object.*/
	public void setObject(String object)
	{
		this.object = object;
	}
	
	/* Defining getter method to return the name of parent object.*/
	public String getObject()
	{
		return object;
	}
	
	/* Defining setter method to set the filter for current parent object.*/
	public void setFilters(String filters)
	{
		this.filters = filters;
	}
	
	/* Defining getter method to return the filter for current parent object.*/
	public String getFilters()
	{
		return filters;
	}
	
	/* Defining setter method to set the data for current parent object.*/
	public void setData(String data)
	{
		this.data = data;
	}
	
	/* Defining getter method to return the data for current parent object.*/
	public String getData()
	{
		return data;
	}
	
	/* Defining setter method to set the filter for current relationship.*/
	public void setRelationFilters(String relationfilter)
	{
		this.relationfilter = relationfilter;
	}
	
	/* Defining getter method to return the filter for current relationship.*/
	public String getRelationFilters()
	{
		return relationfilter;
	}
	
	/* Defining setter method to set the address of the client the request came from.*/
	public void setClientip(String clientip)
	{
		this.clientip = clientip;
	}
	
	/* Defining getter method to return the address of the client the request came from.*/
	public String getClientip()
	{
		return clientip;
	}
	
	/* Defining setter method to store the page size when data fetching is performed.*/
	public void setPagesize(int pagesize)
	{
		this.pagesize = pagesize;
	}
	
	/* Defining getter method to return the page size when data fetching is performed.*/
	public int getPagesize()
	{
		return pagesize;
	}
	
	/* Defining setter method to store the current page number for paging.*/
	public void setPage(int page)
	{
		this.page = page;
	}
	
	/* Defining getter method to return the current page number for paging.*/
	public int getPage()
	{
		return page;
	}
	
	/* Defining setter method to set the token of current user.*/
	public void setToken(String token)
	{
		this.token = token;
	}
	
	/* Defining getter method to return the token of current user.*/
	public String getToken()
	{
		return token;
	}
	
	
	/* Defining setter method to set the username of current user.*/
	public void setUsername(String username)
	{
		this.username = username;
	}
	
	/* Defining getter method to return the username of current user.*/
	public String getUsername()
	{
		return username;
	}
	
	/* Defining setter method to set the parent object's XML in some cases like insert.*/
	public void setMainxml(String mainxml)
	{
		this.mainxml = mainxml;
	}
	
	/* Defining getter method to return the parent object's XML in some cases like insert.*/
	public String getMainxml()
	{
		return mainxml;
	}
	
	/* Defining setter method to set the group name of current user.*/	
	public void setGroupuser(String groupuser)
	{
		this.groupuser = groupuser;
	}
	
	/* Defining getter method to return the group name of current user.*/
	public String getGroupuser()
	{
		return groupuser;
	}
	
	/* Defining setter method to store the parent object's filter information in some cases like select.*/
	public void setSearchdata(String searchdata)
	{
		this.searchdata = searchdata;
	}
	
	/* Defining getter method to return the parent object's filter information in some cases like select.*/
	public String getSearchdata()
	{
		return searchdata;
	}
	
	/* Defining setter method to set the parent object id in some cases like delete.*/
	public void setParentobjid(String parentobjid)
	{
		this.parentobjid = parentobjid;
	}
	
	/* Defining getter method to return the parent object id in some cases like delete.*/
	public String getParentobjid()
	{
		return parentobjid;
	}

	/**
	 * Runs the parent select. A non-empty parentobjid takes precedence over searchdata, and a
	 * non-empty objfilter switches to the object-filter builders, giving four cases. The
	 * post-query event fires even when no rows come back.
	 */
	public TemplateTable DogetPostSelect(String[] inputcolumns, String[] types,
			String objfilter) {
		
		/*Parent's select method.*/
	
		String selectQuery = "";

		TemplateQuery tq = new TemplateQuery();

		EventListener.registerPreQueryParent("Myprofile", inputcolumns, types);
		tq.setUserName(this.getUsername());
		
		if(tu.isEmptyValue(objfilter))
		{
			if(!tu.isEmptyValue(this.getParentobjid()) )
			{
				/*Case: Select data filtered by parent object Id.*/
				tq.makeTableSelect( this.getObject() , "ObjId" , "=", this.getParentobjid()  , inputcolumns , types );
			}
			else
			{
				/*Case: Select data with filter for the parent from search data.*/
				tq.makeSQL( this.getObject() , tq.getArrayData(this.getSearchdata()) , inputcolumns , types );
			}
		}
		else
		{
			
			if(!tu.isEmptyValue(this.getParentobjid()) )
			{
				/*Case: Select data filtered by parent object Id.*/
				tq.makeTableSelectObjectFilter( this.getObject() , "ObjId" , "=", this.getParentobjid()  , inputcolumns , types,objfilter );
			}
			else
			{
				/*Case: Select data with filter for the parent from search data.*/
				tq.makeObjectFilterSQL( this.getObject() , tq.getArrayData(this.getSearchdata()) , inputcolumns , types,objfilter );
		
			}
		}
		
		
		if( ACONST.GENERATE_LOG )
			logger.info( tq.getQuery() );

		// Paging is 1-based and must be set before getTableResultset runs the query: page 3 with
		// pagesize 30 starts at row 60 and reads 30 rows. Page 0 or below sets no start row or row
		// count here.
		if( this.getPage() > 0 )
		{
			tq.setStartRow( ( this.getPage() - 1 ) * this.getPagesize() );
			tq.setNumRows( this.getPagesize()  );
		}

		maindata = tq.getTableResultset();

		EventListener.registerPostQueryParent("Myprofile", inputcolumns, types);
		
		return maindata;
	}

	/**
	 * Runs a child select for childobject by field and parentid. The pre-query event always
	 * fires, but the post-query event fires only when at least one row is returned.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field,
			String parentid, String[] inputcolumns, String[] types,
			String objfilter) {
		
		/* Child's select method.*/

		String selectchildquery = "";
		TemplateTable childdata = new TemplateTable();

		TemplateQuery tq = new TemplateQuery();
		
		EventListener.registerPreQueryChild("Myprofile",childobject, parentid, field, inputcolumns, types );

		if(TemplateUtility.isEmptyValue(objfilter))
		{
			selectchildquery = tq.makeChildSql(this.getObject() , childobject , field , parentid , inputcolumns, types ) ;
		}
		else
		{
			
			selectchildquery = tq.makeChildObjectFilterSql(this.getObject() , childobject , field , parentid , inputcolumns, types,objfilter ) ;
		}
		
		tq.setQuery( selectchildquery ) ;

		childdata = tq.getTableResultset();

		if( ACONST.GENERATE_LOG )
			logger.info( tq.getQuery() );
	
		if(childdata.getRowCount()>0)
			EventListener.registerPostQueryChild("Myprofile",childobject, parentid, field, inputcolumns, types );
		
		return childdata;

	}

	/**
	 * Deletes the record whose id is in parentobjid. When removeSql yields an empty statement it
	 * returns false without running any rule or event.
	 */
	public boolean DogetPostDelete(String[] childtables) {
		
		/*Parent object's delete method.*/
		
		String dml = "";
		TemplateQuery tq = new TemplateQuery();
		
		dml = tq.removeSql("Myprofile",this.getParentobjid(),childtables);
		
		if(!tu.isEmptyValue(dml))
		{
			// The rule call and the pre-delete event run before the statement executes. The
			// matching call with 1 as the third argument and the post-delete event follow only
			// when rows come back.
			tu.applyObjectRuleForDelete("Myprofile", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, this.getParentobjid());
			EventListener.registerPreDeleteEvent("Myprofile",this.getParentobjid());
			
			tq.setQuery( dml );
			
			if( ACONST.GENERATE_LOG )
				logger.info( tq.getQuery() );
			
			// Success is judged by the row count of the result set. Zero rows returns false after
			// the pre-delete hooks have already run.
			int i = tq.getTableResultset().getRowCount();
			
			if( i > 0 )
			{
				tu.applyObjectRuleForDelete("Myprofile", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, this.getParentobjid());
				EventListener.registerPostDeleteEvent("Myprofile", this.getParentobjid());
				return true;
			}
			else
				return false;
		}
		else
		{
			return false;
		}
		
	}

	/**
	 * Inserts the parent record described by mainxml. Returns true only when the statement yields
	 * rows; then the post-insert rules, many-to-many relations and post-insert event run.
	 */
	public boolean DogetPostInsert() {
		
		/*Parent object's insert method.*/

		String dml = null,childdml = "";
		TemplateQuery tq = new TemplateQuery();


		if( !tu.isEmptyValue( this.getMainxml() ) )
		{
			dml = tq.makeBulkSQL(true, this.getMainxml(), ""	, this.getUsername() , this.getGroupuser() ) ;
			maindata = tq.getTableData();
			// Pre-insert rules and the event see the table data parsed from the XML before
			// anything is written.
			tu.applyObjectRule("Myprofile", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Myprofile",maindata);
		}


		// dml stays null both when mainxml is empty and when makeBulkSQL returns null. Both cases
		// log the duplicate warning and return false.
		if( dml != null )
		{
			if( ACONST.GENERATE_LOG )
				logger.info("parent ObjId=" + tq.getObjId() );

			// Stored before execution so applyMTMRelation below receives the new id. It stays set
			// even when the insert returns false.
			this.setParentobjid( tq.getObjId()  );

			dml = dml + "\t\t end;";

			tq.setQuery( dml ); 
			if( ACONST.GENERATE_LOG )
				logger.info( tq.getQuery() );

			int i = tq.getTableResultset().getRowCount();

			if( i > 0 )
			{
				childdml = childdml.equals("") ? "" : "\n\t begin" + childdml + "\n\t end;";
				if( !childdml.equals("") )
					tu.executeQuery( childdml );
				
				tu.applyObjectRule("Myprofile", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
				tu.applyMTMRelation( "Myprofile","Myprofile",this.getParentobjid());
				EventListener.registerPostInsertEvent("Myprofile",maindata);
				return true;
			}
			else
			{

				return false;
			}
		}
		else
		{

			if( ACONST.GENERATE_LOG )
				logger.info( " WARNING: Parent record exists! Duplicate record" );
			return false;
		}


	}

}
