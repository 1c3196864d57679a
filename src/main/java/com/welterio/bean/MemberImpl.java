package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The bean implementation class for the bean bean: member
 * 
 */
public class MemberImpl {
  protected static Log logger = LogFactory.getLog(MemberImpl.class);
  protected static ApplicationConstants ACONST = new ApplicationConstants();
  protected static TemplateUtility tu = new TemplateUtility();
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
  public String MemberFilter = "membercost.totalhrs totalhrs,membercost.resourcecost resourcecost@membercost,member@member.objid=membercost.membercost2member";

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
  
   
  public TemplateTable DogetPostSelect(String[] fieldNames, String[] fieldValues, String objIds, boolean isForm) {
     String sql = ""; 
     TemplateQuery tq = new TemplateQuery();
     EventListener.registerPreQueryParent("Member",fieldNames,fieldValues);
     tq.setUserName(getUsername()); 
     if (isForm) tq.setIsForm(isForm);
     
     // Four query shapes: an empty objIds means no object-id filter, and a non-empty parent ObjId
     // selects by that id instead of the search data.
     if (tu.isEmptyValue(objIds)) {
        if (!tu.isEmptyValue(getParentobjid()))
           tq.makeTableSelect(getObject(), "ObjId","=", getParentobjid(), fieldNames, fieldValues);
        else 
           tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), fieldNames, fieldValues);        
     } else {
        if (!tu.isEmptyValue(getParentobjid()))
           tq.makeTableSelectObjectFilter(getObject(), "ObjId","=", getParentobjid(), fieldNames, fieldValues, objIds);           
        else 
           tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), fieldNames, fieldValues,objIds);
    }
    if (ACONST.GENERATE_LOG) logger.info(tq.getQuery()); 
         
    if (getPage() > 0) {
      // Pages are 1-based, so page 3 with a page size of 30 starts at row 60 and reads 30 rows.
      // Page 0 or below sets no paging and the whole result is read.
      tq.setStartRow((getPage()-1)*getPagesize());
      tq.setNumRows(getPagesize());
    }
    
    // Paging must be set before this call, which runs the query. The result replaces maindata, so
    // a later insert on the same bean starts from it.
    maindata = tq.getTableResultset();
    EventListener.registerPostQueryParent("Member",fieldNames,fieldValues);
    
    return maindata;  
  }
  
  public TemplateTable DogetPostSelectChild(String rel, String fkf, String pkf, String[] fieldNames, String[] fieldValues, String objIds) {

     String sql = "";  
     TemplateTable rd = new TemplateTable();
     
     TemplateQuery tq = new TemplateQuery();
     EventListener.registerPreQueryChild("Member",rel,pkf,fkf,fieldNames,fieldValues);   
     if (tu.isEmptyValue(objIds))
       sql = tq.makeChildSql(getObject(), rel, fkf,pkf,fieldNames,fieldValues);
     else   
       sql = tq.makeChildObjectFilterSql(getObject(), rel, fkf,pkf,fieldNames,fieldValues,objIds);
     tq.setQuery(sql);
     rd = tq.getTableResultset();
     if (ACONST.GENERATE_LOG) logger.info(tq.getQuery()); 

     // The post-query child event fires only when at least one child row came back.
     if ( rd.getRowCount() >0)
        EventListener.registerPostQueryChild("Member",rel,pkf,fkf,fieldNames,fieldValues);  

     return rd;
  }

  public boolean DogetPostDelete(String[] fieldNames) {
     TemplateQuery tq = new TemplateQuery();
     String sql = tq.removeSql("Member", getParentobjid(), fieldNames);

     // An empty delete statement means nothing runs: no rules, no events, and the result is false.
     if (!tu.isEmptyValue(sql)) {
        tu.applyObjectRuleForDelete("Member", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
        EventListener.registerPreDeleteEvent("Member",getParentobjid());
        
        tq.setQuery(sql);
        if (ACONST.GENERATE_LOG) logger.info(tq.getQuery());        
        // The after-delete rule and event run, and true is returned, only when the delete yields
        // rows.
        if (tq.getTableResultset().getRowCount()>0) {
          tu.applyObjectRuleForDelete("Member", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
          EventListener.registerPostDeleteEvent("Member",getParentobjid());
          return true;
        }
     }
     return false;
  }

  public boolean DogetPostInsert() {
     String sql = null;  
     String pdata = "";
    
     TemplateQuery tq = new TemplateQuery();
     // An empty mainxml leaves sql null, so the call returns false below with the duplicate
     // warning, without touching the database.
     if (!tu.isEmptyValue(getMainxml())) {
          sql = tq.makeBulkSQL(true, getMainxml(), "Member2AssignTo", getUsername(), getGroupuser());
          maindata = tq.getTableData();
          tu.applyObjectRule("Member", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
          EventListener.registerPreInsertEvent("Member",maindata);
     }   

     if (sql == null) {
        if (ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
        return false;
     }
     if (ACONST.GENERATE_LOG) logger.info("parent ObjId=" + tq.getObjId());
     // The new ObjId is stored before the insert runs, so applyMTMRelation below links the new
     // record. It stays set even when the insert returns false.
     setParentobjid(tq.getObjId()); 
     tq.setQuery(sql +"\t\t end;");
     if (ACONST.GENERATE_LOG) logger.info(tq.getQuery());
     
     
     if (tq.getTableResultset().getRowCount()>0) {
      
        if (!pdata.equals(""))  
          pdata = "\n\t begin"+ pdata+"\n\t end;";
        if (!pdata.equals("")) 
          tu.executeQuery(pdata);          
        
        // The after-insert rules, relation and event run only when the insert yields rows.
        tu.applyObjectRule("Member", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
        tu.applyMTMRelation("Member","Member", getParentobjid());
        EventListener.registerPostInsertEvent("Member",maindata);
        
        return true;   
     }
    return false;
  }
  
}
