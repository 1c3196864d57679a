/*
 * Runs select, child select, delete and insert operations for Deal records. Each operation builds
 * SQL through TemplateQuery and wraps its execution in EventListener notifications, and insert and
 * delete also apply TemplateUtility object rules. Callers configure an instance through its
 * setters before calling: object and search data or parent id for selects, mainxml with username
 * and group for inserts, and parent id for deletes. The parent id is shared state: a successful
 * insert overwrites it with the new record's ObjId, so a later select or delete on the same
 * instance targets that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DealImpl {
    /**
     * Logger, constants and utility helper are static, so every instance shares them; the
     * GENERATE_LOG flag on the constants gates all query logging below.
     */
    protected static Log logger = LogFactory.getLog(DealImpl.class);
    protected static ApplicationConstants ACONST                    = new ApplicationConstants();
    protected static TemplateUtility tu       = new TemplateUtility();

    /**
     * Holds the result of the most recent DogetPostSelect or the table data parsed by
     * DogetPostInsert; the insert passes it to its after-insert rule and event.
     */
    protected TemplateTable maindata    = new TemplateTable();
    
    protected String searchdata,object,parentobjid,filters,relationfilter;
    protected String data,username,groupuser,token,clientip,admingroup;
    /**
     * Rows per page, applied only when page is above zero.
     */
    protected int pagesize=30;
    /**
     * One-based page number; zero, the int default, leaves the query unpaged.
     */
    protected int page;
    /**
     * Bulk input for DogetPostInsert; when it is empty, no insert SQL is built and the method
     * returns false.
     */
    protected String mainxml;
    
    public String DealFilter  = "";
    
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

    public DealImpl() { }
    
    /**
     * Returns the Deal rows matching either the configured parent id or the search data, limited
     * to one page when page is set. isform is passed on only when true, so false leaves the
     * TemplateQuery default in place.
     */
    public TemplateTable DogetPostSelect(String[] columns, String []types, String objfilter, boolean isform ) {

        String thisgroup = "";
        TemplateQuery templatequery = new TemplateQuery();
        
		// BEFORE QUERY EVENT
		EventListener.registerPreQueryParent("Deal", columns, types);

        templatequery.setUserName(getUsername());
        if(isform)
        	templatequery.setIsForm(isform);
        
        // A non-empty parent id selects that one record by ObjId; otherwise the search data drives
        // the query. A non-empty objfilter string switches both paths to the object-filter variants.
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
        
        // Logs the generated SQL before the paging settings are applied.
        if(ACONST.GENERATE_LOG)logger.info(templatequery.getQuery());
        
        int p = getPage();
        
        if(p > 0){
            // Turns the one-based page into a row offset: page 3 with pagesize 30 gives start row
            // 60 and fetches 30 rows, and page 1 starts at row 0.
            p = (p - 1) * getPagesize();
            templatequery.setStartRow(p);
            templatequery.setNumRows(getPagesize());
        }
                
        // Executes the query and stores the result in maindata, replacing anything an earlier
        // select or insert left there.
        maindata = templatequery.getTableResultset();
        
		// AFTER QUERY EVENT
		EventListener.registerPostQueryParent("Deal", columns, types);
		
        return maindata;
    }
    
/**
 * Fetches the rows of childobject linked to parentid through field, with getObject() as the parent
 * object. The before-query event always fires, but the after-query event fires only when at least
 * one row comes back.
 */
public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] columns, String[] types, String objfilter) {


	// MAKE CHILD RECORDS
        String parentobject = "";
        TemplateTable childdata = new TemplateTable();
        TemplateQuery templatequery = new TemplateQuery();
		// BEFORE QUERY EVENT
		EventListener.registerPreQueryChild("Deal",childobject, parentid, field, columns, types);

                
        String sql = "";
        if(tu.isEmptyValue(objfilter))
        	sql = templatequery.makeChildSql(getObject(), childobject, field, parentid,columns, types );
        else sql = templatequery.makeChildObjectFilterSql(getObject(), childobject, field, parentid,columns, types, objfilter);

		// The child SQL is set explicitly here, whereas the parent select executes the query its
		// builder already prepared.
		templatequery.setQuery(sql);
                
        childdata = templatequery.getTableResultset();
        
        if(ACONST.GENERATE_LOG)logger.info(templatequery.getQuery());
        
        if(childdata.getRowCount()>0){
			// AFTER QUERY EVENT
			EventListener.registerPostQueryChild("Deal", childobject, parentid, field, columns, types);        
        }
            
        return childdata;
        
    }
    
    /**
     * Deletes the record identified by the current parent id, along with the child tables passed
     * to removeSql. Returns true only when execution returns rows; if the generated SQL is empty,
     * it skips every rule, event and query and returns false.
     */
    public boolean DogetPostDelete(String childtables[]) {
        
        TemplateQuery templatequery = new TemplateQuery();
        
        String sql = templatequery.removeSql("Deal" , getParentobjid(),childtables);
                        
        if(!tu.isEmptyValue(sql)){
                                    
            // The before-delete rule and event run ahead of execution, so they still run when the
            // delete returns no rows; the after-rule and after-event run only on success.
            tu.applyObjectRuleForDelete("Deal", ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
			
			// BEFORE DELETE EVENT
			EventListener.registerPreDeleteEvent("Deal" , getParentobjid());
            
			templatequery.setQuery(sql);

            if(ACONST.GENERATE_LOG)logger.info(templatequery.getQuery());

            if (templatequery.getTableResultset().getRowCount() > 0) {
   				tu.applyObjectRuleForDelete("Deal", ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());                
				// AFTER DELETE EVENT
				EventListener.registerPostDeleteEvent("Deal", getParentobjid());
                return true;
            }
        }
        return false;
    }

/**
 * Inserts one Deal from mainxml and returns true only when the generated statement returns rows;
 * set mainxml, username and groupuser first.
 */
public boolean DogetPostInsert(){
        
    String parentsql = null;
    String sql="";

	TemplateQuery templatequery = new TemplateQuery();
                
    if(!tu.isEmptyValue(getMainxml())){
 
        // A null result leaves parentsql null, which skips the insert entirely and ends in the log
        // branch at the bottom.
        parentsql = templatequery.makeBulkSQL(true , getMainxml(), "", getUsername(), getGroupuser());
        
        maindata = templatequery.getTableData();
        
		// The before-insert rule and event receive the parsed table data before any SQL runs.
		tu.applyObjectRule("Deal", ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);

		// BEFORE INSERT EVENT
		EventListener.registerPreInsertEvent("Deal", maindata);
  
    }
		

            
    if(parentsql != null){

        if(ACONST.GENERATE_LOG)
	        logger.info("parent ObjId="+templatequery.getObjId());
        
        // Stores the new record's ObjId on this instance so the many-to-many step below, and any
        // later call that uses the parent id, refers to it.
        setParentobjid(templatequery.getObjId());
        parentsql += "\t\t";

        // Terminates the generated statement with end; before it is executed.
        parentsql += " end;";
        
        templatequery.setQuery( parentsql );

        if(ACONST.GENERATE_LOG)logger.info(templatequery.getQuery());
        
        if( templatequery.getTableResultset().getRowCount() > 0 ) {
		
			// POST OPERATIONS
            
            if(!sql.equals(""))
	            sql = "\n\t begin" + sql + "\n\t end;";
            else sql = "";
            
            if(!sql.equals(""))tu.executeQuery(sql);
			
			

            // The after-insert rule, the MTM relation and the after-insert event run, in that
            // order, only once execution has returned rows.
            tu.applyObjectRule("Deal", ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);

			// MTM RELATIONS
			tu.applyMTMRelation("Deal", "Deal", getParentobjid());

			// AFTER INSERT EVENT
			EventListener.registerPostInsertEvent("Deal", maindata);
   


            return true;
                
        }
        
    }else if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
    
    return false;
}

}
