/*
 * Keeps the request state for the "Bug" entity in setter-populated fields and runs select, child
 * select, delete and insert against it through TemplateQuery. Fields must be set before the
 * operations are called. Select uses object, parentobjid, searchdata, username, page and pagesize;
 * delete uses parentobjid; insert uses mainxml, username and groupuser, then writes the new id
 * back into parentobjid. Every operation wraps its query in EventListener pre and post calls, and
 * delete and insert add TemplateUtility object rules around them. maindata is shared between
 * select, which stores its rows there, and insert, which stores the parsed XML there.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BugImpl
{
    protected static Log                logger  = LogFactory.getLog(BugImpl.class);
    protected static ApplicationConstants ACONST = new ApplicationConstants();    
    /**
     * Shared static helper for empty-value checks, object rules and running additional SQL.
     */
    protected static TemplateUtility tu = new TemplateUtility();
    /**
     * Replaced on each select or insert; it carries the inserted data into the rules and events.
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
     * Used only when page is positive.
     */
    protected int pagesize = 30;
    /**
     * One-based page number; zero, the default, disables paging.
     */
    protected int page;
    protected String mainxml;
    public String BugFilter="";

    /**
     * Method to set Object Name
     *
     */
    public void setObject(String val)
    {
        this.object = val;
    }

    /**
     * Method to get Object Name
     *
     */
    public String getObject()
    {
        return object;
    }

    /**
     * Method to set Filters
     *
     */
    public void setFilters(String val)
    {
        this.filters = val;
    }

    /**
     * Methods to get Filters
     *
     */
    public String getFilters()
    {
        return filters;
    }

    /**
     * Methods to set Data
     *
     */
    public void setData(String val)
    {
        this.data = val;
    }

    /**
     * Methods to get Data
     *
     */
    public String getData()
    {
        return data;
    }

    /**
     * Methods to set relation filters
     */
    public void setRelationFilters(String val)
    {
        this.relationfilter = val;
    }

    /**
     * Methods to get relation filters
     */

    public String getRelationFilters()
    {
        return relationfilter;
    }

    public void setClientip(String val)
    {
        this.clientip = val;
    }

    public String getClientip()
    {
        return clientip;
    }

    public void setPagesize(int val)
    {
        this.pagesize = val;
    }

    public int getPagesize()
    {
        return pagesize;
    }

    public void setPage(int val)
    {
        this.page = val;
    }

    public int getPage()
    {
        return page;
    }

    public void setToken(String val)
    {
        this.token = val;
    }

    public String getToken()
    {
        return token;
    }

    public void setUsername(String val)
    {
        this.username = val;
    }

    public String getUsername()
    {
        return username;
    }
    
    public void setMainxml(String val)
    {
        this.mainxml = val;
    }

    public String getMainxml()
    {
        return mainxml;
    }

    public void setGroupuser(String val)
    {
        this.groupuser = val;
    }

    public String getGroupuser()
    {
        return groupuser;
    }
    public void setSearchdata(String val)
    {
            this.searchdata = val;
    }

    public String getSearchdata()
    {
            return searchdata;
    }
    
    public void setParentobjid(String val)
    {
            this.parentobjid = val;
    }

    public String getParentobjid()
    {
            return parentobjid;
    }

    /**
     * Chooses between four builders depending on whether objectfilter is empty and whether
     * parentobjid is set. A set parent id selects by ObjId equality; otherwise searchdata drives
     * the query. The result is both returned and kept in maindata.
     */
    public TemplateTable DogetPostSelect(String[] fields,String[] types,String objectfilter,boolean isForm)
    {
        String where="";
        
        TemplateQuery query = new TemplateQuery();
        EventListener.registerPreQueryParent("Bug",fields,types);
        query.setUserName(getUsername());        

        // Only true is passed on; false keeps whatever the query already has.
        if (isForm)
          query.setIsForm(isForm);        

        if (tu.isEmptyValue(objectfilter)){
          if (!tu.isEmptyValue(getParentobjid())){
            query.makeTableSelect(getObject(),"ObjId","=",getParentobjid(),fields,types); 
          }else{  
            query.makeSQL(getObject(), query.getArrayData(getSearchdata()), fields, types);
          }  
        }else{
          if (!tu.isEmptyValue(getParentobjid())){
            query.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(),fields,types,objectfilter); 
          }else{
            query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), fields, types,objectfilter);
          }  
        }  
        if(ApplicationConstants.GENERATE_LOG)
          logger.info(query.getQuery());
        
        // For example, page 2 with pagesize 30 starts at row 30 and fetches 30 rows; page 1 starts
        // at row 0.
        if(getPage()>0){
          query.setStartRow((getPage()-1)*getPagesize());
          query.setNumRows(getPagesize());  
        }            
        maindata = query.getTableResultset();
        EventListener.registerPostQueryParent("Bug",fields,types);

        return maindata;
    }

    /**
     * Runs the SQL built for childobject's rows linked to parentid through field, with getObject()
     * as the parent type. It does not change maindata.
     */
    public TemplateTable DogetPostSelectChild(String childobject,  String field, String parentid, String[] fields,String[] types, String objectfilter)
    {
        String query="";
        TemplateTable childdata=new TemplateTable(); 
        TemplateQuery templatequery=new TemplateQuery();
        EventListener.registerPreQueryChild("Bug",childobject,parentid,field,fields,types);

        if (tu.isEmptyValue(objectfilter)){
          query=templatequery.makeChildSql(getObject(),childobject,field,parentid,fields,types);
        }else{
          query=templatequery.makeChildObjectFilterSql(getObject(),childobject,field,parentid,fields,types,objectfilter); 
        }  
        templatequery.setQuery(query); 
        childdata=templatequery.getTableResultset();  
         if(ApplicationConstants.GENERATE_LOG)
          logger.info(templatequery.getQuery());
        // The post-child event is skipped when the query returns no rows, even though the
        // pre-child event has fired.
        if(childdata.getRowCount()>0)
          EventListener.registerPostQueryChild("Bug",childobject,parentid,field,fields,types);
        return childdata;
    }

    /**
     * Removes the record in parentobjid along with the given childtables. It returns false for
     * empty SQL or an empty result.
     */
    public boolean DogetPostDelete(String[] childtables)
    {
        TemplateQuery query= new TemplateQuery();
        String sql=query.removeSql("Bug",getParentobjid(),childtables);

        // If removeSql yields nothing, no before rule, event or query runs.
        if (!tu.isEmptyValue(sql)){

          tu.applyObjectRuleForDelete("Bug",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());

          EventListener.registerPreDeleteEvent("Bug",getParentobjid());
          query.setQuery(sql);
          if(ApplicationConstants.GENERATE_LOG)
           logger.info(query.getQuery());
          if(query.getTableResultset().getRowCount()>0){
            tu.applyObjectRuleForDelete("Bug",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());

            EventListener.registerPostDeleteEvent("Bug",getParentobjid());
            return true;
          }
          else
            return false;
        }
        return false;
    }

    /**
     * Inserts the record described by mainxml. It returns true only after the insert returns rows
     * and the follow-up rules, relations and events have run.
     */
    public boolean DogetPostInsert()
    {
        String parentquery=null;
        String query="";
        TemplateQuery tq= new TemplateQuery();
        String childsql ="";
        if (!tu.isEmptyValue(getMainxml())){
          parentquery = tq.makeBulkSQL(true, getMainxml(),"",getUsername(),getGroupuser());
          maindata=tq.getTableData();

          tu.applyObjectRule("Bug",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);

          EventListener.registerPreInsertEvent("Bug",maindata);
        }        
        // Reached with null both when mainxml is empty and when makeBulkSQL returns null. Only in
        // the second case have the before-insert rule and the pre-insert event already run.
        if(parentquery==null)
        {
          if(ApplicationConstants.GENERATE_LOG)
            logger.info(" WARNING: Parent record exists! Duplicate record");
          
          return false;
        }
        if(ApplicationConstants.GENERATE_LOG)
          logger.info("parent ObjId="+tq.getObjId());
        // parentobjid is overwritten here, before the insert result is known.
        setParentobjid(tq.getObjId());
        
        // The builder's text is closed with "end;" before it is run.
        query=parentquery +"\t\t end;";
        tq.setQuery(query);
        if(ApplicationConstants.GENERATE_LOG)
          logger.info(tq.getQuery());

        if(tq.getTableResultset().getRowCount()>0){
          query=childsql.equals("")?"":"\n\t begin"+childsql+"\n\t end;";

          if (!query.equals("")){
            tu.executeQuery(query);
          }           

          // The after-insert rule, the many-to-many relation step and the post-insert event depend
          // on a non-empty insert result.
          tu.applyObjectRule("Bug",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
          tu.applyMTMRelation("Bug","Bug",getParentobjid()); 
          EventListener.registerPostInsertEvent("Bug",maindata);
          return true;
        }
        else
        return false;
    }

}
