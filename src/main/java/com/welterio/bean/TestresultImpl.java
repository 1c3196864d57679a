/*
 * Runs select, child-select, delete and insert operations for Testresult records through
 * TemplateQuery, wrapping each with EventListener pre and post hooks and, for delete and insert,
 * TemplateUtility object rules. Callers configure the bean through its setters first: object names
 * the table, searchdata or parentobjid decides how the parent select is built, page and pagesize
 * limit rows, and username, groupuser and mainxml feed inserts. parentobjid is shared state:
 * delete reads it, and a successful insert sets it to the new record's ObjId, so later selects or
 * deletes on the same instance target that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestresultImpl{

	protected static Log logger = LogFactory.getLog(TestresultImpl.class);
	/**
	 * Shared by all instances; its GENERATE_LOG flag gates every log line below, and its action
	 * and rule constants tag the object-rule calls.
	 */
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();

	/**
	 * Overwritten by DogetPostSelect with the query result and by DogetPostInsert with the parsed
	 * insert data, which the insert rules and events then receive.
	 */
	protected TemplateTable maindata = new TemplateTable();

	
	protected String searchdata;
	public void setObject(String object) { this.object = object; }
        public String getObject() { return object; }
	protected String object;
	
	public void setFilters(String filters) { this.filters = filters; }
        public String getFilters() { return filters; }
	protected String filters;

	public void setData(String data) { this.data = data; }
        public String getData() { return data; }
	protected String data;

	
	public void setRelationFilters(String relationfilter) { this.relationfilter = relationfilter; }
        public String getRelationFilters() { return relationfilter; }
	protected String relationfilter;

	public void setClientip(String clientip) { this.clientip = clientip; }
        public String getClientip() { return clientip; }
	protected String clientip;

	/**
	 * Rows per page, applied only when page is greater than zero.
	 */
	protected int pagesize = 30;
	public void setPagesize(int pagesize) { this.pagesize = pagesize; }
        public int getPagesize() { return pagesize; }


	/**
	 * One-based page number; zero or less fetches all rows without paging.
	 */
	protected int page;
	public void setPage(int page) { this.page = page; }
        public int getPage() { return page; }


	protected String token;
	public void setToken(String token) { this.token = token; }
        public String getToken() { return token; }


	protected String username;
	public void setUsername(String username) { this.username = username; }
        public String getUsername() { return username; }


	protected String mainxml;
	public void setMainxml(String mainxml) { this.mainxml = mainxml; }
        public String getMainxml() { return mainxml; }


	protected String groupuser;
	public void setGroupuser(String groupuser) { this.groupuser = groupuser; }
        public String getGroupuser() { return groupuser; }
	public void setSearchdata(String searchdata) { this.searchdata = searchdata; }
        public String getSearchdata() { return searchdata; }

	/**
	 * When set, the parent select fetches only the row whose ObjId equals it; delete removes that
	 * record; a successful insert replaces it with the new ObjId.
	 */
	protected String parentobjid;
	public void setParentobjid(String parentobjid) { this.parentobjid = parentobjid; }
        public String getParentobjid() { return parentobjid; }

	
	public String TestresultFilter = "";

	/**
	 * Builds the parent query from four cases: objectFilter empty or not, crossed with parentobjid
	 * empty or not. With parentobjid it selects by ObjId equality; without it, the query comes
	 * from searchdata parsed by getArrayData. A non-empty objectFilter switches to the variants
	 * that also take the filter.
	 */
	public TemplateTable DogetPostSelect(String[] selectedFieldList, String[] types, String objectFilter) {

		String query = "";

		TemplateQuery query_Obj = new TemplateQuery();
		// register preQuery event
		EventListener.registerPreQueryParent("Testresult", selectedFieldList, types);
		query_Obj.setUserName( getUsername());
		// if objectfilter object is passed, get user accessible objects
                
		if(tu.isEmptyValue(objectFilter)){
			if(!tu.isEmptyValue(getParentobjid())){	
				query_Obj.makeTableSelect(this.getObject(), "ObjId", "=", this.getParentobjid(), selectedFieldList, types);	
			}
                        else{
                                query_Obj.makeSQL(this.getObject(), query_Obj.getArrayData(this.getSearchdata()), 
                                                        selectedFieldList, types);
                        }

		}
		else{

			if(!tu.isEmptyValue(getParentobjid())){			   	 
				 query_Obj.makeTableSelectObjectFilter(this.getObject(), "ObjId", "=", this.getParentobjid(), selectedFieldList, types, objectFilter);			
			}
                        else{
                               query_Obj.makeObjectFilterSQL(this.getObject(), query_Obj.getArrayData(this.getSearchdata()), 
                                                        selectedFieldList, types,objectFilter);
                        }
		}	
		
		// Logged before setStartRow and setNumRows are called.
		if(ACONST.GENERATE_LOG) logger.info(query_Obj.getQuery());		
			
		if(getPage() > 0){
			// Example: page 3 with pagesize 30 gives start row (3-1)*30 = 60 and 30 rows; page 1
			// starts at row 0.
			query_Obj.setStartRow((getPage()-1)*getPagesize());
			query_Obj.setNumRows(getPagesize());				
		}
			
		// The result is kept in maindata as well as returned.
		maindata = query_Obj.getTableResultset();	
		
		EventListener.registerPostQueryParent("Testresult", selectedFieldList, types);
		
		return maindata;
	}

	/**
	 * Builds a child query from the parent object, child object, linking field and parentid, or
	 * its filter variant when objectFilter is given. Unlike the parent select, the post-query
	 * event fires only when at least one row comes back.
	 */
	public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid, String[] selectedFieldList, String[] types, String objectFilter) {
		
		String query = "";
		TemplateTable maindatachild = new TemplateTable();

		TemplateQuery query_Obj = new TemplateQuery();
		// register preQuery event
		EventListener.registerPreQueryChild("Testresult", childobject, parentid, field, selectedFieldList, types);

		// if objectfilter object is passed, get user accessible objects
		if(tu.isEmptyValue(objectFilter)){
			query = query_Obj.makeChildSql(this.getObject(), childobject,field, parentid, selectedFieldList, types);
		}
		else{
			query = query_Obj.makeChildObjectFilterSql(this.getObject(), childobject,field, parentid, selectedFieldList, types, objectFilter);
		}

		query_Obj.setQuery(query);				
		maindatachild = query_Obj.getTableResultset();
		if(ACONST.GENERATE_LOG) logger.info(query_Obj.getQuery());
	
		if(maindatachild.getRowCount() > 0) {
			// register postQuery event
			EventListener.registerPostQueryChild("Testresult", childobject, parentid,field, selectedFieldList, types);
		
		}

		return maindatachild;
	}

	/**
	 * removeSql builds the statement for parentobjid and the listed child tables; an empty
	 * statement means nothing runs, no rule or event fires, and false is returned.
	 */
	public boolean DogetPostDelete(String[] childtables) {

		// query execution variable 
		boolean executeQuery = false;

		// create query object
		TemplateQuery query_Obj = new TemplateQuery();

		String query = query_Obj.removeSql("Testresult", getParentobjid(), childtables);
				
		if (!tu.isEmptyValue(query)) {
				
			// check object validation
			tu.applyObjectRuleForDelete("Testresult", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
					
			// register preDelete event	
			EventListener.registerPreDeleteEvent("Testresult", getParentobjid());
	
			query_Obj.setQuery(query);
			if(ACONST.GENERATE_LOG) logger.info(query_Obj.getQuery());
	
			// Running the statement through getTableResultset; a row count above zero counts as
			// success and triggers the after-rule and post-delete event.
			if(query_Obj.getTableResultset().getRowCount() > 0) {
				// check object validation
				tu.applyObjectRuleForDelete("Testresult", ACONST.ACTION_DELETE ,ACONST.RULE_AFTER , getParentobjid());

				// register postDelete event	
				EventListener.registerPostDeleteEvent("Testresult", getParentobjid());	
				executeQuery = true;
			}
		}
		
		return executeQuery;
	}	

	/**
	 * A null query, whether because mainxml is empty or because makeBulkSQL returned null, ends
	 * the call with false before any statement runs; the log treats that case as a duplicate
	 * parent record.
	 */
	public boolean DogetPostInsert() {

		// query execution variables 
		boolean executeQuery = false;
		String query = null;
		String extraQuery = "";
		
		TemplateQuery query_Obj = new TemplateQuery();

		if(!tu.isEmptyValue(getMainxml())) {
	
				query = query_Obj.makeBulkSQL(true, this.getMainxml(), "",this.getUsername(), this.getGroupuser());
				// Read after makeBulkSQL so the before-rule and pre-insert event see the parsed
				// insert rows.
				maindata = query_Obj.getTableData();
				// check object validation
				tu.applyObjectRule("Testresult", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);	
					
				// register preInsert event	
				EventListener.registerPreInsertEvent("Testresult", maindata);	
		}
		
		if(query == null){
			if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}

		if(ACONST.GENERATE_LOG) logger.info("parent ObjId="+query_Obj.getObjId());
		// Must precede execution and the after-insert steps, since applyMTMRelation reads the new
		// ObjId through getParentobjid.
		this.setParentobjid(query_Obj.getObjId());		
		
		// Closes the generated statement with an end; terminator before it is set and run.
		query =  query + "\t\t end;" ;
		query_Obj.setQuery(query);
		if(ACONST.GENERATE_LOG) logger.info(query_Obj.getQuery());
		// On a non-empty result the after-rule, many-to-many relation and post-insert event run in
		// that order, and only then is true returned.
		if(query_Obj.getTableResultset().getRowCount() > 0) {
			
				String childsql=(extraQuery.equals(""))? "" : "\n\t begin"+extraQuery+"\n\t end;"; 
				if(!childsql.equals(""))
			            tu.executeQuery(childsql);

				// check object validation
				tu.applyObjectRule("Testresult", ACONST.ACTION_INSERT ,ACONST.RULE_AFTER , maindata);

				// apply mtm relationship 
				tu.applyMTMRelation("Testresult", "Testresult", this.getParentobjid());
				// register postInsert event	
				EventListener.registerPostInsertEvent("Testresult", maindata);
			executeQuery = true;
		}				
	
		return executeQuery;
	}


}
