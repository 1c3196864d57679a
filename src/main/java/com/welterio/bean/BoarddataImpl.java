/*
 * Holds request state for "Boarddata" records as bean properties and performs select, child
 * select, delete and insert on that object with TemplateQuery. Every operation fires EventListener
 * hooks around its query, and the writes also run TemplateUtility object rules. The Do methods
 * read all their input from the fields, so object, username, search data, parent id, paging or
 * main XML must be set before calling them. The parent id links the operations: it narrows selects
 * to one record, picks the record to delete, and receives the id of a new insert. maindata is
 * replaced by each select and each insert.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BoarddataImpl {
	/**
	 * These statics are shared across instances; every log call below is guarded by
	 * ACONST.GENERATE_LOG.
	 */
	protected static Log logger = LogFactory.getLog(BoarddataImpl.class); 
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	 
    /**
     * Latest result: the rows of the last select, or the data parsed from XML by the last insert.
     */
    protected TemplateTable maindata = new TemplateTable();

    protected String  searchdata;
	protected String  object;	
    /**
     * When non-empty, this narrows selects to the row whose ObjId matches it and is the record
     * delete removes; a successful build in DogetPostInsert overwrites it with the new id.
     */
    protected String  parentobjid;
	protected String  filters;		
	protected String  relationfilter;
    protected String  data;
	protected String  username;
	protected String  groupuser;
	protected String  token;
	protected String  clientip;	
	protected String  admingroup;
	/**
	 * Defaults to 30 rows per page; page defaults to 0, and paging applies only when page is above
	 * 0.
	 */
	protected int pagesize = 30;
	protected int page;
    protected String mainxml;
    
    /**
     * DogetPostSelect takes a parameter of the same name, which hides this field within that
     * method.
     */
    public String BoarddataFilter = "";

	public void setObject(String value){
		this.object = value;
	}

	public String getObject(){
		return this.object;
	}

	public void setFilters(String value){
		this.filters = value;
	}

	public String getFilters(){
		return this.filters;
	}
	
	
	public void setData(String value){
		this.data = value;
	}

	public String getData(){
		return this.data;
	}	

   	public void setRelationFilters(String value){
		this.relationfilter = value;
	}

	public String getRelationFilters(){
		return this.relationfilter;
	}	
	
	public void setClientip(String value){
		this.clientip = value;
	}

	public String getClientip(){
		return this.clientip;
	}	

	public void setPagesize(int value){
		this.pagesize = value;
	}

	public int getPagesize(){
		return this.pagesize;
	}	

	public void setPage(int value){
		this.page = value;
	}
	
	public int getPage(){
		return this.page;
	}	
	
	public void setToken(String value){
		this.token = value;
	}

	public String getToken(){
		return this.token;
	}
	
	public void setUsername(String value){
		this.username = value;
	}

	public String getUsername(){
		return this.username;
	}			

	public void setMainxml(String value){
		this.mainxml = value;
	}

	public String getMainxml(){
		return this.mainxml;
	}
	
	public void setGroupuser(String value){
		this.groupuser = value;
	}

	public String getGroupuser(){
		return this.groupuser;
	}	

	public void setSearchdata(String value){
		this.searchdata = value;
	}

	public String getSearchdata(){
		return this.searchdata;
	}	

	public void setParentobjid(String value){
		this.parentobjid = value;
	}

	public String getParentobjid(){
		return this.parentobjid;
	}	
	
	/**************************************************************************************************
		Core Logic Functions Implementation
		
	***************************************************************************************************/
      
    public TemplateTable DogetPostSelect(String[] fields,String[] types,String BoarddataFilter)
    {
    	String logsql = "";
    	// A new query per call keeps SQL and paging from leaking between selects; the pre-query
    	// event fires before any SQL is built.
    	TemplateQuery select = new TemplateQuery();
    	EventListener.registerPreQueryParent("Boarddata",fields,types);
		select.setUserName(this.getUsername());
    	
    	// With no filter, a parent id gives a single-row select by ObjId and no id gives SQL from
    	// the search data; with a filter, both cases add it.
    	if (tu.isEmptyValue(BoarddataFilter))
    	{
    		if (!tu.isEmptyValue(this.getParentobjid())) 
	    		select.makeTableSelect(this.getObject(), "ObjId","=",this.getParentobjid(),fields,types );
    		else
    			select.makeSQL(this.getObject(), select.getArrayData(this.getSearchdata()),fields,types);    	    
   		}
    	else
    	{
    		if (!tu.isEmptyValue(this.getParentobjid())) 
	    		select.makeTableSelectObjectFilter(this.getObject(), "ObjId","=",this.getParentobjid(),fields,types,BoarddataFilter );
    		else
	    	    select.makeObjectFilterSQL(this.getObject(), select.getArrayData(this.getSearchdata()),fields,types,BoarddataFilter); 
	    }
	    if(ACONST.GENERATE_LOG){logger.info(select.getQuery());}
	    // Pages count from 1: page 2 with size 30 starts at row 30 and takes 30 rows; page 0 reads
	    // without paging.
	    if(this.getPage()>0)
	    {
		    select.setStartRow((this.getPage()-1)*this.getPagesize());
		    select.setNumRows(this.getPagesize());
	    }
	    // The rows are kept in maindata and also returned, and the post-query event fires only
	    // after they are read.
	    this.maindata = select.getTableResultset();   
		EventListener.registerPostQueryParent("Boarddata",fields,types);
    	return this.maindata;
    }
    
    /**
     * Fetches the rows of childobject tied to parentid through field, adding ObjectFilter when it
     * is non-empty; the pre-query event fires every time.
     */
    public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String[] fields,String[] types,String ObjectFilter)
    {
		String sqlfmt = "";
    	String filterfmt = "";
    	TemplateTable childdata = new TemplateTable();
    	TemplateQuery select = new TemplateQuery();
    	EventListener.registerPreQueryChild("Boarddata",childobject,parentid,field,fields,types);
    	
    	if(tu.isEmptyValue(ObjectFilter))
    		sqlfmt = select.makeChildSql(this.getObject(),childobject,field,parentid,fields,types);
    	else
    	    sqlfmt = select.makeChildObjectFilterSql(this.getObject(),childobject,field,parentid,fields,types,ObjectFilter);
    	    
    	// The SQL is set as the query text and run by getTableResultset; the log then shows what
    	// ran.
    	select.setQuery(sqlfmt);
	    childdata = select.getTableResultset();   
	    if(ACONST.GENERATE_LOG){logger.info(select.getQuery());}
	    // The post-query event fires only when at least one child row came back.
	    if(childdata.getRowCount()>0)
	    {
		   EventListener.registerPostQueryChild("Boarddata",childobject,parentid,field,fields,types);
		}
    	return childdata;
    }

    /*******************************************
        doGetPostDelete
    *******************************************/    
    
    public boolean DogetPostDelete(String[] childtables)
    {
    	// Deletes the record in parentobjid and the given child tables, returning true only if the
    	// run statement returns rows.
    	boolean deleted = false;
    	TemplateQuery remove = new TemplateQuery();
		String sqlfmt = remove.removeSql("Boarddata",this.getParentobjid(),childtables);
		    
		// An empty statement means no rules, no events and a false result.
		if (!tu.isEmptyValue(sqlfmt))
	    {
		    // object rules: stage 2 before the delete, stage 1 after it
		    tu.applyObjectRuleForDelete("Boarddata",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());
			EventListener.registerPreDeleteEvent("Boarddata",this.getParentobjid());
			remove.setQuery(sqlfmt);	
			if(ACONST.GENERATE_LOG){logger.info(remove.getQuery());} 	
			// The after-rules and the post-delete event need a non-empty result; otherwise only
			// the before steps have run.
			if (remove.getTableResultset().getRowCount()>0)
			{
				tu.applyObjectRuleForDelete("Boarddata",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());
				EventListener.registerPostDeleteEvent("Boarddata",this.getParentobjid());		
				deleted = true;
			}
	    }
	    return deleted;		
    }

    /*******************************************
        DoGetPostInsert
    *******************************************/    

    public boolean DogetPostInsert()
    {
    	// Inserts the record built from mainxml, passing username and group user to makeBulkSQL,
    	// and returns true only when the run statement yields rows.
    	String eventSql = "";
    	String sqlfmt = null; 
    	boolean doInsertSQL = false;
		TemplateQuery parent = new TemplateQuery();
		
		if (!tu.isEmptyValue(this.getMainxml()))
		{				
			sqlfmt = parent.makeBulkSQL(true,this.getMainxml(),"",this.getUsername(),this.getGroupuser());  		 	
			// Filled from the parsed XML before the rules and the pre-insert event, so both act on
			// the incoming values.
			maindata = parent.getTableData();		
	   		// object rules: stage 2 before the insert, stage 1 after it
	   		tu.applyObjectRule("Boarddata",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,this.maindata);
		   	EventListener.registerPreInsertEvent("Boarddata",this.maindata);
		}
		// An empty mainxml also leaves sqlfmt null and ends here with false, with no rules or
		// events run.
		if (sqlfmt==null)		
		{ 
			if(ACONST.GENERATE_LOG){logger.info(" WARNING: Parent record exists! Duplicate record");}
			return false;
    	}
	   	else 
    	{ 
    		if(ACONST.GENERATE_LOG){logger.info("parent ObjId="+parent.getObjId());}
    		// Stored before the statement runs so the after steps can use it; it remains set even
    		// when the run returns no rows.
    		this.setParentobjid(parent.getObjId());
    	}
    		
		parent.setQuery(sqlfmt+"\t\t end;");
		if(ACONST.GENERATE_LOG){logger.info(parent.getQuery());}
		
		// A result with rows counts as success; zero rows leaves doInsertSQL false and skips every
		// after step.
		if (parent.getTableResultset().getRowCount()>0)
			doInsertSQL=true;
		
    	if (doInsertSQL)
    	{
    		sqlfmt=eventSql.equals("")?"":"\n\t begin"+eventSql+"\n\t end;";
    		if (!sqlfmt.equals(""))
				tu.executeQuery(sqlfmt);
	    	// The order is after-rules, then the many-to-many step with this object on both sides
	    	// and the new id, then the post-insert event.
	    	tu.applyObjectRule("Boarddata",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,this.maindata);
	    	tu.applyMTMRelation("Boarddata","Boarddata",this.getParentobjid());
		   	EventListener.registerPostInsertEvent("Boarddata",this.maindata);
		}
		return doInsertSQL;
    }
}
