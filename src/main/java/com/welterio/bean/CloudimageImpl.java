/*
 * Runs the read, delete and insert paths for the Cloudimage object through the template query
 * layer. Each path is wrapped in event-listener calls, and insert and delete also apply before and
 * after object rules. Callers configure an instance through setters first: object names what is
 * queried, parentobjid picks one record by ObjId, and searchdata drives a search when no ObjId is
 * set. A successful insert writes the new ObjId back into parentobjid, so later calls on the same
 * instance address that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CloudimageImpl {

	/**
	 * Static, so the logger, constants and utility are shared by every instance of this class.
	 */
	protected static Log logger = LogFactory.getLog(CloudimageImpl.class);
	protected static ApplicationConstants  ACONST  = new ApplicationConstants();
	protected static TemplateUtility  tu  = new TemplateUtility();


	/**
	 * Starts as an empty table and is replaced by each parent select and by each insert whose
	 * mainxml is non-empty.
	 */
	protected TemplateTable maindata=new TemplateTable();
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
 	 * Rows per page, used only when page is above zero; the default page of 0 turns paging off.
 	 */
 	protected int pagesize = 30;
	protected int page;
	protected String mainxml;
	public String CloudimageFilter="";

	public CloudimageImpl  ( ) {

	}

	public void setObject(String object)
	{
	  this.object=object;
	}

	public String getObject()
	{
	  return object;
	}

	public void setFilters(String filters)
	{
	  this.filters=filters;
	}

	public String getFilters()
	{
	  return filters;
	}

	public void setData(String data)
	{
	  this.data=data;
	}

	public String getData()
	{
	  return data;
	}
 	public void setRelationFilters(String relationfilter)
	{
	  this.relationfilter=relationfilter;
	}

	public String getRelationFilters()
	{
	  return relationfilter;
	}

	public void setClientip(String clientip)
	{
	  this.clientip=clientip;
	}

	public String getClientip()
	{
	  return clientip;
	}

	public void setPagesize(int pagesize)
	{
	  this.pagesize=pagesize;
	}

	public int getPagesize()
	{
	  return pagesize;
	}
 	public void setPage(int page)
	{
	  this.page=page;
	}

	public int getPage()
	{
	  return page;
	}

	public void setToken(String token)
	{
	  this.token=token;
	}

	public String getToken()
	{
	  return token;
	}

	public void setUsername(String username)
	{
	  this.username=username;
	}

	public String getUsername()
	{
	  return username;
	}


	public void setMainxml(String mainxml)
	{
	  this.mainxml=mainxml;
	}

	public String getMainxml()
	{
	  return mainxml;
	}

	public void setGroupuser(String groupuser)
	{
	  this.groupuser=groupuser;
	}

	public String getGroupuser()
	{
	  return groupuser;
	}

	public void setSearchdata(String searchdata)
	{
	  this.searchdata=searchdata;
	}

	public String getSearchdata()
	{
	  return searchdata;
	}
	public void setParentobjid(String parentobjid)
	{
		this.parentobjid=parentobjid;
	}

	public String getParentobjid()
	{
		return parentobjid;
	}

 
	/**
	 * Chooses one of four queries. With an empty objfilter, a set parent ObjId selects that
	 * record, and otherwise a search is built from the parsed searchdata. A non-empty objfilter
	 * switches either case to its object-filter variant. The pre and post query-parent events
	 * bracket every call.
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter, boolean isform) {
		String stringreturn = "";
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryParent(   "Cloudimage", fields,  types);

		query.setUserName( getUsername());
		// setIsForm is called only for true, so a false isform leaves the query's own default.
		if( isform )
			query.setIsForm( isform);

		if(  tu.isEmptyValue(objfilter) ) {
			if(! tu.isEmptyValue(getParentobjid())) {
				query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fields, types);
			} else {
				query.makeSQL(getObject(), query.getArrayData(getSearchdata()),fields, types);
			}
		} else {
			if(! tu.isEmptyValue(getParentobjid())) {
				query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fields, types, objfilter);
			} else {
				query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()),fields, types, objfilter);
			}
		}

		// Logged before the paging below is applied to the query.
		if( ACONST.GENERATE_LOG) logger.info(query.getQuery());

		// Example: page 3 with pagesize 30 gives start row 60 and 30 rows; page 0 or below fetches
		// without these limits.
		if(getPage() > 0) {
			query.setStartRow((getPage() - 1) * getPagesize());
			query.setNumRows(getPagesize());
		}

	    maindata=query.getTableResultset();

		//register audits
		EventListener.registerPostQueryParent(   "Cloudimage", fields,  types);
		return maindata;
	}

	/**
	 * Selects childobject rows linked to parentid through field, in the object-filter form when
	 * objfilter is non-empty; the pre event always fires, the post event only when a row comes
	 * back.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String  field, String parentid, String [] fields,
	String [] types, String objfilter)
	{
	    String stringreturn="";
	    String childquery ="";
    	TemplateTable childresult = new TemplateTable();
		TemplateQuery query=new TemplateQuery();

		//register pre query child event.
		EventListener.registerPreQueryChild(   "Cloudimage", childobject, parentid, field, fields, types);
		if(  tu.isEmptyValue(objfilter))
			childquery =query.makeChildSql(getObject(), childobject, field, parentid, fields,  types);
		else
			childquery =query.makeChildObjectFilterSql(getObject(), childobject, field, parentid, fields,  types, objfilter);

		query.setQuery(childquery);
		childresult=query.getTableResultset();

		// Unlike the parent select, this query is logged after it has run.
		if( ACONST.GENERATE_LOG) logger.info(query.getQuery());
		if (childresult.getRowCount() > 0 ) {
			//register post query child event.
			EventListener.registerPostQueryChild(   "Cloudimage", childobject, parentid, field, fields, types);
		}
		return childresult;
	}

	/**
	 * Deletes the record named by parentobjid along with childtables, so setParentobjid must come
	 * first. An empty generated statement returns false with no rules or events. The after-rules,
	 * the post-delete event and true follow only when the run returns rows.
	 */
	public boolean DogetPostDelete(String[] childtables)
	 {
		TemplateTable dataTable;
		TemplateQuery sqlquery=new TemplateQuery( );
		String sql=sqlquery.removeSql(  "Cloudimage",  getParentobjid(), childtables);
		if( !tu.isEmptyValue(sql)) {

			//register pre delete event
			tu.applyObjectRuleForDelete(    "Cloudimage", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent( "Cloudimage",  getParentobjid());

 			sqlquery.setQuery(sql);
            if( ACONST.GENERATE_LOG) logger.info(sqlquery.getQuery());
			dataTable=sqlquery.getTableResultset();
			if (dataTable.getRowCount() > 0 ) {
				tu.applyObjectRuleForDelete(    "Cloudimage", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent( "Cloudimage", getParentobjid());
				return true;
			} 
		}
		return false;
	 }

	/**
	 * Inserts from mainxml, which needs username and groupuser set beforehand. An empty mainxml
	 * leaves parentquery null, giving false and the same duplicate warning as a null from
	 * makeBulkSQL.
	 */
	public boolean DogetPostInsert() {

		TemplateQuery query = new TemplateQuery();
 		String parentquery =null;
 		String childquery="";
		if( !tu.isEmptyValue(getMainxml())) {
 			parentquery=query.makeBulkSQL( true, getMainxml(),"", getUsername(), getGroupuser());
			maindata=query.getTableData();
			//register pre insert
			tu.applyObjectRule(    "Cloudimage", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent( "Cloudimage", maindata);
		}

		if (parentquery == null) {
			if( ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}

		if( ACONST.GENERATE_LOG) logger.info("parent ObjId=" + query.getObjId());
		// Set before the run so that applyMTMRelation below and later calls on this instance use
		// the new record.
		setParentobjid(query.getObjId());

		// The makeBulkSQL text gets an end; terminator appended before it runs; zero returned rows
		// means false with no after-rules or post event.
		query.setQuery(parentquery + "\t\t end;");
		if( ACONST.GENERATE_LOG) logger.info(query.getQuery());
		if(query.getTableResultset().getRowCount() <= 0)
			return false;

		String childsql="";
			if(childsql.equals(""))
				childquery="";
			else
				childquery= "\n\t begin" + childsql + "\n\t end;";
				if( !childquery.equals(""))
				tu.executeQuery( childquery);

				// Reached only after the parent run returned rows; the after-rules reuse the
				// maindata taken from the bulk SQL.
				tu.applyObjectRule(    "Cloudimage", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
				tu.applyMTMRelation( "Cloudimage",    "Cloudimage", getParentobjid());
				EventListener.registerPostInsertEvent( "Cloudimage", maindata);
				return true;
	}




 
}
