/*
 * Backs the Testrunresult object with select, child-select, delete and insert operations. Each
 * operation builds SQL through TemplateQuery and wraps it in EventListener pre and post
 * notifications and TemplateUtility object rules. Callers first fill the bean's properties through
 * the setters, and the Do methods read them back through the getters. The parent id is the pivot:
 * it switches selects from search mode to a single-record fetch, names the record a delete
 * removes, and is overwritten with the new record's id during an insert. The latest parent result
 * is kept in maindata.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestrunresultImpl{

        /**
         * Logger, constants and utility are static, so all instances of this class share the same
         * objects.
         */
        protected static  Log logger = LogFactory.getLog(TestrunresultImpl.class);
        protected static ApplicationConstants ACONST= new ApplicationConstants();
        protected static TemplateUtility tu = new TemplateUtility();
        /**
         * Holds the latest parent rows: a select replaces it with the rows read, and an insert
         * replaces it with the table data parsed from the main XML before any rule sees it.
         */
        protected TemplateTable maindata  = new TemplateTable();
        protected String searchdata;
        protected String object;   // object name
        protected String parentobjid;   // parent object id
        protected String filters;   // search text
        protected String relationfilter;   // relation filter
        protected String data;      // update xml
        protected String username;  // login screen name
        protected String groupuser;  // groupuser belongs
        protected String token;  //  token for current logged in user.
        protected String clientip;  // client systems IP address
        /**
         * Rows per page, used only when page is above zero; with page 3 and the default 30 the
         * query starts at row 60 and returns 30 rows.
         */
        protected int pagesize  = 30;   // report page size
        /**
         * Stays 0 unless set, and any value of 0 or below leaves the query unpaged.
         */
        protected int page;   // report page
        protected String mainxml;   // post update data of main form.
        
        public String TestrunresultFilter="";
        public void setObject(String object){
                this.object=object;
        }
        
        public  String getObject(){
                return object;
        }
        
        public void setFilters(String filters){
                this.filters=filters;
        }
        
        public  String getFilters(){
                return filters;
        }
        
        public void setData(String data){
                this.data=data;
        }
        
        public  String getData(){
                return data;
        }
        
        public void setRelationFilters(String relationfilter){
                this.relationfilter=relationfilter;
        }
        
        public  String getRelationFilters(){
                return relationfilter;
        }
        
        public void setClientip(String clientip){
                this.clientip=clientip;
        }
        
        public  String getClientip(){
                return clientip;
        }
        
        public void setPagesize(int pagesize){
                this.pagesize=pagesize;
        }
        
        public  int getPagesize(){
                return pagesize;
        }
        
        public void setPage(int page){
                this.page=page;
        }
        
        public  int getPage(){
                return page;
        }
        
        public void setToken(String token){
                this.token=token;
        }
        
        public  String getToken(){
                return token;
        }
        
        public void setUsername(String username){
                this.username=username;
        }
        
        public  String getUsername(){
                return username;
        }
        public void setMainxml(String mainxml){
                this.mainxml=mainxml;
        }
        
        public  String getMainxml(){
                return mainxml;
        }
        
        public void setGroupuser(String groupuser){
                this.groupuser=groupuser;
        }
        
        public  String getGroupuser(){
                return groupuser;
        }
        public void setSearchdata(String searchdata){
                this.searchdata=searchdata;
        }
        
        public  String getSearchdata(){
                return searchdata;
        }
    public void setParentobjid(String parentobjid){
                this.parentobjid=parentobjid;
        }
        public  String getParentobjid(){
                return parentobjid;
        }
   /**
    * Runs the parent query, stores the rows in maindata and returns them. An empty objfilter picks
    * the plain builders and a non-empty one the object-filter builders. Within each, a non-empty
    * parent id fetches the record whose ObjId equals it, and otherwise the search data split by
    * getArrayData supplies the criteria. The pre-query event fires before any SQL is built and the
    * post-query event after the rows are read.
    */
   public TemplateTable DogetPostSelect(String[] headers,String[] types,String objfilter){
                String TestRunID="";              
                TemplateQuery templateQuery = new TemplateQuery();
                EventListener.registerPreQueryParent("Testrunresult",headers,types);
            templateQuery.setUserName(getUsername());
                if(tu.isEmptyValue(objfilter)){
            if(!tu.isEmptyValue(getParentobjid())){
                 templateQuery.makeTableSelect(getObject(),"ObjId","=",getParentobjid(),headers,types);
            }else{
            templateQuery.makeSQL(getObject(), templateQuery.getArrayData(getSearchdata()),headers,types);
            }
                }else{
            if(!tu.isEmptyValue(getParentobjid())){   
                templateQuery.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(),headers,types,objfilter);
            }else{
            templateQuery.makeObjectFilterSQL(getObject(), templateQuery.getArrayData(getSearchdata()),headers,types,objfilter);
            }
            
                }
                // Logged only when GENERATE_LOG is on, and before the paging values are applied.
                if(ACONST.GENERATE_LOG){
                logger.info(templateQuery.getQuery());
                }
                // Pages count from 1: page 1 starts at row 0 and page 2 at row pagesize.
                if(getPage()>0){
                    templateQuery.setStartRow((getPage()-1)*getPagesize());
                    templateQuery.setNumRows(getPagesize());
                }
                // Execution comes after the paging values are set, so they are in place when the
                // result set is read.
                maindata=templateQuery.getTableResultset();
                EventListener.registerPostQueryParent("Testrunresult",headers,types);
                return maindata;
        }
/**
 * Reads the rows of childobject linked to parentid through field, taking the object-filter builder
 * when objfilter is non-empty. It uses the parentid argument rather than the bean's parent id,
 * applies no paging and leaves maindata untouched. The pre-query event always fires, but the
 * post-query event fires only when at least one row comes back.
 */
public TemplateTable DogetPostSelectChild(String childobject,String field, String parentid, String[] columns, String[] types,String objfilter) {
        String TestRunID="";
        TemplateTable child = new TemplateTable();
        TemplateQuery templateQuery = new TemplateQuery();
        String sql="";
        EventListener.registerPreQueryChild("Testrunresult",childobject,parentid, field, columns, types);
        if(tu.isEmptyValue(objfilter)){
        sql = templateQuery.makeChildSql(getObject(),childobject,field,parentid,columns, types);
                }else{
                sql = templateQuery.makeChildObjectFilterSql(getObject(),childobject,field,parentid,columns, types,objfilter);
        }         
         templateQuery.setQuery(sql);
         child = templateQuery.getTableResultset();  
         if(ACONST.GENERATE_LOG){
         logger.info(templateQuery.getQuery());
         }
         if (child.getRowCount() > 0) {
                 EventListener.registerPostQueryChild("Testrunresult",childobject,parentid, field, columns, types);
        } 
        return child;
   }
    
     /**
      * Deletes the record named by the bean's parent id, handing tables to removeSql, and returns
      * true only when the result reports at least one row. If removeSql yields empty SQL, nothing
      * runs, no rule or event fires, and the result is false. Otherwise the before rule and the
      * pre-delete event run ahead of the statement, and the after rule and the post-delete event
      * run only on success. A delete that reports no rows still has its before hooks applied.
      */
     public boolean DogetPostDelete(String[] tables){
                TemplateQuery templateQuery = new TemplateQuery();
        boolean isRemoved=false;

        String sql = templateQuery.removeSql("Testrunresult",getParentobjid(),tables);
        if(!tu.isEmptyValue(sql)){
                //Universal rule changes start here
        tu.applyObjectRuleForDelete("Testrunresult",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
        //Universal rule changes end here
                EventListener.registerPreDeleteEvent("Testrunresult",getParentobjid());
                templateQuery.setQuery(sql);
                if(ACONST.GENERATE_LOG){
                logger.info(templateQuery.getQuery());
                }
                if(templateQuery.getTableResultset().getRowCount()>0){
                //Universal rule changes start here
                tu.applyObjectRuleForDelete("Testrunresult",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
                //Universal rule changes end here
                        EventListener.registerPostDeleteEvent("Testrunresult",getParentobjid());
                        isRemoved=true;
                }
        }
    return isRemoved;
    }

        /**
         * Inserts one record from the main XML and returns true when the statement reports rows.
         * The parsed table data goes into maindata before the before-rule and the pre-insert
         * event, so both see the values being inserted. With empty main XML, no SQL is built and
         * false is returned without running anything.
         */
        public boolean DogetPostInsert(){
                
            String sqlparent=null;
            String childsql="";
                TemplateQuery templateQuery = new TemplateQuery();
                //Universal rule changes start here
            if(!tu.isEmptyValue(getMainxml())){
                    sqlparent=templateQuery.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
                    maindata = templateQuery.getTableData();
                    tu.applyObjectRule("Testrunresult",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
                    EventListener.registerPreInsertEvent("Testrunresult",maindata);
                    }
                    // A null SQL, which includes the empty-XML case, ends the insert with false;
                    // the log reports it as a duplicate parent record.
                    if(sqlparent==null){
            if (ACONST.GENERATE_LOG) {
                            logger.info(" WARNING: Parent record exists! Duplicate record");
                    }
                return false;
            }
            if(ACONST.GENERATE_LOG){
            logger.info("parent ObjId="+templateQuery.getObjId());
                }
                // The new id replaces the bean's parent id before the statement runs. Later
                // selects and deletes on this bean then target that id, even if the insert reports
                // no rows.
                setParentobjid(templateQuery.getObjId());
            
            // The statement text is closed with an end; before it is set and run.
            sqlparent=sqlparent+ "\t\t end;";
                templateQuery.setQuery(sqlparent);
            if(ACONST.GENERATE_LOG){
                logger.info(templateQuery.getQuery());
                }
        if(templateQuery.getTableResultset().getRowCount()>0){
                // childsql gets its own begin/end block only when non-empty; an empty string stays
                // empty and nothing extra runs.
                childsql=childsql.equals("")?"":"\n\t begin"+childsql+"\n\t end;";
                if(!childsql.equals("")){
                    tu.executeQuery(childsql);
                }
                //Universal rule changes start here
                tu.applyObjectRule("Testrunresult",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
                // Many-to-many relations are applied for the new id after the after-insert rule
                // and before the post-insert event.
                tu.applyMTMRelation("Testrunresult","Testrunresult",getParentobjid());
                EventListener.registerPostInsertEvent("Testrunresult",maindata);
                return true;
            }
        return false;
        }
    
        }
