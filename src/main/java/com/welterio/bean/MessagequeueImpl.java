/*
 * Carries request state for the Messagequeue object and performs its parent select, child select,
 * delete and insert through TemplateQuery. EventListener is notified before and after each
 * operation, and delete and insert also apply object rules before and after. Setters must fill
 * fields such as object, username, parentobjid, searchdata, page and mainxml before a Do method
 * runs, because each method reads them through getters. maindata is shared by select and insert,
 * and an insert that reaches execution stores the generated id in parentobjid for later calls on
 * the same instance.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The bean implementation class for the bean bean: messagequeue
 * 
 */
public class MessagequeueImpl {
  /**
   * Static, so shared by all instances; logging below happens only when ACONST.GENERATE_LOG is
   * set.
   */
  protected static Log logger = LogFactory.getLog(MessagequeueImpl.class);
  protected static ApplicationConstants ACONST = new ApplicationConstants();
  protected static TemplateUtility tu = new TemplateUtility();
  /**
   * Overwritten by DogetPostSelect with its result rows and by DogetPostInsert with the table
   * parsed from mainxml. That parsed table is what the insert rules and events are given.
   */
  protected TemplateTable maindata =  new TemplateTable();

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
  protected int pagesize=30;
  protected int page;
  protected String mainxml; 
  public String MessagequeueFilter = "";

  public void setObject(String param) {
    object = param;
  }
  public String getObject() {
     return object;
  } 
  
  public void setFilters(String param) {
    filters = param;
  }
  public String getFilters() {
     return filters;
  }    
    
  public void setData(String param) {
    data = param;
  }
  public String getData() {
     return data;
  }    
    
  public void setRelationFilters(String param) {
    relationfilter = param;
  }
  public String getRelationFilters() {
     return relationfilter;
  }    
    
  public void setClientip(String param) {
    clientip = param;
  }
  public String getClientip() {
     return clientip;
  }  
  public void setPagesize(int param) {
    pagesize = param;
  }
  public int getPagesize() {
     return pagesize;
  } 
  public void setPage(int param) {
    page = param;
  }
  public int getPage() {
     return page;
  } 
  public void setToken(String param) {
    token = param;
  }
  public String getToken() {
     return token;
  } 
  
  public void setUsername(String param) {
    username = param;
  }
  public String getUsername() {
     return username;
  } 
  
  public void setMainxml(String param) {
    mainxml = param;
  }
  public String getMainxml() {
     return mainxml;
  }
  public void setGroupuser(String param) {
    groupuser = param;
  }
  public String getGroupuser() {
     return groupuser;
  }  
  public void setSearchdata(String param) {
    searchdata = param;
  }
  public String getSearchdata() {
     return searchdata;
  } 
  public void setParentobjid(String param) {
    parentobjid = param;
  }
  public String getParentobjid() {
     return parentobjid;
  } 
  
   
  /**
   * Fires the parent pre-query event, sets the username, and builds one of four query shapes. It
   * then applies paging, fetches the rows into maindata and fires the post-query event. isForm
   * reaches the query only when true.
   */
  public TemplateTable DogetPostSelect(String[] fieldNames, String[] types, String objFilter, boolean isForm) {
     String sql = ""; 
     TemplateQuery tq = new TemplateQuery();
     EventListener.registerPreQueryParent("Messagequeue",fieldNames,types);
     tq.setUserName(getUsername()); 
     if (isForm) tq.setIsForm(isForm);
     
     // Four query shapes: an empty objFilter means no object-id filter, and a non-empty parent ObjId
     // selects by that id instead of the search data.
     if (tu.isEmptyValue(objFilter)) {
        if (!tu.isEmptyValue(getParentobjid()))
           tq.makeTableSelect(getObject(), "ObjId","=", getParentobjid(), fieldNames, types);
        else 
           tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), fieldNames, types);        
     } else {
        if (!tu.isEmptyValue(getParentobjid()))
           tq.makeTableSelectObjectFilter(getObject(), "ObjId","=", getParentobjid(), fieldNames, types, objFilter);           
        else 
           tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), fieldNames, types,objFilter);
    }
    if (ACONST.GENERATE_LOG) logger.info(tq.getQuery()); 
         
    // For page 2 and pagesize 30, the start row is (2-1)*30 = 30 and 30 rows are requested. For
    // page 1 the start row is 0, and page 0 leaves paging unset.
    if (getPage() > 0) {
      tq.setStartRow((getPage()-1)*getPagesize());
      tq.setNumRows(getPagesize());
    }
    
    maindata = tq.getTableResultset();
    EventListener.registerPostQueryParent("Messagequeue",fieldNames,types);
    
    return maindata;  
  }
  
  /**
   * Fetches childObject rows tied to parentId via field, with the object-filter variant chosen
   * only for a non-empty objFilter. The post-query child event is skipped when the result is
   * empty, and the result is returned either way.
   */
  public TemplateTable DogetPostSelectChild(String childObject, String field, String parentId, String[] fieldNames, String[] types, String objFilter) {

     String sql = "";  
     TemplateTable childData = new TemplateTable();
     
     TemplateQuery tq = new TemplateQuery();
     EventListener.registerPreQueryChild("Messagequeue",childObject,parentId,field,fieldNames,types);   
     if (tu.isEmptyValue(objFilter))
       sql = tq.makeChildSql(getObject(), childObject, field,parentId,fieldNames,types);
     else   
       sql = tq.makeChildObjectFilterSql(getObject(), childObject, field,parentId,fieldNames,types,objFilter);
     tq.setQuery(sql);
     childData = tq.getTableResultset();
     if (ACONST.GENERATE_LOG) logger.info(tq.getQuery()); 

     if ( childData.getRowCount() >0)
        EventListener.registerPostQueryChild("Messagequeue",childObject,parentId,field,fieldNames,types);  

     return childData;
  }

  /**
   * Targets the record named by parentobjid, so setParentobjid must come first. If removeSql
   * returns empty text, nothing runs and false is returned. Otherwise the before rule and
   * pre-delete event run, and true needs at least one returned row, after the after rule and
   * post-delete event.
   */
  public boolean DogetPostDelete(String[] childTables) {
     TemplateQuery tq = new TemplateQuery();
     String sql = tq.removeSql("Messagequeue", getParentobjid(), childTables);

     if (!tu.isEmptyValue(sql)) {
        tu.applyObjectRuleForDelete("Messagequeue", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
        EventListener.registerPreDeleteEvent("Messagequeue",getParentobjid());
        
        tq.setQuery(sql);
        if (ACONST.GENERATE_LOG) logger.info(tq.getQuery());        
        if (tq.getTableResultset().getRowCount()>0) {
          tu.applyObjectRuleForDelete("Messagequeue", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
          EventListener.registerPostDeleteEvent("Messagequeue",getParentobjid());
          return true;
        }
     }
     return false;
  }

  /**
   * Parses mainxml into bulk insert SQL tied to the MessageQueue2User relation for the current
   * user and group. The before-insert rule and pre-insert event receive that parsed table ahead of
   * execution.
   */
  public boolean DogetPostInsert() {
     String sql = null;  
     String childSql = "";
    
     TemplateQuery tq = new TemplateQuery();
     if (!tu.isEmptyValue(getMainxml())) {
          sql = tq.makeBulkSQL(true, getMainxml(), "MessageQueue2User", getUsername(), getGroupuser());
          maindata = tq.getTableData();
          tu.applyObjectRule("Messagequeue", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
          EventListener.registerPreInsertEvent("Messagequeue",maindata);
     }   

     // sql stays null when mainxml is empty or makeBulkSQL returns null. Either way the duplicate
     // warning is logged and false is returned.
     if (sql == null) {
        if (ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
        return false;
     }
     if (ACONST.GENERATE_LOG) logger.info("parent ObjId=" + tq.getObjId());
     // Set before running the query so applyMTMRelation gets the new id. It remains set even if no
     // rows come back.
     setParentobjid(tq.getObjId()); 
     tq.setQuery(sql +"\t\t end;");
     if (ACONST.GENERATE_LOG) logger.info(tq.getQuery());
     
     
     // At least one returned row counts as success. Only then do the after-insert rule, the
     // many-to-many relation step and the post-insert event run, in that order.
     if (tq.getTableResultset().getRowCount()>0) {
      
        if (!childSql.equals(""))  
          childSql = "\n\t begin"+ childSql+"\n\t end;";
        if (!childSql.equals("")) 
          tu.executeQuery(childSql);          
        
        tu.applyObjectRule("Messagequeue", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
        tu.applyMTMRelation("Messagequeue","Messagequeue", getParentobjid());
        EventListener.registerPostInsertEvent("Messagequeue",maindata);
        
        return true;   
     }
    return false;
  }
  
}
