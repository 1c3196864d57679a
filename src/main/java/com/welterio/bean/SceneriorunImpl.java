/*
 * Runs the Sceneriorun object's select, child select, delete and insert through TemplateQuery and
 * TemplateUtility, with object rules and EventListener notifications before and after each step.
 * Callers fill the request state through setters such as object, username, searchdata,
 * parentobjid, page, pagesize, mainxml and groupuser, and then call a DogetPost method. The
 * parentobjid field ties the methods together: it switches select to a single-ObjId fetch, names
 * the row for delete, and is overwritten with the new ObjId after a successful insert. The parent
 * select and the insert both write maindata, so its contents depend on which of them ran last.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SceneriorunImpl {
    
  protected static Log logger = LogFactory.getLog(SceneriorunImpl.class);
  protected static ApplicationConstants ACONST = new ApplicationConstants();      
  protected static TemplateUtility tu = new TemplateUtility();              
  /**
   * Shared by the parent select and the insert; DogetPostSelectChild returns its own table and
   * never writes here.
   */
  protected TemplateTable maindata = new TemplateTable();
  protected String searchdata, object, parentobjid, filters, relationfilter, data, username;
  protected String groupuser, token, clientip, admingroup;
  /**
   * Page numbers start at 1; the default page of 0 makes DogetPostSelect skip setting a row
   * window.
   */
  protected int pagesize = 30, page;
  protected String mainxml;
  
  /**
   * Public filter text naming testenv.name as EnvName and joining sceneriorun2testenv to
   * testenv.objid.
   */
  public String SceneriorunFilter ="testenv.name EnvName@sceneriorun,testenv@sceneriorun.sceneriorun2testenv=testenv.objid";
  

    public SceneriorunImpl() {}
    
    public void setObject(String t_object)
    {
      this.object = t_object;
    }

    public String getObject()
    {
        return this.object;
    }
    public void setFilters(String t_filters) {
        this.filters = t_filters;
    }

    public String getFilters() {
        return this.filters;
    }
    public void setData(String t_data)
    {
        this.data = t_data;
    }
  public String getData() {
      return this.data;
  }
  public void setRelationFilters(String t_filters) {
      this.relationfilter = t_filters;
  }

  public String getRelationFilters() {
      return this.relationfilter;
  }
  public void setClientip(String clientip)
  {
      this.clientip = clientip;
  }
  public String getClientip() {
      return this.clientip;
  }
  public void setPagesize(int t_pagesize)
  {
      this.pagesize = t_pagesize;
  }
  public int getPagesize() {
      return this.pagesize;
  }
  public void setPage(int t_page)
  {
      this.page = t_page;
  }
  public int getPage() {
      return this.page;
  }
  public void setToken(String token)
  {
      this.token = token;
  }
  public String getToken() {
      return this.token;
  }
  public void setUsername(String t_username)
  {
      this.username = t_username;
  }
  public String getUsername() {
      return this.username;
  }
  public void setMainxml(String t_mainxml)
  {
      this.mainxml = t_mainxml;
  }
  public String getMainxml() {
      return this.mainxml;
  }
  public void setGroupuser(String t_groupuser){
      this.groupuser = t_groupuser;
  }
  public String getGroupuser(){
      return this.groupuser;
  }
  public void setSearchdata(String t_searchdata)
  {
      this.searchdata = t_searchdata;
  }
  public String getSearchdata(){
      return this.searchdata;
  }
  public void setParentobjid(String t_parentobjid)
  {
      this.parentobjid = t_parentobjid;
  }
  public String getParentobjid(){
      return this.parentobjid;
  }
  
  /**
   * Returns one page of parent rows. With a parentobjid set, it selects that single ObjId instead
   * of searching with searchdata. A non-empty objfilter picks the object-filter variants of
   * both queries.
   */
  public TemplateTable DogetPostSelect(String[] columns, String[] types, String objfilter,boolean isForm)
  {
      String memo = "";
      TemplateQuery query = new TemplateQuery();
      EventListener.registerPreQueryParent("Sceneriorun", columns, types);
      query.setUserName(getUsername());
      // setIsForm is called only for true, so a false isForm leaves the query's own setting as it
      // is.
      if(isForm)query.setIsForm(isForm);
      // The results of the make* builders are not kept; the built SQL is read back from the query
      // object when it is logged and executed.
      if(tu.isEmptyValue(objfilter)) {
      if(tu.isEmptyValue(getParentobjid())) 
          query.makeSQL(getObject(), query.getArrayData(getSearchdata()), columns, types);
      else
          query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), columns, types);
      }
      else {
      if(tu.isEmptyValue(getParentobjid())) 
          query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), columns, types,objfilter);
      else
          query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), columns, types, objfilter);
      }
      
      if(ACONST.GENERATE_LOG)logger.info(query.getQuery());
      // With page 2 and pagesize 30, the start row is (2 - 1) * 30 = 30 and 30 rows are taken;
      // with a page of 0 or below, neither limit is set.
      if(getPage() > 0)
      {
          query.setStartRow((getPage() - 1) * getPagesize());
          query.setNumRows(getPagesize());
      }
      // Executes the query; the post-query event fires even when no rows come back.
      maindata = query.getTableResultset();
      //run post query evnet
      EventListener.registerPostQueryParent("Sceneriorun", columns, types);
      return maindata;
  }

  /**
   * Selects child rows of childobject through field. It leaves maindata untouched.
   */
  public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] columns, String[] types, String objfilter)
  {
      String memo = "";
      String sql;
      TemplateTable childdata = new TemplateTable();
      TemplateQuery query = new TemplateQuery();
      EventListener.registerPreQueryChild("Sceneriorun", childobject, parentid, field, columns, types);
      // Here the builder's returned SQL is kept and set on the query, unlike in DogetPostSelect.
      if(tu.isEmptyValue(objfilter)) {
          sql = query.makeChildSql(getObject(), childobject, field, parentid, columns, types);
      }
      else {
          sql = query.makeChildObjectFilterSql(getObject(), childobject, field, parentid, columns, types, objfilter);
      }
      query.setQuery(sql);
      childdata = query.getTableResultset();
      // The statement is logged after it has run, not before.
      if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
      // An empty child result skips the post-query child event; the pre-query event has already
      // fired.
      if(childdata.getRowCount() > 0)
      {
          //run post query evnet
          EventListener.registerPostQueryChild("Sceneriorun", childobject, parentid, field, columns, types);
      }
      return childdata;
  }
    
  /**
   * Removes the row named by parentobjid along with the listed child tables; it returns true only
   * when running the delete SQL yields rows, so parentobjid must be set beforehand.
   */
  public boolean DogetPostDelete(String[] childtables)
  {
      String sql;
      TemplateQuery query = new TemplateQuery();
      sql = query.removeSql("Sceneriorun", getParentobjid(), childtables);
      // When removeSql yields no SQL, the method returns false before any rule or event fires.
      if(tu.isEmptyValue(sql)) return false;
      //run pre delete event
      tu.applyObjectRuleForDelete("Sceneriorun", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
      EventListener.registerPreDeleteEvent("Sceneriorun", getParentobjid());
      query.setQuery(sql);
      if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
      // Rows in the result mean success; only then do the after-rule and the post-delete event
      // run.
      if(query.getTableResultset().getRowCount() > 0)
      {
          //run post event
          tu.applyObjectRuleForDelete("Sceneriorun", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
          EventListener.registerPostDeleteEvent("Sceneriorun", getParentobjid());
          return true;
      }
      else
          return false;

  }

  
  /**
   * Builds one bulk insert from mainxml, runs it, and returns true only when running it yields
   * rows.
   */
  public boolean DogetPostInsert()
  {
      boolean isok = true;
      String sql = null, level="";
      TemplateQuery query = new TemplateQuery();
      // An empty mainxml leaves sql null, so the method returns false below without any rule or
      // event.
      if(!tu.isEmptyValue(getMainxml())) {
      sql = query.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
      maindata = query.getTableData();
      //run pre insert event
      tu.applyObjectRule("Sceneriorun", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
      EventListener.registerPreInsertEvent("Sceneriorun", maindata);
      }
      // A null sql is logged as a duplicate parent, whether it came from makeBulkSQL or from an
      // empty mainxml.
      if(sql == null) 
      {
          if(ACONST.GENERATE_LOG)logger.info(" WARNING: Parent record exists! Duplicate record");
          return false;
      }
      if(ACONST.GENERATE_LOG) logger.info("parent ObjId=" + query.getObjId());
      // The new ObjId replaces parentobjid so that the relation step and later calls on this
      // instance address the inserted row.
      setParentobjid(query.getObjId());
      // The closing end; text is added before the statement is set and run.
      sql = sql + "\t\t end;";
      query.setQuery(sql);
      if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
      if(query.getTableResultset().getRowCount() > 0)
      {
          // Only a non-empty level becomes its own begin … end; block, run through tu.executeQuery
          // after the parent insert has returned rows.
          if(level.equals("")) sql = "";
          else
              sql = "\n\t begin" + level + "\n\t end;";
          if(!sql.equals("")) tu.executeQuery(sql);
          //run post event
          tu.applyObjectRule("Sceneriorun", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
          // The relation step runs after the after-insert rule, with the object name passed twice
          // and the new ObjId.
          tu.applyMTMRelation("Sceneriorun", "Sceneriorun", getParentobjid());
          EventListener.registerPostInsertEvent("Sceneriorun", maindata);
      }
      else
         isok = false;
      return isok;
  }  
  
}
