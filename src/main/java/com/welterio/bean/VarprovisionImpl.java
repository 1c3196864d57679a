/*
 * Runs select, child-select, delete and insert for "Varprovision" records through TemplateQuery,
 * using request state that callers put in the setters first. DogetPostSelect reads object,
 * parentobjid, searchdata, page and pagesize; DogetPostInsert reads mainxml, username and
 * groupuser; DogetPostDelete reads parentobjid. A successful insert stores the new ObjId in
 * parentobjid, so a later select or delete on the same instance targets that record. Each
 * operation is bracketed by EventListener pre and post calls, and delete and insert also apply
 * object rules before and after. maindata holds the last parent result, shared by select and
 * insert.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VarprovisionImpl {
    /**
     * Shared by all instances; every log call below is gated on ApplicationConstants.GENERATE_LOG.
     */
    protected static Log logger =  LogFactory.getLog(VarprovisionImpl.class);
    protected static ApplicationConstants ACONST =  new ApplicationConstants();
    protected static TemplateUtility tu = new TemplateUtility();
    /**
     * Last parent table read by DogetPostSelect, or the parsed form data from DogetPostInsert,
     * which is passed to the insert rules and events.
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
     * Rows per page; only used when page is above zero.
     */
    protected int pagesize=30;
    /**
     * Defaults to 0, which leaves paging off and returns every matching row.
     */
    protected int page; 
    protected String mainxml;
    public String VarprovisionFilter="";

    public VarprovisionImpl() { 
    }
  
    public void setObject(String oVal){
        object = oVal;
    }

    public String getObject(){
        return object;
    }

    public void setFilters(String oVal){
        filters = oVal;
    }

    public String getFilters(){
        return filters;
    }

    public void setData(String oVal){
        data = oVal;
    }

    public String getData(){
        return data;
    }

    public void setRelationFilters(String oVal){
        relationfilter = oVal;
    }

    public String getRelationFilters(){
        return relationfilter;
    }

    public void setClientip(String clientip) {
		this.clientip = clientip;
	}

	public String getClientip() {
		return clientip;
	}

	public void setPagesize(int oVal){
        pagesize = oVal;
    }

    public int getPagesize(){
        return pagesize;
    }

    public void setPage(int oVal){
        page = oVal;
    }

    public int getPage(){
        return page;
    }

    public void setToken(String oVal){
        token = oVal;
    }

    public String getToken(){
        return token;
    }

    public void setUsername(String oVal){
        username = oVal;
    }

    public String getUsername(){
        return username;
    }

	public void setMainxml(String oVal){
        mainxml = oVal;
    }

    public String getMainxml(){
        return mainxml;
    }

    public void setGroupuser(String oVal){
        groupuser = oVal;
    }

    public String getGroupuser(){
        return groupuser;
    }
    
    public void setSearchdata(String oVal){
        searchdata = oVal;
    }

    public String getSearchdata(){
        return searchdata;
    }

    public void setParentobjid(String oVal){
        parentobjid = oVal;
    }

    public String getParentobjid(){
        return parentobjid;
    }
    
    /**
     * Builds one of four selects: by parentobjid against the ObjId column when one is set,
     * otherwise from the parsed searchdata, each with an objfilter variant when objfilter is not
     * empty. Paging applies only when page > 0, starting at row (page - 1) * pagesize; page 3 with
     * pagesize 30 starts at row 60 and fetches 30 rows. The post-query event fires only after the
     * result is read, and the result also replaces maindata.
     */
    public TemplateTable DogetPostSelect(String[] Columns, String[] types, String objfilter, boolean is_form){
        String strsql="";
        TemplateQuery query = new TemplateQuery ();
        EventListener.registerPreQueryParent("Varprovision",Columns,types);
        query.setUserName(getUsername());

        // The form flag is only ever switched on here, never passed as false.
        if(is_form)
            query.setIsForm(is_form);
       
        if (TemplateUtility.isEmptyValue(objfilter)){
            if (!TemplateUtility.isEmptyValue (getParentobjid())) {
                query.makeTableSelect(getObject(),"ObjId","=",getParentobjid(),Columns, types);
            }
            else{
                query.makeSQL(getObject(),query.getArrayData(getSearchdata()),Columns, types);
            }
        }
        else{
            if (!TemplateUtility.isEmptyValue (getParentobjid())) {
                query.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(),Columns, types,objfilter);
            }
            else{
                query.makeObjectFilterSQL(getObject(),query.getArrayData(getSearchdata()),Columns, types,objfilter);
            }
        }

        if(ApplicationConstants.GENERATE_LOG){
            logger.info(query.getQuery());
        }

        // Must run before getTableResultset, which runs the query with these row limits.
        if(getPage() > 0){
            query.setStartRow((getPage() - 1) * getPagesize());
            query.setNumRows(getPagesize());
        }
         
        maindata = query.getTableResultset();
        EventListener.registerPostQueryParent("Varprovision",Columns,types);
        return maindata;
    }
    
    /**
     * Reads rows of childobject linked to parentid through field, with getObject() as the parent.
     * The post-query event fires only when at least one row comes back, so an empty result skips
     * it.
     */
    public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] Columns,String[] types, String objfilter){
        String strsql="";
        TemplateTable childdata = new TemplateTable();
        TemplateQuery query = new TemplateQuery ();
        EventListener.registerPreQueryChild("Varprovision", childobject, parentid, field, Columns,types);

        if (TemplateUtility.isEmptyValue(objfilter)){
              strsql= query.makeChildSql(getObject(), childobject,  field,  parentid,  Columns,  types);
        }
        else{
              strsql= query.makeChildObjectFilterSql(getObject(), childobject,  field,  parentid,  Columns,  types,  objfilter);
        }
        // The child SQL is set explicitly before execution.
        query.setQuery(strsql); 
        childdata = query.getTableResultset();
          
        if(ApplicationConstants.GENERATE_LOG){
            logger.info(query.getQuery());
        }
        
        if(childdata.getRowCount() > 0){
            EventListener.registerPostQueryChild("Varprovision",childobject, parentid, field, Columns,types);
        }
        return childdata;
    }
    
    /**
     * Deletes the record whose id is in parentobjid, together with the given child tables. An
     * empty SQL from removeSql returns false before any rule or event runs. Before-rules and the
     * pre-delete event run ahead of execution; after-rules and the post-delete event run, and true
     * is returned, only when the result has at least one row.
     */
    public boolean DogetPostDelete(String[] childtables){
        boolean deleted=false;
        TemplateQuery query = new TemplateQuery ();
        String strsql= query.removeSql("Varprovision", getParentobjid(), childtables);
        if (TemplateUtility.isEmptyValue(strsql)) return false;
        
        tu.applyObjectRuleForDelete("Varprovision",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
        EventListener.registerPreDeleteEvent("Varprovision",getParentobjid());
        
        query.setQuery(strsql);
       
        if(ApplicationConstants.GENERATE_LOG){
            logger.info(query.getQuery());
        }

        if (query.getTableResultset().getRowCount() > 0) {
            tu.applyObjectRuleForDelete("Varprovision",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
            EventListener.registerPostDeleteEvent("Varprovision",getParentobjid());
            deleted=true;
        }
        return deleted;
    }
    
    /**
     * Inserts the parent record described by mainxml. If mainxml is empty, or makeBulkSQL returns
     * null, it logs a duplicate warning and returns false. In the second case the before-rule and
     * pre-insert event have already run.
     */
    public boolean DogetPostInsert(){
        String extsqlstatement="";
        String strsql = null;
        boolean insert_status = true;
        TemplateQuery query = new TemplateQuery ();
        
        if (!TemplateUtility.isEmptyValue(getMainxml())){ // Make an sql of parent form
            strsql = query.makeBulkSQL(true, getMainxml(),  "", getUsername(), getGroupuser());  
            maindata = query.getTableData();
            tu.applyObjectRule("Varprovision",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
            EventListener.registerPreInsertEvent("Varprovision",maindata);
        }
        
        if(strsql==null){
            if(ApplicationConstants.GENERATE_LOG){
                logger.info(" WARNING: Parent record exists! Duplicate record");
            }
            return false;
        }

        if(ApplicationConstants.GENERATE_LOG){
            logger.info("parent ObjId="+query.getObjId());
        }
        
        // Stores the new id so the many-to-many step below, and later calls on this instance, use
        // it.
        setParentobjid(query.getObjId());
        // Appends a closing "end;" to the bulk SQL before it runs.
        query.setQuery(strsql + "\t\t end;");
        
        if(ApplicationConstants.GENERATE_LOG){
            logger.info(query.getQuery());
        }

        // After-rules, the many-to-many relation step and the post-insert event run only when
        // execution yields rows; otherwise false is returned.
        if (query.getTableResultset().getRowCount() > 0) {
            if(!extsqlstatement.equals("")) extsqlstatement =  "\n\t begin" + extsqlstatement + "\n\t end;";
            if(! extsqlstatement.equals("")) tu.executeQuery(extsqlstatement);
            tu.applyObjectRule("Varprovision",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
            tu.applyMTMRelation("Varprovision","Varprovision", getParentobjid());
            EventListener.registerPostInsertEvent("Varprovision",maindata);
            insert_status = true;
        }
        else
            insert_status = false;
        return insert_status;
    }
}
