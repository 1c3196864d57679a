/*
 * Provides the Varlaunch object's data access: a filtered or paged select, a child lookup, a
 * delete by parentobjid and an XML-driven insert, each built and run through TemplateQuery. Fields
 * set through the setters drive the SQL, so callers must fill object, searchdata, parentobjid,
 * page, username, groupuser or mainxml before calling. Every operation brackets its work with
 * EventListener pre and post calls. Delete and insert also apply object rules before and after,
 * using ACONST action and timing constants. Select and insert both overwrite the shared maindata
 * table, and insert leaves the new ObjId in parentobjid.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VarlaunchImpl {
    protected static Log logger = LogFactory.getLog(VarlaunchImpl.class);
    protected static ApplicationConstants ACONST =  new ApplicationConstants();
    protected static TemplateUtility tu = new TemplateUtility();
    /**
     * Last table produced by DogetPostSelect or parsed by DogetPostInsert. A later call replaces
     * it.
     */
    protected TemplateTable maindata = new  TemplateTable();

    protected String searchdata;
    protected String object;
    /**
     * When non-empty, selects restrict ObjId to this value and delete targets it. DogetPostInsert
     * overwrites it with the generated ObjId.
     */
    protected String parentobjid;
    protected String filters;
    protected String relationfilter;
    
    protected String data;
    protected String  username;
    protected String groupuser;
    
    protected String  token;
    protected String clientip;
    protected String admingroup;   
    
    /**
     * Page size used only when page is positive; it defaults to 30.
     */
    protected int   pagesize = 30;
    /**
     * When 0 or negative, no start row or row limit is set on the query.
     */
    protected int   page;
    /**
     * Source XML for DogetPostInsert. Without it, no insert statement exists and the method
     * returns false.
     */
    protected String mainxml;

    public String VarlaunchFilter = "";   
    
    // Field variables setters and getters
    public void setObject(String object)
    {
    this.object = object;
    }

    public String getObject()
    {
    return object;
    }

    public void setFilters(String filters)
    {
    this.filters = filters;
    }

    public String getFilters()
    {
    return filters;
    }

    public void setData(String data)
    {
    this.data = data;
    }

    public String getData()
    {
    return data;
    }

    public void setRelationFilters(String relationfilter)
    {
    this.relationfilter = relationfilter;
    }

    public String getRelationFilters()
    {
    return relationfilter;
    }

    public void setClientip(String clientip)
    {
    this.clientip = clientip;
    }

    public String getClientip()
    {
    return clientip;
    }

    public void setPagesize(int pagesize)
    {
    this.pagesize = pagesize;
    }

    public int getPagesize()
    {
    return pagesize;
    }

    public void setPage(int page)
    {
    this.page = page;
    }

    public int getPage()
    {
    return page;
    }

    public void setToken(String token)
    {
    this.token = token;
    }

    public String getToken()
    {
    return token;
    }
    
    public void setUsername(String username)
    {
    this.username = username;
    }

    public String getUsername()
    {
    return username;
    }

    public void setMainxml(String mainxml)
    {
    this.mainxml = mainxml;
    }

    public String getMainxml()
    {
    return mainxml;
    }
    
    public void setGroupuser(String groupuser)
    {
    this.groupuser = groupuser;
    }

    public String getGroupuser()
    {
    return groupuser;
    }

    public void setSearchdata(String searchdata)
    {
    this.searchdata = searchdata;
    }

    public String getSearchdata()
    {
    return searchdata;
    }

    public void setParentobjid(String parentobjid)
    {
    this.parentobjid = parentobjid;
    }

    public String getParentobjid()
    {
    return parentobjid;
    }

	/***
	 * Get lookup values
	 * 
	 * @return
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types, 
			String objfilter,boolean isform) 
	{
		String result = "";
		TemplateQuery query = new TemplateQuery();
		// Pre-query event first, then SQL building and execution, then the post-query event.
		EventListener.registerPreQueryParent("Varlaunch", fields, types);
		query.setUserName(this.getUsername()); //setting username
		// A false isform is never passed on, so the query default stays in effect.
		if(isform){
			query.setIsForm(isform); 
		}
		// objfilter and parentobjid select the builder. Neither set gives the searchdata search.
		// parentobjid alone gives ObjId = parentobjid. objfilter alone gives the search with the
		// filter. Both set give the ObjId select with the filter. The objfilter parameter is used,
		// not the filters field.
		if(tu.isEmptyValue(objfilter) && tu.isEmptyValue(this.getParentobjid()))
			query.makeSQL(this.getObject(), query.getArrayData(this.getSearchdata()),fields,types);
		else if(tu.isEmptyValue(objfilter) && !tu.isEmptyValue(this.getParentobjid()))
			query.makeTableSelect(this.getObject(),"ObjId","=",this.getParentobjid(),fields,types);
		else if(!tu.isEmptyValue(objfilter) && tu.isEmptyValue(this.getParentobjid())){
			query.makeObjectFilterSQL(this.getObject(), query.getArrayData(this.getSearchdata()),fields,types,objfilter);
		}
		else if(!tu.isEmptyValue(objfilter) && !tu.isEmptyValue(this.getParentobjid()))
			query.makeTableSelectObjectFilter(this.getObject(),"ObjId","=",this.getParentobjid(),fields,types,objfilter);
		
		if(ACONST.GENERATE_LOG)
			logger.info(query.getQuery());
		// Paging example: page 2 with pagesize 30 sets start row (2 - 1) * 30 = 30 and a limit of
		// 30 rows.
		if(this.getPage() > 0)  
			{
			 query.setStartRow((this.getPage() - 1) * this.getPagesize());
			 query.setNumRows(this.getPagesize());
			}
		// The result is stored in maindata and also returned.
		maindata = query.getTableResultset();
		EventListener.registerPostQueryParent("Varlaunch", fields, types);
		return maindata;
	}

	/***
	 * Get lookup records on multivalue predicate
	 * @return
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid,
		String[] fields, String[] types,String objfilter)
	{
		String sql = "";
		// Uses its own table, so a child lookup never changes maindata.
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query = new TemplateQuery();
		
		EventListener.registerPreQueryChild("Varlaunch", childobject, parentid, field,fields,types);
		
		// With no objfilter, the unfiltered child SQL is built; otherwise the filter is included.
		if(tu.isEmptyValue(objfilter))
			sql = query.makeChildSql(this.getObject(),childobject, field,parentid, fields,types);
		else
			sql = query.makeChildObjectFilterSql(this.getObject(),childobject, field,parentid, fields,types,objfilter);
					
		query.setQuery(sql);
		childdata = query.getTableResultset();
		if(ACONST.GENERATE_LOG)
			logger.info(query.getQuery());
		   
		// Without rows, the post-query child event is skipped and the empty table is returned.
		if(childdata.getRowCount() > 0){
			EventListener.registerPostQueryChild("Varlaunch", childobject, parentid, field, fields, types);
		}
		return childdata;
	}

	/**
	 * Delete Object
	 * @return
	 */
	public boolean DogetPostDelete(String[] childtables) 
	{
		TemplateQuery query = new TemplateQuery();
		// An empty statement means nothing is deleted and no rules or events run.
		String deletesql = query.removeSql("Varlaunch", this.getParentobjid(),childtables);
		
        if(!tu.isEmptyValue(deletesql)){
	        //Set Object Behavior Rule
			tu.applyObjectRuleForDelete("Varlaunch",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());
			EventListener.registerPreDeleteEvent("Varlaunch", this.getParentobjid());
			query.setQuery(deletesql);
			if(ACONST.GENERATE_LOG)
				logger.info(query.getQuery());   
			// Any returned row counts as success; otherwise false is returned after the pre-delete
			// steps.
			if(query.getTableResultset().getRowCount() > 0){
				tu.applyObjectRuleForDelete("Varlaunch",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());
				EventListener.registerPostDeleteEvent("Varlaunch", this.getParentobjid());
				return true;
			}
        }
		return false;
	}
	/***
	 * Save parent xml data
	 * @return boolean
	 */
	public boolean DogetPostInsert()
	{
		String query = null;
		String finalquery  = "";
		
		TemplateQuery pquery = new TemplateQuery();
		// An empty mainxml leaves query null, so the insert ends in the duplicate branch below
		// with no rules or events run.
		if(!tu.isEmptyValue(this.getMainxml())) {
            query = pquery.makeBulkSQL(true, this.getMainxml(), "", this.getUsername(), this.getGroupuser());
            maindata = pquery.getTableData();
            //Set Object Behavior Rule
            tu.applyObjectRule("Varlaunch",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
			EventListener.registerPreInsertEvent("Varlaunch", maindata);
        }
        // makeBulkSQL returning null is treated as a duplicate parent record, and the insert stops
        // with false.
        if(query == null) {
            if(ACONST.GENERATE_LOG)
                logger.info(" WARNING: Parent record exists! Duplicate record");
            return false;
        }
        if(ACONST.GENERATE_LOG)
            logger.info("parent ObjId=" + pquery.getObjId());
        
        // Stored before the statement runs, so applyMTMRelation below and later calls on this
        // instance use the new ObjId.
        this.setParentobjid(pquery.getObjId());
        // Adds the closing terminator before the statement is set and executed.
        query = query + "\t\t end;";
        pquery.setQuery(query);
        if(ACONST.GENERATE_LOG)
            logger.info(pquery.getQuery());
        // Success requires at least one returned row. The after rule, the many-to-many step and
        // the post-insert event run only in that case.
        if(pquery.getTableResultset().getRowCount() > 0){
            // finalquery runs in its own begin/end block and only when it is non-empty.
            if(finalquery.equals("")) {
                finalquery  = ""; }
            else {
                finalquery = "\n\t begin" + finalquery + "\n\t end;"; }
            if(!finalquery.equals("")) {
                tu.executeQuery(finalquery); }
            //Set Object Behavior Rule
            tu.applyObjectRule("Varlaunch",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
            tu.applyMTMRelation("Varlaunch", "Varlaunch", this.getParentobjid());
			EventListener.registerPostInsertEvent("Varlaunch", maindata);
            return true;
		}
		return false;
	}
}
