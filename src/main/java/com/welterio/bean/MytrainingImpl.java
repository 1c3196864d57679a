/*
 * Backs record operations for the "Mytraining" object. Callers first set request state through the
 * setters (object name, search data, parent id, paging, user, XML payload), then call a select,
 * child-select, delete or insert method. Each of these methods builds a TemplateQuery, runs it,
 * and surrounds it with EventListener pre/post registrations. Delete and insert also apply object
 * rules before and after. Insert stores the new record's id through setParentobjid, so later calls
 * on the same instance target that record. The maindata field is shared by select and insert.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MytrainingImpl {

    protected static Log logger = LogFactory.getLog(MytrainingImpl.class);
    protected static ApplicationConstants ACONST = new ApplicationConstants();
    protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Holds either the last select result or the table parsed from the insert XML, whichever
	 * method ran last on this instance.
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
	 * Default page size of 30 rows, used only when page is above zero.
	 */
	protected int pagesize=30;
	/**
	 * One-based page number; the default of 0 turns paging off and returns the whole result.
	 */
	protected int page;
	protected String mainxml;
	public String MytrainingFilter="";


	public void setObject(String object) {
		this.object = object;
	}
	public String getObject() {
		return object;
	}
	public void setFilters(String filters) {
		this.filters = filters;
	}
	public String getFilters() {
		return filters;
	}
	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
	
	public void setRelationFilters(String relationfilter) {
		this.relationfilter = relationfilter;
	}
	
	public String getRelationFilters() {
		return relationfilter;
	}

	public void setClientip(String clientip) {
		this.clientip = clientip;
	}

	public String getClientip() {
		return clientip;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

	
	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
	public void setMainxml(String mainxml) {
		this.mainxml = mainxml;
	}
	public String getMainxml() {
		return mainxml;
	}
	public void setGroupuser(String groupuser) {
		this.groupuser = groupuser;
	}
	public String getGroupuser() {
		return groupuser;
	}
	public void setSearchdata(String searchdata) {
		this.searchdata = searchdata;
	}
	public String getSearchdata() {
		return searchdata;
	}	
	public void setParentobjid(String parentobjid) {
		this.parentobjid = parentobjid;
	}
	public String getParentobjid() {
		return parentobjid;
	}	  

	/**
	 * Picks one of four query builders. A non-empty parent id selects rows whose ObjId equals it.
	 * Otherwise the search data is parsed by getArrayData into criteria. A non-empty objectFilter
	 * switches to the filtered variant of either builder. The result is both stored in maindata
	 * and returned.
	 */
	public TemplateTable DogetPostSelect(String[] selectFields, String[] types ,String objectFilter )
	{

		String joinField="";
		
		TemplateQuery query=new TemplateQuery();
		// The pre-query event is registered before the query text is built, so listeners run ahead
		// of any SQL generation.
		EventListener.registerPreQueryParent("Mytraining", selectFields, types);
        query.setUserName(getUsername());
		if(tu.isEmptyValue(objectFilter)){
			if(!tu.isEmptyValue(getParentobjid())){
				query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), selectFields, types);
			}else{
				query.makeSQL(getObject(),query.getArrayData(getSearchdata()), selectFields, types);
			}
        }else{
			if (!tu.isEmptyValue(getParentobjid())){
				query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), selectFields, types,objectFilter);
			}else{
				query.makeObjectFilterSQL(getObject(),query.getArrayData(getSearchdata()), selectFields, types,objectFilter);
			}
		}
        if (ACONST.GENERATE_LOG)
            logger.info(query.getQuery());
		// Paging is set after the query text is built but before it runs. For example, page 3 with
		// a page size of 30 gives start row (3-1)*30 = 60 and 30 rows.
		if(getPage()>0){
			query.setStartRow((getPage()-1)*getPagesize());
			query.setNumRows(getPagesize());
		}	
		maindata=query.getTableResultset();
		EventListener.registerPostQueryParent("Mytraining", selectFields, types);
		return maindata;
	}

	/**
	 * Builds child-row SQL for childObject, linked to getObject() through field and parentId, and
	 * adds the object filter when it is given. The generated text is installed with setQuery
	 * before the query runs.
	 */
	public TemplateTable DogetPostSelectChild(String childObject, String field, String parentId,
			String[] fields, String[] types, String objectFilter) {
		String querychd="";
		TemplateTable pagedatachd = new TemplateTable();
		pagedatachd=null;
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryChild("Mytraining",childObject, parentId,field, fields, types);
		if (tu.isEmptyValue(objectFilter)) {
			querychd = query.makeChildSql(getObject(), childObject, field, parentId, fields, types);
		}else {
			querychd = query.makeChildObjectFilterSql(getObject(), childObject, field, parentId, fields, types, objectFilter);
		}
		query.setQuery(querychd);
		pagedatachd=query.getTableResultset();
		if (ACONST.GENERATE_LOG)
				logger.info(query.getQuery());
		// The post-query child event fires only when at least one child row came back; an empty
		// result skips it.
		if(pagedatachd.getRowCount()>0){
		EventListener.registerPostQueryChild("Mytraining", childObject, parentId, field, fields, types);
		}
		return pagedatachd;
		}

	// Deleting Methods
	public boolean DogetPostDelete( String[] childTables) {

        // removeSql builds the delete for Mytraining and the given child tables from the current
        // parent id. If it yields empty SQL, no rule or event runs and the method returns false.
        TemplateQuery query = new TemplateQuery();

        String parentSql = query.removeSql("Mytraining", getParentobjid(), childTables);

        if (!tu.isEmptyValue(parentSql))
        {
        		// Pre Object Rule for Delete
        		tu.applyObjectRuleForDelete("Mytraining", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
        		// Register Pre Delete Event
        		EventListener.registerPreDeleteEvent("Mytraining",getParentobjid());
                query.setQuery(parentSql);

                if (ACONST.GENERATE_LOG)
                    logger.info(query.getQuery());

                // Success means the resultset has at least one row. Only then do the after rule
                // and the post-delete event run and true is returned; otherwise false is returned
                // after the pre steps have already run.
                if (query.getTableResultset().getRowCount() > 0) {
                // Post Object Rule for Delete
                tu.applyObjectRuleForDelete("Mytraining", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
        		// Register Post Delete Event
        		EventListener.registerPostDeleteEvent("Mytraining",getParentobjid());
                    return true;
                }
        }

        return false;
    }
    
    public boolean DogetPostInsert(){
	    String parentSql=null;
		String combinedSql="";
		
		TemplateQuery query=new TemplateQuery();
		
        if (!tu.isEmptyValue(getMainxml()))
        {
			// makeBulkSQL parses the XML for "MyTraining2Training". The parsed rows are read back
			// through getTableData for the rules and events.
			parentSql = query.makeBulkSQL(true, getMainxml(), "MyTraining2Training", getUsername(), getGroupuser());
			
			maindata = query.getTableData();
    	    // Pre Object Rule for Insert before add new record
			tu.applyObjectRule("Mytraining", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
    	    // Register Pre Insert Event with maindata
            EventListener.registerPreInsertEvent("Mytraining", maindata);
        }
		
		// parentSql is also still null when mainxml is empty, so an empty payload returns false
		// with the duplicate warning too.
		if (parentSql == null) {
			if (ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false; 
		}
		
		if (ACONST.GENERATE_LOG) logger.info("parent ObjId="+  query.getObjId());

	    // The new ObjId is stored before the SQL runs, so applyMTMRelation and any later call on
	    // this instance use it.
	    setParentobjid(query.getObjId());

		// combinedSql is still empty here, so the executed text is parentSql followed by the
		// trailing "end;".
		combinedSql=parentSql+combinedSql+"\t\t end;";
		query.setQuery(combinedSql);
		
		if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		
		// The after rule, the M2M relation and the post-insert event run only when the insert
		// returns rows; otherwise false is returned with the parent id already set.
		if (query.getTableResultset().getRowCount() > 0 ){
			combinedSql="";
			if (!combinedSql.equals(""))
				combinedSql="\n\t begin"+combinedSql+"\n\t end;";
			if (!combinedSql.equals(""))
				tu.executeQuery(combinedSql);
			// Post Object Rule for Insert after add new record   
			tu.applyObjectRule("Mytraining", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);	
			// Apply M2M Relation
			tu.applyMTMRelation("Mytraining", "Mytraining", getParentobjid() );    	
		    // Register Post Insert Event with maindata
	        EventListener.registerPostInsertEvent("Mytraining", maindata);
			return true;
		}
		else{
			return false;
		}
  }
}
