/*
 * Record access for the Coursefeedback object: callers fill in state through the setters, then
 * call one of four operations that each build SQL with a fresh TemplateQuery, run it, and bracket
 * the work with EventListener notifications and, for writes, TemplateUtility rule hooks. Parent
 * selection reads object, parentobjid, searchdata, username, page and pagesize; delete reads
 * parentobjid; insert reads mainxml, username and groupuser and writes the new id back into
 * parentobjid, so a later select or delete on the same instance targets the inserted record.
 * Parent selection and insert store their table in maindata; child selection returns its own table
 * and delete returns only a flag.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CoursefeedbackImpl {
	/**
	 * Logger, ApplicationConstants and TemplateUtility are static, so every instance shares them;
	 * maindata belongs to each instance.
	 */
	static protected Log logger = LogFactory.getLog(CoursefeedbackImpl.class);
	static protected ApplicationConstants ACONST = new ApplicationConstants();
	static protected TemplateUtility tu = new TemplateUtility();
	/**
	 * Holds the last parent result set from DogetPostSelect, or after DogetPostInsert the table
	 * parsed from mainxml.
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
	 * Rows per page, default 30; it is used only when page is above zero.
	 */
	protected int pagesize = 30;
	/**
	 * One-based page number; the default 0 leaves the select unpaged.
	 */
	protected int page;
	/**
	 * Input for DogetPostInsert; when it is empty no SQL is built and the insert returns false.
	 */
	protected String mainxml;
	public void setObject(String object) {
		this.object = object;
	}
	
	public String getObject() {
		return this.object;
	}
	
	public void setFilters(String filters) {
		this.filters = filters;
	}
	
	public String getFilters() {
		return this.filters;
	}
	
	public void setData(String data) {
		this.data= data;
	}
	
	public String getData() {
		return this.data;
	}
	
	public void setRelationFilters(String relationfilter) {
		this.relationfilter = relationfilter;
	}
	
	public String getRelationFilters() {
		return this.relationfilter;
	}
	public void setClientip(String clientip) {
		this.clientip=clientip;
	}
	public String getClientip() {
		return this.clientip;
	}
	public void setPagesize(int pagesize) {
		this.pagesize= pagesize;
	}
	public int getPagesize() {
		return this.pagesize;
	}
	public void setPage(int page) {
		this.page= page;
	}
	public int getPage() {
		return this.page;
	}
	public void setToken(String token) {
		this.token= token;
	}
	public String getToken() {
		return this.token;
	}
	public void setUsername(String username) {
		this.username= username;
	}
	public String getUsername() {
		return this.username;
	}
	public void setMainxml(String mainxml) {
		this.mainxml= mainxml;
	}
	public String getMainxml() {
		return this.mainxml;
	}
	
	public void setGroupuser(String groupuser) {
		this.groupuser = groupuser;
	}
	
	
	public String getGroupuser() {
		return this.groupuser;
	}
	
	public void setSearchdata(String searchdata) {
		this.searchdata = searchdata;
	}
	
	
	public String getSearchdata() {
		return this.searchdata;
	}
	
	
	public void setParentobjid(String parentobjid) {
		this.parentobjid = parentobjid;
	}
	
	
	public String getParentobjid() {
		return this.parentobjid;
	}
	
	public String CoursefeedbackFilter="";
	/**
	 * Chooses one of four selects: with an empty filter, a parent id selects the row whose ObjId
	 * equals it, otherwise a search is built from searchdata; with a non-empty filter the filtered
	 * form of the same two is used. The pre-query event fires before the query is built and the
	 * post-query event after rows are fetched.
	 */
	public TemplateTable DogetPostSelect(String[] selectColumns, String[] types, String coursefeedbackFilter, boolean isForm) {
		String sql="";
		TemplateQuery sqlquery = new TemplateQuery();
		EventListener.registerPreQueryParent("Coursefeedback",selectColumns,types);
		sqlquery.setUserName(getUsername());
		// When isForm is false setIsForm is not called at all.
		if(isForm) 			sqlquery.setIsForm(isForm);
		
		if(tu.isEmptyValue(coursefeedbackFilter)) {
			if(!tu.isEmptyValue(this.getParentobjid())) {
				sqlquery.makeTableSelect(this.getObject(), "ObjId", "=", this.getParentobjid(), selectColumns, types); 
			}
			else {
				sqlquery.makeSQL(this.getObject(), sqlquery.getArrayData(this.getSearchdata()),selectColumns, types);
			}
		}
		else {
		    if(!tu.isEmptyValue(this.getParentobjid())) {
				sqlquery.makeTableSelectObjectFilter(this.getObject(), "ObjId", "=", this.getParentobjid(), selectColumns, types, coursefeedbackFilter);
		    }
			else {
				sqlquery.makeObjectFilterSQL(this.getObject(), sqlquery.getArrayData(this.getSearchdata()),selectColumns, types, coursefeedbackFilter);
			}
	   	}
		// The query is logged before the paging settings below are set.
		if(ACONST.GENERATE_LOG) logger.info(sqlquery.getQuery());
		
		// Paging example: page 3 with pagesize 30 starts at row (3-1)*30 = 60 and fetches 30 rows;
		// page 1 starts at row 0.
		if(getPage() > 0 ) {
			sqlquery.setStartRow((this.getPage()-1) * this.getPagesize());
			sqlquery.setNumRows(this.getPagesize());
		}
		maindata=sqlquery.getTableResultset();
		EventListener.registerPostQueryParent("Coursefeedback",selectColumns,types);
		return maindata;
		
	}

	
	/**
	 * The pre-query child event always fires, but the post-query event only when at least one row
	 * comes back. The local maindata shadows the field, so the instance's stored result is left
	 * untouched.
	 */
	public TemplateTable  DogetPostSelectChild(String childobject, String field, String parentid, String[] selectColumns, String[] types, String coursefeedbackFilter) {
		TemplateTable maindata = new TemplateTable();
		String sql="";
		TemplateQuery sqlquery = new TemplateQuery();
		
		EventListener.registerPreQueryChild("Coursefeedback",childobject,parentid,field,selectColumns,types);
		if(tu.isEmptyValue(coursefeedbackFilter)) {
				sql=sqlquery.makeChildSql(this.getObject(),childobject,field,parentid,selectColumns, types);
		}
		else {
				sql=sqlquery.makeChildObjectFilterSql(this.getObject(),childobject,field,parentid,selectColumns, types, coursefeedbackFilter);				
		}
		sqlquery.setQuery(sql);
		maindata=sqlquery.getTableResultset();
		if(ACONST.GENERATE_LOG) logger.info(sqlquery.getQuery());
		
		if(maindata.getRowCount() > 0) {
			EventListener.registerPostQueryChild("Coursefeedback",childobject,parentid,field,selectColumns,types);
		}
		return maindata;
	}
	
	
	/**
	 * Deletes the record named by parentobjid along with the given child tables. Before-rules and
	 * the pre-delete event run only when removeSql yields non-empty SQL; after-rules, the
	 * post-delete event and a true result also need the executed statement to return at least one
	 * row.
	 */
	public boolean DogetPostDelete(String[] childtables) {
		boolean status=false;
		String sql="";
		TemplateQuery sqlquery = new TemplateQuery();
		
		sql = sqlquery.removeSql("Coursefeedback",this.getParentobjid(),childtables);
		
		
		if(!tu.isEmptyValue(sql)) {
			tu.applyObjectRuleForDelete("Coursefeedback",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());
			
			EventListener.registerPreDeleteEvent("Coursefeedback", this.getParentobjid());
			sqlquery.setQuery(sql);
			if(ACONST.GENERATE_LOG)logger.info(sqlquery.getQuery());
			if(sqlquery.getTableResultset().getRowCount()>0) {
					status=true;
					tu.applyObjectRuleForDelete("Coursefeedback", ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());
				EventListener.registerPostDeleteEvent("Coursefeedback", this.getParentobjid());
			
			}
		}
		return status;
	}
	
	
	/**
	 * Parses mainxml into SQL and maindata, runs before-rules and the pre-insert event, executes,
	 * then on success runs after-rules, many-to-many relations and the post-insert event.
	 */
	public boolean DogetPostInsert() {
		TemplateQuery sqlquery = new TemplateQuery();
		String sql=null;
		boolean status=false;
		String childsql="";
		
		if (!(tu.isEmptyValue(this.getMainxml()))) {
			sql = sqlquery.makeBulkSQL(true, this.getMainxml(),"", this.getUsername(), this.getGroupuser());
			maindata=sqlquery.getTableData();
			tu.applyObjectRule("Coursefeedback", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);//apply business rule before insert
			EventListener.registerPreInsertEvent("Coursefeedback", maindata);
		}

		if(sql!=null) {
				if(ACONST.GENERATE_LOG) logger.info("parent ObjId="+sqlquery.getObjId());
			
				// The new id is stored before execution, so parentobjid changes even when the
				// insert then returns no rows; applyMTMRelation below reads it.
				this.setParentobjid(sqlquery.getObjId());
				
				// Appends the closing end; terminator to the generated SQL before it is run.
				sql +="\t\t end;";
				sqlquery.setQuery(sql);
				if(ACONST.GENERATE_LOG) logger.info(sqlquery.getQuery());
				if(sqlquery.getTableResultset().getRowCount()>0) {
					status=true;
					if(childsql.equals("")) {
					}
					else {
						childsql="\n\t begin"+childsql+"\n\t end;";
					}
					if(!childsql.equals(""))
						tu.executeQuery(childsql);//insert all sub objects
					
					tu.applyObjectRule("Coursefeedback", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);//apply business rule after insert
					tu.applyMTMRelation("Coursefeedback", "Coursefeedback", this.getParentobjid());
					

					EventListener.registerPostInsertEvent("Coursefeedback", maindata);
				}
				else
					status=false;
		}
		else {
			// Reached when mainxml is empty or makeBulkSQL returned null; no rules or events run
			// in this case.
			status=false;
			if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
		}
		return status;

	}
 
}
