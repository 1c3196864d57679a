/*
 * Runs selects, child selects, deletes and inserts for Resume records, each through a fresh
 * TemplateQuery that builds and executes the SQL. Each operation is bracketed by EventListener pre
 * and post events, and the writes also apply TemplateUtility before and after object rules.
 * Callers must set state first: object with searchdata or parentobjid for selects, parentobjid for
 * delete, and mainxml for insert. Insert writes the new ObjId back into parentobjid.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResumeImpl{
  /**
   * Shared by every instance as statics; maindata below is per instance and replaced by each
   * select or insert.
   */
  protected static Log logger = LogFactory.getLog(ResumeImpl.class);
  protected static ApplicationConstants ACONST=new ApplicationConstants();
  protected static TemplateUtility tu=new TemplateUtility();
  protected TemplateTable maindata=new TemplateTable();
  protected String searchdata,object,parentobjid,filters,relationfilter,data,username,groupuser,token,clientip,admingroup;
  /**
   * page starts at 0, which leaves paging off in DogetPostSelect; pagesize defaults to 30.
   */
  protected int pagesize=30,page;
  protected String mainxml;
  public String ResumeFilter="";

  public void setObject(String object){this.object=object;}
  public String getObject(){return this.object;}
  public void setFilters(String filters){this.filters=filters;}
  public String getFilters(){return this.filters;}
  public void setData(String data){this.data=data;}
  public String getData(){return this.data;}
  public void setRelationFilters(String relationfilter){this.relationfilter=relationfilter;}
  public String getRelationFilters(){return this.relationfilter;}
  public void setClientip(String clientip){this.clientip=clientip;}
  public String getClientip(){return this.clientip;}
  public void setPagesize(int pagesize){this.pagesize=pagesize;}
  public int getPagesize(){return this.pagesize;}
  public void setPage(int page){this.page=page;}
  public int getPage(){return this.page;}
  public void setToken(String token){this.token=token;}
  public String getToken(){return this.token;}
  public void setUsername(String username){this.username=username;}
  public String getUsername(){return this.username;}
  public void setMainxml(String mainxml){this.mainxml=mainxml;}
  public String getMainxml(){return this.mainxml;}
  public void setGroupuser(String groupuser){this.groupuser=groupuser;}
  public String getGroupuser(){return this.groupuser;}
  public void setSearchdata(String searchdata){this.searchdata=searchdata;}
  public String getSearchdata(){return this.searchdata;}
  public void setParentobjid(String parentobjid){this.parentobjid=parentobjid;}
  public String getParentobjid(){return this.parentobjid;}

  /**
   * Queries the table named by getObject(), not a fixed table, while events still use the name
   * "Resume"; the rows are returned and also kept in maindata.
   */
  public TemplateTable DogetPostSelect(String fields[],String types[],String filter,boolean isForm){
    String sql="";
    TemplateQuery query=new TemplateQuery();
    EventListener.registerPreQueryParent("Resume",fields,types);
    query.setUserName(getUsername());
    if(isForm)
      query.setIsForm(isForm);
    // A set parentobjid selects that one record by ObjId, otherwise searchdata is split into
    // search terms; a non-empty filter switches either case to its object-filter variant.
    if(TemplateUtility.isEmptyValue(filter)){
	 if(!TemplateUtility.isEmptyValue(getParentobjid()))
          query.makeTableSelect(getObject(),"ObjId","=",getParentobjid(),fields,types);
        else
          query.makeSQL(getObject(),query.getArrayData(getSearchdata()),fields,types);
    }else{
       if(!TemplateUtility.isEmptyValue(getParentobjid()))
          query.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(),fields,types,filter);
        else
          query.makeObjectFilterSQL(getObject(),query.getArrayData(getSearchdata()),fields,types,filter);
    }
    // The make* call above leaves its SQL inside the query object, so it can be logged and run
    // without setQuery.
    if(ACONST.GENERATE_LOG)
       logger.info(query.getQuery());
    // Paging applies only for page 1 or higher: page 3 with pagesize 30 starts at row (3-1)*30=60
    // and fetches 30 rows.
    if(getPage()>0){
       query.setStartRow((getPage()-1)*getPagesize());
       query.setNumRows(getPagesize());
    }
    maindata=query.getTableResultset();
    EventListener.registerPostQueryParent("Resume",fields,types);
    return maindata;
  }

  public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String fields[],String types[],String filter){
    String sql="";
    TemplateTable result=new TemplateTable();
    TemplateQuery query=new TemplateQuery();
    EventListener.registerPreQueryChild("Resume",childobject,parentid,field,fields,types);
    if(TemplateUtility.isEmptyValue(filter))
      sql=query.makeChildSql(getObject(),childobject,field,parentid,fields,types);
    else
	  sql=query.makeChildObjectFilterSql(getObject(),childobject,field,parentid,fields,types,filter);
    query.setQuery(sql);
    result= query.getTableResultset();
    if(ACONST.GENERATE_LOG)
      logger.info(query.getQuery());
    // The pre-query event always fires; the post-query event fires only when at least one child
    // row came back.
    if(result.getRowCount()>0)
      EventListener.registerPostQueryChild("Resume",childobject,parentid,field,fields,types);
    return result;
  }

  public boolean DogetPostDelete(String[] childtables){
    TemplateQuery query=new TemplateQuery();
    String sql=query.removeSql("Resume",getParentobjid(),childtables);
    // The record deleted is the one in parentobjid; an empty statement from removeSql skips rules,
    // events and execution and returns false.
    if(!TemplateUtility.isEmptyValue(sql)){
      tu.applyObjectRuleForDelete("Resume",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
      EventListener.registerPreDeleteEvent("Resume",getParentobjid());
      query.setQuery(sql);
      if(ACONST.GENERATE_LOG)
         logger.info(query.getQuery());
      // After-rules and the post-delete event need a non-empty result; otherwise the before-steps
      // have already run but false is returned.
      if(query.getTableResultset().getRowCount()>0){
         tu.applyObjectRuleForDelete("Resume",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
          EventListener.registerPostDeleteEvent("Resume",getParentobjid());
         return true;
      }
    }
    return false;
  }

 public boolean DogetPostInsert(){
   String sql=null,childsql="";
   TemplateQuery query=new TemplateQuery();
   if(!TemplateUtility.isEmptyValue(getMainxml())){
     sql=query.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
     maindata=query.getTableData();
     tu.applyObjectRule("Resume",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
     EventListener.registerPreInsertEvent("Resume",maindata);
   }
   // sql stays null when mainxml is empty, or when makeBulkSQL yields null, which the log treats
   // as a duplicate parent.
   if(sql==null){
   if(ACONST.GENERATE_LOG)
    logger.info(" WARNING: Parent record exists! Duplicate record");
   return false;
  }
   //take the primary key of the parent record.
   if(ACONST.GENERATE_LOG)
      logger.info("parent ObjId=" + query.getObjId());
   // Stored before execution so the after-rule and applyMTMRelation below reach the new record
   // through getParentobjid().
   this.setParentobjid(query.getObjId());
   //close the parent sql block and execute it.
   query.setQuery(sql+"\t\t end;");
   if(ACONST.GENERATE_LOG)
     logger.info(query.getQuery());
   if(query.getTableResultset().getRowCount()>0){
       if(!childsql.equals(""))
          childsql="\n\t begin"+childsql+"\n\t end;";
       if(!childsql.equals(""))
         tu.executeQuery(childsql);
       // Reached only when the insert returned rows, so a failed insert runs no after-steps.
       tu.applyObjectRule("Resume",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
       tu.applyMTMRelation("Resume","Resume",getParentobjid());
       EventListener.registerPostInsertEvent("Resume",maindata);
      return true;
    }
   return false;
  }
  
}
