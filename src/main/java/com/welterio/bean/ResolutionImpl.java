/*
 * Carries the request state for one Resolution operation and performs its select, child select,
 * delete and insert through TemplateQuery, surrounding each with EventListener hooks and
 * TemplateUtility object rules. The setters must fill object, parentobjid, searchdata, page and
 * mainxml first, since every query is built from those fields. A select or insert leaves its
 * result in maindata. An insert also writes the new record id into parentobjid, so a later parent
 * select or delete on the same instance targets that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

 public class ResolutionImpl
 {
	/**
	 * Shared by all instances because these three fields are static.
	 */
	protected static Log logger = LogFactory.getLog(ResolutionImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants ();
	protected static TemplateUtility tu = new TemplateUtility();
     /**
      * Holds the latest result of DogetPostSelect or DogetPostInsert.
      */
     protected TemplateTable maindata = new TemplateTable();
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
	 * Page size, applied only when page is positive.
	 */
	protected int pagesize = 30;
	/**
	 * Left at 0, the select returns all matching rows.
	 */
	protected int page;

	protected String mainxml;

	public String ResolutionFilter = "";

	public ResolutionImpl ()
	{
		super ();
	}

	public void setObject (String str) { object = str; }
	public String getObject () { return object; }
	public void setFilters (String str) { filters = str; }
	public String getFilters () { return filters; }
	public void setData (String str) { data = str; }
	public String getData () { return data; }
	public void setRelationFilters (String str) { relationfilter = str; }
	public String getRelationFilters () { return relationfilter; }
	public void setClientip (String str) { clientip = str; }
	public String getClientip () { return clientip; }
	public void setPagesize (int num) { pagesize = num; }
	public int getPagesize () { return pagesize; }
	public void setPage (int num) { page = num; }
	public int getPage () { return page; }
	public void setToken (String str) { token = str; }
	public String getToken () { return token; }
	public void setUsername (String str) { username = str; }
	public String getUsername () { return username; }
	public void setMainxml (String str) { mainxml = str; }
	public String getMainxml () { return mainxml; }
	public void setGroupuser (String str) { groupuser = str; }
	public String getGroupuser () { return groupuser; }
	public void setSearchdata (String str) { searchdata = str; }
	public String getSearchdata () { return searchdata; }
	public void setParentobjid (String str) { parentobjid = str; }
	public String getParentobjid () { return parentobjid; }


	/**
	 * Picks one of four query builders from whether objectfilter and parentobjid are empty,
	 * applies paging, runs the query and keeps the rows in maindata.
	 */
	public TemplateTable DogetPostSelect (String fields[], String types[], String objectfilter, boolean isForm )
	{
		String sql = "";
		TemplateQuery query = new TemplateQuery ();
		EventListener.registerPreQueryParent ("Resolution", fields, types );
		query.setUserName ( getUsername() );
		if (isForm )
			query.setIsForm ( isForm );
		// Filter-aware builders are chosen only for a non-empty objectfilter.
		if ( ! tu.isEmptyValue ( objectfilter ) )
		{
			// A parent id narrows the select to the record whose ObjId equals it; otherwise
			// searchdata is turned into search terms by getArrayData.
			if ( ! tu.isEmptyValue ( getParentobjid() ) )
			{
				query.makeTableSelectObjectFilter ( getObject(), "ObjId", "=", getParentobjid(), fields, types, objectfilter );
			}
			else
			{
					query.makeObjectFilterSQL ( getObject(), query.getArrayData ( getSearchdata() ), fields, types, objectfilter );
			}
		}
		else
		{
			if ( ! tu.isEmptyValue ( getParentobjid() ) )
			{
				query.makeTableSelect ( getObject(), "ObjId", "=", getParentobjid(), fields, types );
			}
			else
			{
					query.makeSQL ( getObject(), query.getArrayData ( getSearchdata() ), fields, types );
			}
		}
		if (ApplicationConstants.GENERATE_LOG)
			logger.info (query.getQuery());
		// Example: page 2 and pagesize 30 give a start row of (2 - 1) * 30 = 30 and 30 rows; a
		// page of 0 or less skips paging. The query is logged before these limits apply.
		if ( getPage() > 0 )
		{					     
				query.setStartRow ( (getPage() - 1) * getPagesize() );
				query.setNumRows ( getPagesize() );
		}
		maindata = query.getTableResultset ();
		EventListener.registerPostQueryParent ("Resolution", fields, types );
		return maindata;
	}

	/**
	 * Here the child SQL text is made first and then set on the query explicitly.
	 */
	public TemplateTable DogetPostSelectChild ( String childobject, String field, String parentid, String fields[], String types[], String objectfilter )
	{
		String sql = "";
		TemplateTable childdata = new TemplateTable ();
		TemplateQuery query = new TemplateQuery ();
		EventListener.registerPreQueryChild ("Resolution", childobject, parentid, field, fields, types );
		if ( tu.isEmptyValue(objectfilter) )
			sql = query.makeChildSql ( getObject(), childobject, field, parentid, fields, types );
		else
			sql = query.makeChildObjectFilterSql ( getObject(), childobject, field, parentid, fields, types, objectfilter );
		query.setQuery ( sql );
		childdata = query.getTableResultset ();
		if (ApplicationConstants.GENERATE_LOG)
			logger.info (query.getQuery());
		// Only a non-empty child result fires the post-query event; the pre event fires
		// regardless.
		if ( childdata.getRowCount() > 0 )
		{					     
		    EventListener.registerPostQueryChild ("Resolution", childobject, parentid, field, fields, types );
		}
		return childdata;
	}

	public boolean DogetPostDelete ( String childtables[] )
	{
		String deletesql = null;

		TemplateQuery delObj = new TemplateQuery ();
		// When removeSql yields an empty statement, false is returned and no rule or event runs.
		deletesql = delObj.removeSql ( "Resolution", getParentobjid(), childtables );
		if ( ! tu.isEmptyValue(deletesql) )
		{
			// apply delete rule for object
			tu.applyObjectRuleForDelete ( "Resolution", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid() );
			EventListener.registerPreDeleteEvent ("Resolution", getParentobjid() );

			delObj.setQuery ( deletesql );
			if (ApplicationConstants.GENERATE_LOG)
				logger.info (delObj.getQuery());
			// The after rule and post-delete event run only if the delete query returns at least
			// one row; otherwise the result is false.
			if ( delObj.getTableResultset ().getRowCount() > 0 )
			{
				// apply delete rule for object
				tu.applyObjectRuleForDelete ( "Resolution", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid() );
				EventListener.registerPostDeleteEvent ("Resolution", getParentobjid() );
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}

	public boolean DogetPostInsert ()
	{
		String parentSQL = null;
		String childSQL = "";
		TemplateQuery insObj = new TemplateQuery ();
		// No mainxml means parentSQL remains null and the method returns false, logged as a
		// duplicate.
		if ( ! tu.isEmptyValue(getMainxml()) )
		{
			parentSQL = insObj.makeBulkSQL ( true, getMainxml(), "", getUsername(), getGroupuser() );
			// The table data parsed from mainxml becomes maindata and is passed to the rules and
			// events.
			maindata = insObj.getTableData(); 
  					
			// apply create rule for object
			tu.applyObjectRule ( "Resolution", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata );

			EventListener.registerPreInsertEvent ("Resolution", maindata );
		}
		if ( parentSQL != null ) 
		{
			if (ApplicationConstants.GENERATE_LOG)
				logger.info("parent ObjId="+insObj.getObjId());
			// Keeps the new record id for the MTM relation call and for later calls on this
			// instance.
			setParentobjid ( insObj.getObjId() );
		}
		else
		{
		    if (ApplicationConstants.GENERATE_LOG)
			    logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}

		// The statement that runs is the makeBulkSQL text with "end;" appended.
		insObj.setQuery( parentSQL + "\t\t end;" );

		if (ApplicationConstants.GENERATE_LOG)
			logger.info (insObj.getQuery());

		// At least one row back counts as success, after which the after rule, MTM relation and
		// post event run in order.
		if ( insObj.getTableResultset ().getRowCount() > 0 )
		{
		    if ( childSQL.equals("") ) childSQL = "";
		    else
			childSQL = "\n\t begin" + childSQL + "\n\t end;";
		    if ( ! childSQL.equals("") ) tu.executeQuery ( childSQL );

		    // apply create rule for object
    		tu.applyObjectRule ( "Resolution", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata );
		    tu.applyMTMRelation ( "Resolution", "Resolution", getParentobjid() );
		    EventListener.registerPostInsertEvent ("Resolution", maindata );
		    return true;
		}
		else
            return false;
	}

 }
