/*
 * Wraps create, read and delete for Sprintboard records around TemplateQuery and TemplateUtility.
 * A caller fills the bean through its setters and then calls one of the DogetPost methods. Each of
 * these builds SQL, runs it and fires EventListener hooks before and after. State passes between
 * calls through instance fields: DogetPostInsert stores the new record's ObjId in parentobjid,
 * which DogetPostDelete and DogetPostSelect then read. Insert and delete also apply
 * TemplateUtility object rules before and after the database work.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SprintboardImpl
{
	/**
	 * Logger, constants and utility are static, so every instance shares them; only the fields
	 * below belong to one instance.
	 */
	protected static Log logger = LogFactory.getLog(SprintboardImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu =new TemplateUtility();
	/**
	 * Holds the last result of DogetPostSelect, or the parsed rows from DogetPostInsert, which are
	 * then passed to the insert rules and events.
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
	/**
	 * Rows per page when paging is on; page defaults to 0, which leaves paging off in
	 * DogetPostSelect.
	 */
	protected int pagesize = 30;
	protected int page;
  	protected String mainxml;
  	public String SprintboardFilter = "";
	public SprintboardImpl(){}
	public void setObject(String value){this.object = value;}
	public String getObject() { return this.object;}
	public void setFilters(String value){this.filters = value;}
	public String getFilters() { return this.filters;}
	public void setData(String value){this.data = value;}
	public String getData() { return this.data;}
	public void setRelationFilters(String value){this.relationfilter = value;}
	public String getRelationFilters() { return this.relationfilter;}
	public void setClientip(String value){this.clientip = value;}
	public String getClientip() { return this.clientip;}
	public void setPagesize(int pagesize){this.pagesize = pagesize;}
    public int getPagesize(){ return this.pagesize;}
	public void setPage(int page){this.page = page;}
    public int getPage(){ return this.page;}
    public void setToken(String value){this.token = value;}
	public String getToken() { return this.token;}
    public void setUsername(String value){this.username = value;}
	public String getUsername() { return this.username;}
	public void setMainxml(String value){this.mainxml = value;}
	public String getMainxml() { return this.mainxml;}
	public void setGroupuser(String value){this.groupuser = value;}
	public String getGroupuser() { return this.groupuser;}
	public void setSearchdata(String value){this.searchdata = value;}
	public String getSearchdata() { return this.searchdata;}
	public void setParentobjid(String value){this.parentobjid = value;}
	public String getParentobjid() { return this.parentobjid;}
	/**
	 * Picks one of four query builders. A non-empty objectfilter selects the filtered variants,
	 * and a non-empty parentobjid narrows the query to the row whose ObjId equals it instead of
	 * searching with the array parsed from searchdata. The pre-query event fires before the SQL is
	 * built and the post-query event after rows return; the result also replaces maindata.
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types,  String objectfilter) 
	{ 
		String wherecond = "";
		TemplateQuery tq_parent = new TemplateQuery();
		EventListener.registerPreQueryParent("Sprintboard", fields, types);
		tq_parent.setUserName(this.getUsername());
		if (!tu.isEmptyValue(objectfilter))
		{
			if (!tu.isEmptyValue(getParentobjid()))
			{
				tq_parent.makeTableSelectObjectFilter(this.getObject(), "ObjId", "=", this.getParentobjid(), fields, types, objectfilter);
			}
			else
				tq_parent.makeObjectFilterSQL(this.getObject(), tq_parent.getArrayData(this.getSearchdata()), fields, types, objectfilter);
		}
		else
		{
			if (!tu.isEmptyValue(getParentobjid()))
			{
				tq_parent.makeTableSelect(this.getObject(), "ObjId", "=", this.getParentobjid(), fields, types);
			}
			else
				tq_parent.makeSQL(this.getObject(), tq_parent.getArrayData(this.getSearchdata()), fields, types);
		}		
		if (ACONST.GENERATE_LOG) logger.info(tq_parent.getQuery());
		// Paging is applied after the query is built and before it runs. For example, page 3 with
		// pagesize 30 starts at row 60 and reads 30 rows, while page 0 or below reads every row.
		if (this.getPage() > 0)
		{
			tq_parent.setStartRow((this.getPage() - 1) * this.getPagesize());
			tq_parent.setNumRows(this.getPagesize());
		}
		maindata = tq_parent.getTableResultset();
		EventListener.registerPostQueryParent("Sprintboard", fields, types);
		return maindata;
	}
	/**
	 * Builds a child query that links childobject to this object through field and parentid, using
	 * the filtered builder when objectfilter is non-empty. The pre-query event always fires, but
	 * the post-query event fires only when at least one row comes back, so listeners get nothing
	 * after an empty result.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields, String[] types,  String objectfilter)
	{
		String container = "";
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryChild("Sprintboard", childobject , parentid , field, fields, types);
		String sql = "";
		if (tu.isEmptyValue(objectfilter))
			sql = query.makeChildSql(this.getObject(), childobject , field, parentid, fields, types);
		else
			sql = query.makeChildObjectFilterSql(this.getObject(), childobject,field,parentid, fields,types, objectfilter);
		query.setQuery(sql);
		childdata = query.getTableResultset();
		if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		if (childdata.getRowCount() > 0)
		{
		   EventListener.registerPostQueryChild("Sprintboard", childobject , parentid , field, fields, types);
    	}       		
		return childdata;
	}
	/**
	 * Deletes the record whose ObjId is in parentobjid, together with the given child tables, so
	 * setParentobjid must be called first. If removeSql yields empty SQL, nothing runs and false
	 * is returned. The before-rule and pre-delete event run ahead of the statement. The after-rule
	 * and post-delete event run only when the result has rows, which is also the only path that
	 * returns true.
	 */
	public boolean DogetPostDelete(String[] childtables)
	{
		 TemplateQuery tq_parent = new TemplateQuery();
  		 String sql = tq_parent.removeSql("Sprintboard", getParentobjid(), childtables);
		 if (!tu.isEmptyValue(sql))
		 {
			tu.applyObjectRuleForDelete("Sprintboard", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Sprintboard", getParentobjid());
			tq_parent.setQuery(sql);
			if (ACONST.GENERATE_LOG) logger.info(tq_parent.getQuery());
			TemplateTable result = tq_parent.getTableResultset();
			if (result.getRowCount() > 0) 
			{
				tu.applyObjectRuleForDelete("Sprintboard", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Sprintboard", getParentobjid());
				return true;
			}
	     }
	    return false;	
	}
	/**
	 * Inserts one record described by mainxml. With an empty mainxml, parentsql stays null and the
	 * method returns false without running any statement.
	 */
	public boolean DogetPostInsert()
	{
		String parentsql = null;
		String childsql = "";
		TemplateQuery tq_parent = new TemplateQuery();

		if (!tu.isEmptyValue(getMainxml()))
		{
			parentsql = tq_parent.makeBulkSQL(true, getMainxml(), "", getUsername() , getGroupuser());
			maindata = tq_parent.getTableData();
			tu.applyObjectRule("Sprintboard", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Sprintboard", maindata);
		}
		if (parentsql == null)
		{
			if (ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}		
		else if (ACONST.GENERATE_LOG) logger.info("parent ObjId=" +tq_parent.getObjId());
		// The new ObjId is stored in parentobjid before the insert runs, so the after-rule, the
		// many-to-many relation call and later calls on this bean all address the new record.
		this.setParentobjid(tq_parent.getObjId());
		// The generated statement is closed with an end; keyword before it is executed.
		tq_parent.setQuery(parentsql + "\t\t end;");
		if (ACONST.GENERATE_LOG) logger.info(tq_parent.getQuery());
		TemplateTable result = tq_parent.getTableResultset();
		if (result.getRowCount() > 0) 
		{

			// A child block is wrapped in begin/end only when childsql is non-empty; an empty
			// childsql runs no extra statement.
			String insertchild = "\n\t begin" + childsql + "\n\t end;";
			if (childsql.equals("")) 
				 insertchild = "";			
			if (!insertchild.equals("")) tu.executeQuery(insertchild);
			tu.applyObjectRule("Sprintboard", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Sprintboard", "Sprintboard", getParentobjid());
			EventListener.registerPostInsertEvent("Sprintboard", maindata);
			return true;
		}	
		return false;
	}
}
