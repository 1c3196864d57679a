/*
 * Runs select, child-select, delete and insert for the Testenv object through TemplateQuery,
 * reading request values the caller sets on the bean first. Each operation builds one query and
 * executes it with getTableResultset. It wraps that call in EventListener registrations and, for
 * writes, in TemplateUtility object rules. An insert can also carry Sceneriorun rows from
 * sceneriorunxml, appended to the same statement with the ScenerioRun2TestEnv relation, so the
 * parent and its children go in a single query. The parent ObjId is shared state: select and
 * delete read it, and a successful insert replaces it with the new Testenv id used by the relation
 * steps that follow.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestenvImpl {

  protected static Log logger = LogFactory.getLog(TestenvImpl.class);
  protected static ApplicationConstants ACONST = new ApplicationConstants();
  /**
   * Static, so one TemplateUtility and one ApplicationConstants instance serve every TestenvImpl.
   */
  protected static TemplateUtility tu = new TemplateUtility();
  /**
   * Last parent result, replaced by DogetPostSelect and, during an insert, by the rows parsed from
   * mainxml.
   */
  protected TemplateTable maindata;

  //Parameters
  protected String searchdata;
  protected String object;
  /**
   * Target of select and delete; set it before those calls, since a successful insert overwrites
   * it.
   */
  protected String parentobjid;
  protected String filters;
  protected String relationfilter;
  protected String data;
  protected String username;
  protected String groupuser;
  protected String token;
  protected String clientip;
  protected String admingroup;
  protected int pagesize;
  /**
   * 1-based page number; 0 or a negative value disables paging in DogetPostSelect.
   */
  protected int page;
  protected String mainxml;
  /**
   * Optional XML of Sceneriorun rows inserted together with the Testenv record.
   */
  protected String sceneriorunxml;
  protected String sceneriorundeleteid;
  /**
   * Parsed Sceneriorun rows from the last insert that had sceneriorunxml; starts as an empty
   * table.
   */
  protected TemplateTable sceneriorundata;
  // Access Control  List
  public String TestenvFilter = "";
  /**
   * Names testenv.name as EnvName for sceneriorun and joins sceneriorun.sceneriorun2testenv to
   * testenv.objid.
   */
  public String SceneriorunFilter = "testenv.name EnvName@sceneriorun,testenv@sceneriorun.sceneriorun2testenv=testenv.objid";

  /**
   * Defaults are set here: empty tables for both result fields and 30 rows per page.
   */
  public TestenvImpl() {
    maindata = new TemplateTable();
    pagesize = 30;
    sceneriorundata = new TemplateTable();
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

  public String getSceneriorunxml() {
    return sceneriorunxml;
  }

  public void setSceneriorunxml(String sceneriorunxml) {
    this.sceneriorunxml = sceneriorunxml;
  }

  public String getSceneriorundeleteid() {
    return sceneriorundeleteid;
  }

  public void setSceneriorundeleteid(String sceneriorundeleteid) {
    this.sceneriorundeleteid = sceneriorundeleteid;
  }

  /**
   * Only a true isform calls setIsForm; false leaves the query at its default. A non-empty
   * parent ObjId takes precedence over searchdata, and a non-empty objfilter selects the
   * object-filter variants.
   */
  public TemplateTable DogetPostSelect(String fieldnames[], String types[],
	  String objfilter, boolean isform) {
    String queryClause = "";
    TemplateQuery tq = new TemplateQuery();
    //----- Pre Query Event support
    EventListener.registerPreQueryParent("Testenv", fieldnames, types);
    tq.setUserName(getUsername());
    if (isform) {
      tq.setIsForm(isform);
    }
    if (tu.isEmptyValue(objfilter)) {
      if (!tu.isEmptyValue(getParentobjid())) {
        tq.makeTableSelect(getObject(), "ObjId", "=",
                           getParentobjid(), fieldnames,
                           types);
      } else {
        tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()),
                   fieldnames, types);
      }

    } else {
      if (!tu.isEmptyValue(getParentobjid())) {
        tq.makeTableSelectObjectFilter(getObject(), "ObjId",
            "=", getParentobjid(), fieldnames, types, objfilter);
      }
      else
        tq.makeObjectFilterSQL(getObject(),
                               tq.getArrayData(getSearchdata()),
                               fieldnames, types, objfilter);
    }

    if (ACONST.GENERATE_LOG) {
      logger.info(tq.getQuery());
    }
    //----Paging support
    if (getPage() > 0) {
      // Start row is (page-1)*pagesize: page 2 with pagesize 30 starts at row 30 and fetches 30
      // rows.
      tq.setStartRow( (getPage() - 1) * getPagesize());
      tq.setNumRows(getPagesize());
    }
    // Stored in the maindata field as well as returned.
    maindata = tq.getTableResultset();
    //----- Post Query Event support
    EventListener.registerPostQueryParent("Testenv", fieldnames, types);
    return maindata;

  }

 /**
  * Selects childobject rows linked to parentid through field, with a non-empty objfilter choosing
  * the object-filter SQL; no username, form flag or paging is applied here.
  */
 public TemplateTable DogetPostSelectChild(String childobject,String field, String parentid, String fieldnames[], String types[],String objfilter)
 {
   String querySQL="";
    // This local shadows the maindata field, so the stored parent result is left unchanged.
    TemplateTable maindata =new TemplateTable();
    TemplateQuery tq = new TemplateQuery();
    //------ Pre Query Event support
    EventListener.registerPreQueryChild("Testenv",childobject,parentid,field,fieldnames, types);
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
     EventListener.registerPostQueryChild("Testenv",childobject,parentid,field,fieldnames, types);
   return maindata;
 }

  /**
   * Deletes the Testenv record named by the parent ObjId, passing childtables to removeSql;
   * returns true only when a statement was built and its execution returned rows.
   */
  public boolean DogetPostDelete(String childtables[])
  {
    boolean bret=false;
    String DELETE_TESTENV="";
    TemplateQuery tq = new TemplateQuery();
    DELETE_TESTENV = tq.removeSql("Testenv",getParentobjid(),childtables);
    // An empty statement skips rules, events and execution, and the method returns false.
    if(!tu.isEmptyValue(DELETE_TESTENV)) {
      //---- pre delete object business rule implementation
      tu.applyObjectRuleForDelete("Testenv",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
      EventListener.registerPreDeleteEvent("Testenv",getParentobjid());
      tq.setQuery(DELETE_TESTENV);
      if (ACONST.GENERATE_LOG) {
        logger.info(tq.getQuery());
      }
      // After-delete rule and event run only on a non-empty result; on zero rows the before-rule
      // and pre-event have already run, yet false is returned.
      if(tq.getTableResultset().getRowCount()>0)
      {
          //----------  post delete object business rule implementation
           tu.applyObjectRuleForDelete("Testenv",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
          EventListener.registerPostDeleteEvent("Testenv",getParentobjid());
          bret=true;
      }
    }
   return bret;
  }

  /**
   * Inserts the Testenv record from mainxml and, when sceneriorunxml is set, its Sceneriorun rows
   * in the same statement; the rules and events get the parsed tables from getTableData.
   */
  public boolean DogetPostInsert()
  {
     boolean bret=false;
     String INSERT_TESTENV=null;
     String relation ="";
     TemplateQuery tq = new TemplateQuery();
     if(!tu.isEmptyValue(getMainxml())) {
     INSERT_TESTENV = tq.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
     this.maindata = tq.getTableData();
     //Try to apply BUSINESS RULE (pre insert Rule)
     tu.applyObjectRule("Testenv",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,this.maindata);
     //pre check to avoid clash
     EventListener.registerPreInsertEvent("Testenv",this.maindata);
     }

     // Null means mainxml was empty or makeBulkSQL returned null; either way nothing executes, and
     // false is returned after the duplicate warning is logged.
     if(INSERT_TESTENV==null)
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
    // Replaces any parent id the caller set, before the child part is built, so the relation steps
    // below use the new Testenv id.
    setParentobjid(tq.getObjId() );

    // Children are added only when sceneriorunxml is non-empty: makeBulkSQL is called with false
    // and the relation name, and its output is appended to the parent statement.
    if(!tu.isEmptyValue(getSceneriorunxml())) {
      relation = "ScenerioRun2TestEnv";
     INSERT_TESTENV += tq.makeBulkSQL(false,getSceneriorunxml(),relation,getUsername(),getGroupuser());
     // getTableData now returns the child rows, while maindata still holds the parent rows
     // captured earlier, so each rule and event gets its own table.
     this.sceneriorundata = tq.getTableData();
     //Try to apply BUSINESS RULE (pre insert Rule)
     tu.applyObjectRule("Sceneriorun",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,this.sceneriorundata);
     //pre check to avoid clash
     EventListener.registerPreInsertEvent("ScenerioRun",this.sceneriorundata);
   }
   //---- Finalize all and  insert all using a single trip to avoid data corruption-----
    INSERT_TESTENV += "\t\t end;";
    // The combined statement, closed with end; above, goes to the database as one query covering
    // the parent and any children.
    tq.setQuery(INSERT_TESTENV);
    if (ACONST.GENERATE_LOG) {
      logger.info(tq.getQuery());
    }
    // Zero rows returns false, and no after-insert rule, relation or post event runs for either
    // object.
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
      tu.applyObjectRule("Testenv",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,this.maindata);
      // Try to apply mtm relation !
      tu.applyMTMRelation("Testenv", "Testenv", getParentobjid());
      EventListener.registerPostInsertEvent("Testenv",this.maindata);

      //---- post insert object business rule implementation
      tu.applyObjectRule("Sceneriorun",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,this.sceneriorundata);
      // Called with lower-case sceneriorun, the Testenv object and the new parent id.
      tu.applyMTMRelation("sceneriorun", "Testenv", getParentobjid());
      EventListener.registerPostInsertEvent("ScenerioRun",this.sceneriorundata);
      return true;
    }
    return bret;
  }


}
