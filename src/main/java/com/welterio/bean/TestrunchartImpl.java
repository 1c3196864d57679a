package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* TestrunchartImpl class will fetch, insert and delete model data
*
* This is a default implementation class for object : Testrunchart
*/
public class TestrunchartImpl {

	/** Instance of LOG for class TestrunchartImpl **/
	protected static Log logger = LogFactory.getLog(TestrunchartImpl.class);

	/** Instance of ApplicationConstants class : Provides access to Application properties **/
	protected static ApplicationConstants ACONST = new ApplicationConstants();

	/** Instance of TemplateUtility class : this provides template utility functions */ 
	protected static TemplateUtility tu = new TemplateUtility();

	/** Instance of Selected records for TestrunchartImpl**/
	protected TemplateTable maindata = new TemplateTable();

	/** It holds the search data  */ 
	protected String searchdata;

	/** Object name */
	protected String object;

	/**  parentobjid */
	protected String parentobjid;

	/** Filter condition for attributes */
	protected  String filters;

	/** Relationship information */
	protected  String relationfilter;

	/** Input XML data */
	protected  String data;

	/** current loggedin user */
	protected String username;	

	/** user group */
	protected  String groupuser;	

	/** Access token */
	protected String token;

	/**  Client IP */
	protected String clientip;		

	/** User/Admin group */
	protected String admingroup;		

	/** Default page size */
	protected int pagesize = 30;

	/** Current page */
	protected int page;		

	/** This variable holds the input Model XML data */
	protected String mainxml;


	/** Default Filter */
	public String TestrunchartFilter = ""; 


	/**
  	 * Sets object name
	 *
	 * @param object		Current object name	 
	 */
	public void setObject( String object ) {
		this.object = object;
	}


	/**
  	 * Get current object name
	 *
	 * @return object name
	 */
	public String getObject() {
		return this.object;
	}


	/**
  	 * Sets filter string
	 *
	 * @param filters		Current filter of object 
	 */
	public void setFilters( String filters ) {
		this.filters = filters;
	}


	/**
  	 * Get current filter string
	 *
	 * @return filter string
	 */
	public String getFilters() {
		return this.filters;
	}


	/** 
  	 * Sets INPUT XML in String format
	 *
	 * @param data		input data model in XML format	 
	 */
	public void setData( String data ) {
		this.data = data;
	}


	/** 
  	 * Get input XML string
	 *
	 * @return XML string data
	 */
	public String getData() {
		return this.data;
	}


	/**
  	 * Sets relationship filter string
	 *
	 * @param relationfilter		relationship filter of object 
	 */
	public void setRelationFilters( String relationfilter ) {
		this.relationfilter = relationfilter;
	}


	/** 
  	 * Get Relationship information in String format
	 *
	 * @return Relationship mapping
	 */
	public String getRelationFilters() {
		return this.relationfilter;
	}


	/**
  	 * Sets client IP address
	 *
	 * @param clientip		Sets user clientip
	 */
	public void setClientip( String clientip ) {
		this.clientip = clientip;
	}


	/**
  	 * Returns Client IP
	 *
	 * @return Client IP
	 */
	public String getClientip() {
		return this.clientip;
	}


	/**
  	 * Sets page size 
	 *
	 * @param pagesize		current page size
	 */
	public void setPagesize( int pagesize ) {
		this.pagesize = pagesize;
	}


	/**
  	 * Get current page size
	 *
	 * @return Current pagesize
	 */
	public int getPagesize() {
		return this.pagesize;
	}


	/**
  	 * Sets current page viewd by end user
	 *
	 * @param page 		Current page
	 */
	public void setPage( int page ) {	
		// A page of 0, the default, turns paging off in DogetPostSelect.
		this.page = page;
	}


	/**
  	 * Returns current page
	 *
	 * @return Current page
	 */
	public int getPage() {
		return this.page;
	}


	/**
  	 * Sets access token
	 *
	 * @param token		access token
	 */
	public void setToken( String token ) {
		this.token = token;	
	}


	/**
  	 * Returns current access token
	 *
	 * @return access token
	 */
	public String getToken() {
		return this.token;
	}

	/** 
  	 * Sets username
	 *
	 * @param username	 user name
	 */
	public void setUsername( String username ) {
		this.username = username;
	}


	/**
  	 * Returns current user name
	 *
	 * @return username of user
	 */
	public String getUsername() {
		return this.username;
	}


	/**
  	 * Set method for the property : mainxml
	 *
  	 * @param mainxml
	 */
	public void setMainxml ( String mainxml ) {
		this.mainxml = mainxml;
	}


	/**
  	 * Get method fr the property : mainxml
	 *
  	 * @return mainxml
	 */
	public String getMainxml() {
		return this.mainxml;
	}


	/**
  	 * Sets User Group
	 *
	 * @param groupuser	usergroup
	 */
	public void setGroupuser( String groupuser ) {
		this.groupuser = groupuser;
	}


	/**
  	 * Returns Usergroup
	 *
	 * @return user group
	 */
	public String getGroupuser() {
		return this.groupuser;
	}


	/** 
  	 * Sets search data
	 *
	 * @param searchdata search data
	 */
	public void setSearchdata( String searchdata ) {
		this.searchdata = searchdata;
	}


	/** 
  	 * Get search data
	 *
	 * @return search data
	 */
	public String getSearchdata() {
		return this.searchdata;
	}

	
	/**
  	 * Sets parent objid
 	 *
  	 * @param parentobjid
	 */

	public void setParentobjid( String parentobjid ) {
		// A non-empty value makes DogetPostSelect fetch by ObjId and is the record DogetPostDelete
		// acts on. DogetPostInsert overwrites it with the new ObjId.
		this.parentobjid = parentobjid;
	}


	/**
  	 * Returns parent objid
	 *
	 * @return parentobjid
	 */

	public String getParentobjid() {
		return this.parentobjid;
	}


	/**
  	 * This method provides model generation for fetch operation by using objid and filter string. If objid specified, it returns only one record other wise you will get list of records, based on given filters. 
	 *
  	 * @param names (attributes of object)
     	 * @param types (attribute types)
     	 * @param objfilter (filters for the current object)   
     	 * @param isForm (form based search)
	 *
 	 * @return selected records
    	 */
	public TemplateTable DogetPostSelect( String[] names, String[] types, String objfilter, boolean isForm ) {
		String xmldata = "";
		TemplateQuery fquery = new TemplateQuery();		

		//custom call to modify names or values before query execution (use EventListener for custom code)
		EventListener.registerPreQueryParent( "Testrunchart", names, types );


		fquery.setUserName( getUsername() );
		// isForm is only passed on when true; otherwise the query keeps its own setting.
		if( isForm ) {
			fquery.setIsForm( isForm );
		}

		// There are four query shapes. Each runs with or without an object filter. A non-empty
		// parent objid fetches the single record with that ObjId; otherwise the search is built
		// from searchdata.
		if( tu.isEmptyValue( objfilter )){
			if( !tu.isEmptyValue( getParentobjid() )) {
				fquery.makeTableSelect( getObject(), "ObjId","=", getParentobjid(), names, types );
			}
			else {
				fquery.makeSQL( getObject(), fquery.getArrayData(getSearchdata()), names, types );
			}
		}
		else {
			if( !tu.isEmptyValue( getParentobjid() )) {
				fquery.makeTableSelectObjectFilter( getObject(), "ObjId","=", getParentobjid(), names, types, objfilter );
			}
			else {
				fquery.makeObjectFilterSQL( getObject(), fquery.getArrayData(getSearchdata()), names, types, objfilter );
			}

		}

		// This logs the query before the start row and row count below are set.
		if( ACONST.GENERATE_LOG )
			logger.info( fquery.getQuery() );


		if( getPage() > 0 ) {
			// Pages count from 1. With the default size of 30, page 3 starts at row 60 and fetches
			// 30 rows. A page of 0 or less leaves the row range unset.
			fquery.setStartRow(( getPage()-1 ) * getPagesize() );
			fquery.setNumRows( getPagesize() );
		}

		// Each fetch replaces maindata, so the instance holds only the latest result.
		maindata = fquery.getTableResultset();

		EventListener.registerPostQueryParent( "Testrunchart", names, types );

		return maindata;
	}


	/**
  	 * This method provides model generation for fetch operation by using objid and filter string of child or parent (based on relationship string).
 	 *
  	 * @param childobject
  	 * @param field
  	 * @param parentid
  	 * @param cnames (Child attributes)
  	 * @param types (Child attr. types)  
  	 * @param objfilter (filter of Child object)  
 	 *
  	 * @return TemplateTable
    	 */
	public TemplateTable DogetPostSelectChild( String childobject, String field, String parentid, String[] cnames, String[] types, String objfilter ) {
		String childSql = "";
		TemplateTable childdata = new TemplateTable();
		TemplateQuery fquery = new TemplateQuery();

		//custom call to modify names or values before query execution (use EventListener for custom code)
		EventListener.registerPreQueryChild( "Testrunchart", childobject, parentid, field, cnames, types );

		// The object filter is used only when objfilter is non-empty.
		if( tu.isEmptyValue( objfilter ) ) {
			childSql = fquery.makeChildSql( getObject(), childobject, field, parentid, cnames, types );
		}
		else {
			childSql = fquery.makeChildObjectFilterSql( getObject(), childobject, field, parentid, cnames, types, objfilter );
		}

		fquery.setQuery( childSql );
		childdata = fquery.getTableResultset();

		// Here the query is logged after it has run.
		if( ACONST.GENERATE_LOG )
			logger.info( fquery.getQuery() );

		// The post-query child event fires only when at least one row came back.
		if( childdata.getRowCount() > 0 ) {

			//custom call to modify object after query execution (use EventListener for custom code)
			EventListener.registerPostQueryChild( "Testrunchart", childobject, parentid, field, cnames, types );

		}

		return childdata;
	}


	/**
  	 * This method is used to delete model data from database
 	 *
  	 * @param childtables
   	 * @return 	true or false ( true : successfully model data deleted in database, false : data not deleted )
    	 */
	public boolean DogetPostDelete( String[] childtables ) {
		TemplateQuery dq = new TemplateQuery();
		// The parent objid must be set before this call, because the delete targets it.
		String deletesql = dq.removeSql( "Testrunchart", getParentobjid(), childtables );

		// An empty statement from removeSql is treated as a refused delete, and no rule or event
		// runs.
		if( !tu.isEmptyValue( deletesql )) {
			// The same delete rule runs before the delete and again after a successful one; only
			// the last code differs.
			tu.applyObjectRuleForDelete( "Testrunchart", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid() );

			//This event code is executed before deleting the records (use EventListener for custom code)
			EventListener.registerPreDeleteEvent( "Testrunchart", getParentobjid() );
			
			dq.setQuery( deletesql );
			if( ACONST.GENERATE_LOG )
				logger.info( dq.getQuery() );

			// The post-delete rule and event run only when the result reports rows. Otherwise
			// false is returned after the pre-delete rule and event have already run.
			if( dq.getTableResultset().getRowCount() > 0 ) { 
				tu.applyObjectRuleForDelete( "Testrunchart", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid() );

				//This event code is executed after deletion done (use EventListener for custom code)
				EventListener.registerPostDeleteEvent( "Testrunchart", getParentobjid() );
					
				return true; 	//successfully deleted
			}

			return false; 		//data not deleted
		}
		else {
			return false; 		//not allowed to delete
		}
	}


	/**
  	 * This method is used to persist model data to database
	 *	
	 * @return	 true if data inserted, otherwise false
    	 */
	public boolean DogetPostInsert( ) {
		String sql = null;
		String childsql = "";

		TemplateQuery tq = new TemplateQuery(); // TemplateQuery of parent 

		if( !tu.isEmptyValue( getMainxml() ) ) {
			sql = tq.makeBulkSQL ( true, getMainxml(), "", getUsername(), getGroupuser() );
			maindata = tq.getTableData();

			// The rules and the pre-insert event see the table parsed from mainxml, and maindata
			// keeps it for the post-insert rule and event.
			tu.applyObjectRule( "Testrunchart", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata );

			//This event code is executed before inserting the records (use EventListener for custom code)
			EventListener.registerPreInsertEvent( "Testrunchart", maindata );

		}

		// sql also stays null when mainxml is empty, so empty input ends here too and is logged as
		// a duplicate.
		if( sql == null ) {
			if( ACONST.GENERATE_LOG )
				logger.info( " WARNING: Parent record exists! Duplicate record" );

			return false;			//parent record exists
		}

		if( ACONST.GENERATE_LOG )
			logger.info( "parent ObjId="+tq.getObjId() );

		// The new ObjId is stored before the insert runs so the M:M relation step below can use
		// it. It stays set even when the insert then returns false.
		setParentobjid( tq.getObjId() );

		// The statement from makeBulkSQL is completed by appending a closing end; before it runs,
		// and a row count above zero is taken as a successful insert.
		tq.setQuery( sql + "\t\t end;" );
		if( ACONST.GENERATE_LOG )
			logger.info( tq.getQuery() );

		if( tq.getTableResultset().getRowCount() > 0 ) {
			childsql = ( childsql.equals("") ) ? "" : "\n\t begin" + childsql + "\n\t end;";
			if( !childsql.equals("") ) {
				tu.executeQuery(childsql);
			}

			tu.applyObjectRule( "Testrunchart", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata );

			//Apply M:M Relations
			tu.applyMTMRelation( "Testrunchart", "Testrunchart", getParentobjid() );

			//This event code is executed after insertion done (use EventListener for custom code)
			EventListener.registerPostInsertEvent( "Testrunchart", maindata );
				
			return true; //successfully inserted
		}
		else {
			return false; //data not inserted
		}	
	}

}
