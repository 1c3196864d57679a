/*
 * Wraps select, insert and delete operations on Mylead records around the TemplateQuery builder,
 * driven by bean properties set beforehand. Selects choose a builder from objfilter and
 * parentobjid, can mark the query as a form query, apply optional paging and keep the fetched
 * TemplateTable in maindata. Child selects fetch rows of a related object for a given parent id.
 * Deletes and inserts run object rules and EventListener events around the SQL and treat a
 * non-empty result set as success. An insert that reaches execution writes the new ObjId into
 * parentobjid, which later deletes and ObjId selects on the same bean then use.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MyleadImpl { 
   /**
    * These three are static and shared by every instance of this bean.
    */
   protected static Log logger = LogFactory.getLog(MyleadImpl.class);
   protected static ApplicationConstants ACONST = new ApplicationConstants();
   protected static TemplateUtility tu = new TemplateUtility();
   /**
    * Last table produced: a select result or, during an insert, the record data given to rules and
    * events.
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
    * Rows per page; ignored unless page is above zero.
    */
   protected int pagesize = 30;
   /**
    * One-based page number; leaving it at 0 fetches without a row window.
    */
   protected int page;
   protected String mainxml;

   public void setObject( String object ) {
      this.object = object ;
   } 
   public String getObject() {
      return object ;
   } 
   public void setFilters( String filters ) {
      this.filters = filters ;
   } 
   public String getFilters() {
      return filters ;
   } 
   public void setData( String data ) {
      this.data = data ;
   } 
   public String getData() {
      return data ;
   } 
   public void setRelationFilters( String relationfilter ) {
      this.relationfilter = relationfilter ;
   } 
   public String getRelationFilters() {
      return relationfilter ;
   } 
   public void setClientip( String clientip ) {
      this.clientip = clientip ;
   } 
   public String getClientip() {
      return clientip ;
   } 
   public void setPagesize( int pagesize ) {
      this.pagesize = pagesize ;
   } 
   public int getPagesize() {
      return pagesize ;
   } 
   public void setPage( int page ) {
      this.page = page ;
   } 
   public int getPage() {
      return page ;
   } 
   public void setToken( String token ) {
      this.token = token ;
   } 
   public String getToken() {
      return token ;
   } 
   public void setUsername( String username ) {
      this.username = username ;
   } 
   public String getUsername() {
      return username ;
   } 
   public void setMainxml( String mainxml ) {
      this.mainxml = mainxml ;
   } 
   public String getMainxml() {
      return mainxml ;
   } 
   public void setGroupuser( String groupuser ) {
      this.groupuser = groupuser ;
   } 
   public String getGroupuser() {
      return groupuser ;
   } 

   public void setSearchdata(String searchdata){
      this.searchdata = searchdata;
   }
   public String getSearchdata(){
      return searchdata;
   }
   public void setParentobjid(String parentobjid){
      this.parentobjid = parentobjid;
   }

   public String getParentobjid(){
      return parentobjid;
   } 
   public String MyleadFilter = "";
   /**
    * One of four builders is chosen by whether objfilter and the parent ObjId are empty. A set
    * ObjId selects that record by ObjId; otherwise searchdata drives the search. The pre-query
    * event fires before building, the post-query event after fetching.
    */
   public TemplateTable DogetPostSelect( String [] fields, String [] types, String objfilter, boolean isform ) {
      String query="";
      TemplateQuery qry = new TemplateQuery();
       EventListener.registerPreQueryParent( "Mylead", fields, types );
       qry.setUserName(this.getUsername());
       // setIsForm is called only for true, so false leaves whatever default qry already has.
       if( isform ) qry.setIsForm( isform );

       // No setQuery call follows, so the logged and fetched query is what the chosen builder left
       // in qry.
       if( tu.isEmptyValue(objfilter) )  {  
           if( tu.isEmptyValue(this.getParentobjid()) )
               qry.makeSQL(this.getObject(),qry.getArrayData(this.getSearchdata()),fields,types);
           else  qry.makeTableSelect(this.getObject(),"ObjId", "=", this.getParentobjid(),fields,types);
       } else {
           if( tu.isEmptyValue(this.getParentobjid()) )
               qry.makeObjectFilterSQL(this.getObject(),qry.getArrayData(this.getSearchdata()),fields,types,objfilter);
           else  qry.makeTableSelectObjectFilter(this.getObject(),"ObjId", "=", this.getParentobjid(),fields,types,objfilter);
       }
      if( ACONST.GENERATE_LOG ) logger.info(qry.getQuery());
      // Paging goes in after the SQL is built and before the fetch; page 2 with pagesize 30 starts
      // at row 30 and takes 30 rows.
      if( getPage() > 0 ) {qry.setStartRow( (this.getPage()-1) * this.getPagesize()); qry.setNumRows( this.getPagesize() );}
      // The fetched table overwrites maindata and is returned as well.
      maindata = qry.getTableResultset();
      EventListener.registerPostQueryParent( "Mylead", fields, types );
      return maindata;
   }

   /**
    * The objfilter parameter, not the data field, decides whether the filtered child query is built.
    * The post-query child event fires only when rows come back.
    */
   public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String [] fields, String [] types, String objfilter) {
      String query="";
      TemplateTable subdata = new TemplateTable();
      TemplateQuery qry = new TemplateQuery();
      EventListener.registerPreQueryChild( "Mylead", childobject, parentid, field, fields, types );
      // The child builders return their SQL string, which setQuery hands back to qry before the
      // fetch.
      if( tu.isEmptyValue(objfilter) )  query = qry.makeChildSql(this.getObject(), childobject, field, parentid, fields, types);
      else query = qry.makeChildObjectFilterSql(this.getObject(), childobject, field, parentid, fields, types, objfilter);
      qry.setQuery(query);
      subdata = qry.getTableResultset();
      // The query is logged after it has already run.
      if( ACONST.GENERATE_LOG ) logger.info(qry.getQuery());
      if( subdata.getRowCount() > 0 ) EventListener.registerPostQueryChild( "Mylead", childobject, parentid, field, fields, types );
      return subdata;
   }

   public boolean DogetPostDelete( String [] childtables ) {
       TemplateQuery qry = new TemplateQuery();
       // The statement is built for the fixed name Mylead and the record in parentobjid, together
       // with the given child tables.
       String sql = qry.removeSql( "Mylead", this.getParentobjid(), childtables);
       // An empty statement makes the method return false with no rules or events run.
       if( ! tu.isEmptyValue(sql) ) {
           // object rules before the delete query runs
           tu.applyObjectRuleForDelete("Mylead", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, this.getParentobjid());
           EventListener.registerPreDeleteEvent( "Mylead", this.getParentobjid() );

           qry.setQuery(sql);
           if( ACONST.GENERATE_LOG ) logger.info(qry.getQuery());
           // Only a delete returning at least one row runs the after-rules and post-delete event
           // and returns true.
           if( qry.getTableResultset().getRowCount() > 0 ) {
               // object rules after a successful delete
               tu.applyObjectRuleForDelete("Mylead", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, this.getParentobjid());
               EventListener.registerPostDeleteEvent( "Mylead", this.getParentobjid() );
               return true;
           } else return false;
       }
        return false;
   }
   public boolean DogetPostInsert() {
       String insql = null;
       String childsql="";
       TemplateQuery qry = new TemplateQuery();
       // An empty mainxml builds nothing, leaving insql null so the method returns false below.
       if( ! tu.isEmptyValue(this.getMainxml()) ) {
            // Besides the SQL, makeBulkSQL fills the table data read from qry just after.
            insql = qry.makeBulkSQL(true, this.getMainxml(), "", this.getUsername(), this.getGroupuser());
            maindata = qry.getTableData();
           // object rules before the insert query runs
           tu.applyObjectRule("Mylead", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
           EventListener.registerPreInsertEvent( "Mylead", maindata );
        }
       // Null covers an empty mainxml and a null makeBulkSQL result alike; in the latter case the
       // before-rule and pre-insert event have already fired.
       if( insql == null ) {
        if( ACONST.GENERATE_LOG ) logger.info(" WARNING: Parent record exists! Duplicate record");
        return false;
       }
       if( ACONST.GENERATE_LOG ) logger.info("parent ObjId="+qry.getObjId());
       // The new ObjId is stored before the insert runs, so parentobjid changes even if the insert
       // then returns no rows.
       this.setParentobjid( qry.getObjId());
       // A trailing end; is appended to the generated statement before execution.
       qry.setQuery(insql+"\t\t end;");
       if( ACONST.GENERATE_LOG ) logger.info(qry.getQuery());
       // A result with one or more rows is taken as a successful insert.
       if( qry.getTableResultset().getRowCount() > 0 ) {
           childsql = ( childsql.equals("") ) ? childsql : "\n\t begin" +childsql+"\n\t end;";
           if( ! childsql.equals("") ) tu.executeQuery(childsql);
          
           // object rules after a successful insert
           tu.applyObjectRule("Mylead", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
           // applyMTMRelation gets Mylead for both object names and the ObjId stored above.
           tu.applyMTMRelation("Mylead", "Mylead", this.getParentobjid());
           EventListener.registerPostInsertEvent( "Mylead", maindata );
          
        } else return false;
        return true;
   }

}
