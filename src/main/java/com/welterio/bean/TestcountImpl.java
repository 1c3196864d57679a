/*
 * Runs select, child-select, delete and insert operations for the Testcount object through
 * TemplateQuery, using request values that the caller stores in the bean's properties first. Each
 * operation builds one query and executes it with getTableResultset. It wraps that call in
 * EventListener pre and post registrations and, for writes, in TemplateUtility object rules run
 * before and after. The parent ObjId is shared state: select and delete read it, and a successful
 * insert overwrites it with the new record's ObjId, so the relation step that follows and any
 * later call on the same instance see that id.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestcountImpl {

  protected static Log logger = LogFactory.getLog(TestcountImpl.class);
  protected static ApplicationConstants ACONST = new ApplicationConstants();
  /**
   * Static, so one TemplateUtility and one ApplicationConstants instance are shared by every
   * TestcountImpl.
   */
  protected static TemplateUtility tu = new TemplateUtility();
  /**
   * Holds the last parent result; DogetPostSelect replaces it with the query result and
   * DogetPostInsert with the table data parsed from mainxml.
   */
  protected TemplateTable maindata = new TemplateTable();
  //Parameters
  protected String searchdata;
  protected String object;
  /**
   * Read by DogetPostSelect and DogetPostDelete as the target record; set it before those calls,
   * keeping in mind that a successful insert replaces it.
   */
  protected String parentobjid;
  protected String filters;
  protected String relationfilter;
  protected String data;
  protected String username;
  protected String groupuser;
  protected String token;
  protected String clientip;
  /**
   * Rows per page, used only when page is above zero.
   */
  protected int pagesize = 30;
  /**
   * Page numbers start at 1; the default 0, or any negative value, leaves paging off so all
   * matching rows come back.
   */
  protected int page;
  /**
   * XML source for the insert; when it is null or empty, DogetPostInsert builds nothing and
   * returns false.
   */
  protected String mainxml;
  // Access Control  List
  public String TestcountFilter = "";

  public TestcountImpl() {
  }

  public void setObject(String object) {
    this.object = object;
  }

  public String getObject() {
    return this.object;
  }

  public void setFilters(String filters) {
    this.filters = filters;
  }

  public String getFilters() {
    return this.filters;
  }

  public void setData(String data) {
    this.data = data;
  }

  public String getData() {
    return this.data;
  }

  public void setRelationFilters(String relationfilter) {
    this.relationfilter = relationfilter;
  }

  public String getRelationFilters() {
    return this.relationfilter;
  }

  public void setClientip(String clientip) {
    this.clientip = clientip;
  }

  public String getClientip() {
    return this.clientip;
  }

  public void setPagesize(int pagesize) {
    this.pagesize = pagesize;
  }

  public int getPagesize() {
    return this.pagesize;
  }

  public void setPage(int page) {
    this.page = page;
  }

  public int getPage() {
    return this.page;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getToken() {
    return this.token;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getUsername() {
    return this.username;
  }

  public void setMainxml(String mainxml) {
    this.mainxml = mainxml;
  }

  public String getMainxml() {
    return this.mainxml;
  }

  public void setGroupuser(String groupuser) {
    this.groupuser = groupuser;
  }

  public String getGroupuser() {
    return this.groupuser;
  }

  public void setSearchdata(String searchdata) {
    this.searchdata = searchdata;
  }

  public String getSearchdata() {
    return this.searchdata;
  }

  public void setParentobjid(String parentobjid) {
    this.parentobjid = parentobjid;
  }

  public String getParentobjid() {
    return this.parentobjid;
  }

  /**
   * A non-empty parent ObjId takes precedence over searchdata. A non-empty objfilter switches to the
   * object-filter variants of both queries.
   */
  public TemplateTable DogetPostSelect(String fieldnames[], String types[],
	  String objfilter) {
    String queryClause = "";
    TemplateQuery tq = new TemplateQuery();
    //----- Pre Query Event support
    EventListener.registerPreQueryParent("Testcount", fieldnames, types);
    tq.setUserName(getUsername());
    if (tu.isEmptyValue(objfilter)) {
      if (!tu.isEmptyValue(getParentobjid()))
      {
        tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fieldnames, types);
      }
      else
      {
        tq.makeSQL(getObject(),tq.getArrayData(getSearchdata()), fieldnames, types);
      }

    } else {
      if (!tu.isEmptyValue(getParentobjid()))
      {
          tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fieldnames, types, objfilter);
      }
      else
        tq.makeObjectFilterSQL(getObject(),tq.getArrayData(getSearchdata()), fieldnames, types, objfilter);
    }

    if (ACONST.GENERATE_LOG) {
      logger.info(tq.getQuery());
    }
    //----Paging support
    if(getPage()>0)
    {
     // Pages are 1-based, so the start row is (page-1)*pagesize: page 3 with the default 30 starts
     // at row 60 and fetches 30 rows, while page 1 starts at row 0.
     tq.setStartRow((getPage()-1)*getPagesize());
     tq.setNumRows(getPagesize());
    }
    // The result is kept in the maindata field as well as returned.
    maindata = tq.getTableResultset();
    //----- Post Query Event support
    EventListener.registerPostQueryParent("Testcount", fieldnames, types);
    return maindata;

  }

 /**
  * Selects childobject rows linked to parentid through field, with a non-empty objfilter choosing
  * the object-filter SQL; unlike DogetPostSelect it sets no username or paging and passes the
  * built SQL string to setQuery.
  */
 public TemplateTable DogetPostSelectChild(String childobject,String field, String parentid, String fieldnames[], String types[],String objfilter)
 {
   String querySQL="";
    // This local shadows the maindata field, so a child select leaves the stored parent result
    // untouched.
    TemplateTable maindata =new TemplateTable();
    TemplateQuery tq = new TemplateQuery();
    //------ Pre Query Event support
    EventListener.registerPreQueryChild("Testcount",childobject,parentid,field,fieldnames, types);
    if (tu.isEmptyValue(objfilter)) {
    querySQL = tq.makeChildSql(getObject(),childobject,field,parentid,fieldnames,types);
    } else {
    querySQL = tq.makeChildObjectFilterSql(getObject(),childobject,field,parentid,fieldnames,types,objfilter);
   }
    tq.setQuery(querySQL);
    maindata = tq.getTableResultset();
    if (ACONST.GENERATE_LOG) {
      logger.info(tq.getQuery());
    }
    //-------- Post Query Event support
    if(maindata.getRowCount()>0)
     EventListener.registerPostQueryChild("Testcount",childobject,parentid,field,fieldnames, types);
   return maindata;
 }

  /**
   * Deletes the record named by the parent ObjId, giving childtables to removeSql along with it;
   * returns true only when a statement was built, executed, and its result had rows.
   */
  public boolean DogetPostDelete(String childtables[])
  {
    boolean bret=false;
    String DELETE_TESTCOUNT="";
    TemplateQuery tq = new TemplateQuery();
    DELETE_TESTCOUNT = tq.removeSql("Testcount",getParentobjid(),childtables);
    // An empty statement from removeSql skips all rules, events and execution, and the method
    // returns false.
    if(!tu.isEmptyValue(DELETE_TESTCOUNT)) {
      //---- pre delete object business rule implementation
      tu.applyObjectRuleForDelete("Testcount",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
      EventListener.registerPreDeleteEvent("Testcount",getParentobjid());
      tq.setQuery(DELETE_TESTCOUNT);
      if (ACONST.GENERATE_LOG) {
        logger.info(tq.getQuery());
      }
      // After-delete rule and event run only on a non-empty result; otherwise the before-rule and
      // pre-event have already run but false is returned.
      if(tq.getTableResultset().getRowCount()>0)
      {
          //----------  post delete object business rule implementation
           tu.applyObjectRuleForDelete("Testcount",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
          EventListener.registerPostDeleteEvent("Testcount",getParentobjid());
          bret=true;
      }
    }
   return bret;
  }

  /**
   * Inserts the record described by mainxml: makeBulkSQL builds the statement, and getTableData
   * supplies the parsed rows that the rules and events receive.
   */
  public boolean DogetPostInsert()
  {
     boolean bret=false;
     String INSERT_TESTCOUNT=null;
     String prerule="";
     TemplateQuery tq = new TemplateQuery();
     if(!tu.isEmptyValue(getMainxml())) {
     INSERT_TESTCOUNT = tq.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
     this.maindata = tq.getTableData();
     //Try to apply BUSINESS RULE (pre insert Rule)
     tu.applyObjectRule("Testcount",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,this.maindata);
     //pre check to avoid clash
     EventListener.registerPreInsertEvent("Testcount",this.maindata);
     }

     // Null means either mainxml was empty or makeBulkSQL returned null; both cases log the
     // duplicate warning and return false.
     if(INSERT_TESTCOUNT==null)
     {
       if(ACONST.GENERATE_LOG){
           logger.info( " WARNING: Parent record exists! Duplicate record");
      }
      return false;
   }

     //we need parent objid to relate incoming child records
     if(ACONST.GENERATE_LOG){
       logger.info( "parent ObjId=" + tq.getObjId());
     }
    // Overwrites any parent id the caller set, so applyMTMRelation below works on the newly
    // inserted record.
    setParentobjid(tq.getObjId() );

   //---- Finalize all and  insert all using a single trip to avoid data corruption-----
    INSERT_TESTCOUNT += "\t\t end;";
    // The statement, closed with end; on the line above, is sent as one query.
    tq.setQuery(INSERT_TESTCOUNT);
    if (ACONST.GENERATE_LOG) {
      logger.info(tq.getQuery());
    }
    // A result with no rows returns false without running the after-insert rule, relation step or
    // post event.
    if(tq.getTableResultset().getRowCount()>0){
      //-----register with final object rule  ------
      String afterrule="";
      if(afterrule.equals(""))
        afterrule ="";
      else
        afterrule = "\n\t begin"+afterrule+"\n\t end;";
      if(!afterrule.equals("")){
        tu.executeQuery(afterrule);
      }
       //---------------------------------------------
        //---- post insert object business rule implementation
      tu.applyObjectRule("Testcount",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,this.maindata);
      // Try to apply mtm relation !
      tu.applyMTMRelation("Testcount", "Testcount", getParentobjid());
      EventListener.registerPostInsertEvent("Testcount",this.maindata);
      return true;
    }
    return bret;
  }


}
