/*
 * Performs select, child select, delete and insert for Dealdoc records by generating SQL with
 * TemplateQuery. Each execution is bracketed by EventListener calls, and delete and insert also
 * run TemplateUtility object rules before and after. Instances are configured through setters
 * first. The parent id links the operations: selects and deletes read it, and a successful insert
 * replaces it with the new ObjId, while maindata keeps the latest result set or inserted data.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DealdocImpl {
    /**
     * These static members are shared by all instances; ACONST.GENERATE_LOG decides whether
     * queries are logged.
     */
    protected static Log logger = LogFactory.getLog(DealdocImpl.class);
    protected static ApplicationConstants ACONST                    = new ApplicationConstants();
    protected static TemplateUtility tu       = new TemplateUtility();

    /**
     * Latest select result, or the table data parsed during insert that is then handed to the
     * after-insert rule and event.
     */
    protected TemplateTable maindata    = new TemplateTable();
    
    protected String searchdata,object,parentobjid,filters,relationfilter;
    protected String data,username,groupuser,token,clientip,admingroup;
    /**
     * Page size, used only when page is positive.
     */
    protected int pagesize=30;
    /**
     * One-based; the default of zero fetches all matching rows without paging.
     */
    protected int page;
    /**
     * Source of the bulk insert; an empty value makes DogetPostInsert return false without
     * building SQL.
     */
    protected String mainxml;
    
    public String DealdocFilter  = "";
    
    public void setObject(String p){object = p;}
    public String getObject(){return object;}
    public void setFilters(String p){filters = p;}
    public String getFilters(){return filters;}
    public void setData(String p){data = p;}
    public String getData(){return data;}
    public void setRelationFilters(String p){relationfilter= p;}
    public String getRelationFilters(){return relationfilter;}
    public void setClientip(String p){clientip= p;}
    public String getClientip(){return clientip;}
    public void setPagesize(int p){pagesize = p;}
    public int getPagesize(){return pagesize;}
    public void setPage(int p){page = p;}
    public int getPage(){return page;}
    public void setToken(String p){token = p;}
    public String getToken(){return token;}
    public void setUsername(String p){username = p;}
    public String getUsername(){return username;}
    public void setMainxml(String p){mainxml = p;}
    public String getMainxml(){return mainxml;}
    public void setGroupuser(String p){groupuser = p;}
    public String getGroupuser(){return groupuser;}
    public void setSearchdata(String p){searchdata = p;}
    public String getSearchdata(){return searchdata;}
    public void setParentobjid(String p){parentobjid = p;}
    public String getParentobjid(){return parentobjid;}

    public DealdocImpl() { }
    
    /**
     * Selects Dealdoc rows by parent id or by search data, optionally through an object filter,
     * and pages the result when page is positive; unlike the Deal variant it takes no form flag.
     */
    public TemplateTable DogetPostSelect(String[] columns, String []types, String objfilter) {

        String thisgroup = "";
        TemplateQuery templatequery = new TemplateQuery();
        
		// BEFORE QUERY EVENT
		EventListener.registerPreQueryParent("Dealdoc", columns, types);

        templatequery.setUserName(getUsername());

        // A non-empty parent id fetches that record by ObjId; otherwise the search data is used.
        // A non-empty objfilter selects the object-filter variant of either path.
        if(tu.isEmptyValue(objfilter)){
	        if(!tu.isEmptyValue(getParentobjid()))
	            templatequery.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), columns, types);
	        else
	            templatequery.makeSQL(getObject(), templatequery.getArrayData(getSearchdata()), columns, types);
        }else{
	        if(!tu.isEmptyValue(getParentobjid()))
	            templatequery.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), columns, types, objfilter);
	        else
	            templatequery.makeObjectFilterSQL(getObject(), templatequery.getArrayData(getSearchdata()), columns, types, objfilter);
        }
        
        // The SQL is logged before start row and row count are set.
        if(ACONST.GENERATE_LOG)logger.info(templatequery.getQuery());
        
        int p = getPage();
        
        if(p > 0){
            // Example: page 2 with pagesize 30 yields offset 30 and 30 rows; page 1 yields offset
            // 0.
            p = (p - 1) * getPagesize();
            templatequery.setStartRow(p);
            templatequery.setNumRows(getPagesize());
        }
                
        // Runs the query and overwrites maindata with the result.
        maindata = templatequery.getTableResultset();
        
		// AFTER QUERY EVENT
		EventListener.registerPostQueryParent("Dealdoc", columns, types);
		
        return maindata;
    }
    
/**
 * Loads childobject rows whose field matches parentid under this object. The after-query event is
 * skipped when no rows are found, while the before event always fires.
 */
public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] columns, String[] types, String objfilter) {


	// MAKE CHILD RECORDS
        String parentobject = "";
        TemplateTable childdata = new TemplateTable();
        TemplateQuery templatequery = new TemplateQuery();
		// BEFORE QUERY EVENT
		EventListener.registerPreQueryChild("Dealdoc",childobject, parentid, field, columns, types);

                
        String sql = "";
        if(tu.isEmptyValue(objfilter))
        	sql = templatequery.makeChildSql(getObject(), childobject, field, parentid,columns, types );
        else sql = templatequery.makeChildObjectFilterSql(getObject(), childobject, field, parentid,columns, types, objfilter);

		// The builder's returned SQL is set on the query explicitly before execution.
		templatequery.setQuery(sql);
                
        childdata = templatequery.getTableResultset();
        
        if(ACONST.GENERATE_LOG)logger.info(templatequery.getQuery());
        
        if(childdata.getRowCount()>0){
			// AFTER QUERY EVENT
			EventListener.registerPostQueryChild("Dealdoc", childobject, parentid, field, columns, types);        
        }
            
        return childdata;
        
    }
    
    /**
     * Removes the Dealdoc record with the current parent id plus the given child tables. Returns
     * false without running rules, events or SQL when removeSql yields an empty string, and
     * returns true only when execution returns rows.
     */
    public boolean DogetPostDelete(String childtables[]) {
        
        TemplateQuery templatequery = new TemplateQuery();
        
        String sql = templatequery.removeSql("Dealdoc" , getParentobjid(),childtables);
                        
        if(!tu.isEmptyValue(sql)){
                                    
            // The before rule and event fire before the SQL runs, regardless of the outcome; the
            // after rule and event fire only when rows come back.
            tu.applyObjectRuleForDelete("Dealdoc", ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
			
			// BEFORE DELETE EVENT
			EventListener.registerPreDeleteEvent("Dealdoc" , getParentobjid());
            
			templatequery.setQuery(sql);

            if(ACONST.GENERATE_LOG)logger.info(templatequery.getQuery());

            if (templatequery.getTableResultset().getRowCount() > 0) {
   				tu.applyObjectRuleForDelete("Dealdoc", ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());                
				// AFTER DELETE EVENT
				EventListener.registerPostDeleteEvent("Dealdoc", getParentobjid());
                return true;
            }
        }
        return false;
    }

/**
 * Creates one Dealdoc from mainxml using the current username and group; returns true only when
 * executing the generated statement returns rows.
 */
public boolean DogetPostInsert(){
        
    String parentsql = null;
    String sql="";

	TemplateQuery templatequery = new TemplateQuery();
                
    if(!tu.isEmptyValue(getMainxml())){
 
        // When this yields null, no statement is executed and the method falls through to the log
        // branch and returns false.
        parentsql = templatequery.makeBulkSQL(true , getMainxml(), "", getUsername(), getGroupuser());
        
        maindata = templatequery.getTableData();
        
		// The before-insert rule and event see the parsed data before execution.
		tu.applyObjectRule("Dealdoc", ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);

		// BEFORE INSERT EVENT
		EventListener.registerPreInsertEvent("Dealdoc", maindata);
  
    }
		

            
    if(parentsql != null){

        if(ACONST.GENERATE_LOG)
	        logger.info("parent ObjId="+templatequery.getObjId());
        
        // Saves the generated ObjId as the parent id so the MTM relation and later calls on this
        // instance use the new record.
        setParentobjid(templatequery.getObjId());
        parentsql += "\t\t";

        // Appends end; to finish the generated statement.
        parentsql += " end;";
        
        templatequery.setQuery( parentsql );

        if(ACONST.GENERATE_LOG)logger.info(templatequery.getQuery());
        
        if( templatequery.getTableResultset().getRowCount() > 0 ) {
		
			// POST OPERATIONS
            
            if(!sql.equals(""))
	            sql = "\n\t begin" + sql + "\n\t end;";
            else sql = "";
            
            if(!sql.equals(""))tu.executeQuery(sql);
			
			

            // Runs only after a successful execution: the after rule first, then the MTM relation,
            // then the after-insert event.
            tu.applyObjectRule("Dealdoc", ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);

			// MTM RELATIONS
			tu.applyMTMRelation("Dealdoc", "Dealdoc", getParentobjid());

			// AFTER INSERT EVENT
			EventListener.registerPostInsertEvent("Dealdoc", maindata);
   


            return true;
                
        }
        
    }else if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
    
    return false;
}

}
