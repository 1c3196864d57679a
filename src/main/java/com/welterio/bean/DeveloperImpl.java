/*
 * Serves the Developer object through parent select, child select, delete and insert operations,
 * each building a fresh TemplateQuery and reading its table result set. Callers first fill the
 * state through the setters. That state is the object queried, parentobjid for a single record,
 * searchdata for searches, page and pagesize for paging, and mainxml, username and groupuser for
 * inserts. Each operation raises EventListener events under the name "Developer" around its query,
 * and delete and insert also apply the object rules before and after. The post events of child
 * select, delete and insert fire only when the result set has rows.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeveloperImpl {
	
	
 /**
  * These three static members are shared by every instance, and every log line below is written
  * only when ACONST.GENERATE_LOG is true.
  */
 protected static Log logger = LogFactory.getLog(DeveloperImpl.class);
 protected static  ApplicationConstants ACONST = new ApplicationConstants(); 
 protected static  TemplateUtility tu = new TemplateUtility(); 
	/**
	 * Replaced by DogetPostSelect with the parent result set and by DogetPostInsert with the
	 * parsed insert data, which the after-insert rule and post-insert event then receive.
	 */
	protected TemplateTable maindata=new TemplateTable();
	protected String searchdata;
 
 protected String object; 
 
 /**
  * When set, selects fetch the record whose ObjId equals it and delete removes that record;
  * DogetPostInsert overwrites it with the ObjId of the record it creates.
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
 /**
  * Rows per page, used only when page is above zero.
  */
 protected int pagesize=30; 
 protected int page;
 protected String mainxml;  
 public String DeveloperFilter="";
 
 public void setObject(String object){
  this.object = object;
 }
 
 public String getObject(){
  return this.object;
 }
 
 public void setFilters(String filters){
  this.filters = filters;
 }
 
 public String getFilters(){
  return this.filters;
 }
 
 public void setData(String data){
  this.data = data;
 }
 
 public String getData(){
  return this.data;
 }
 
 public void setRelationFilters(String filters){
  this.relationfilter = filters;
 }
 
 public String getRelationFilters(){
  return this.relationfilter;
 }
 
 public void setClientip(String clientip){
  this.clientip = clientip;
 }
 
 public String getClientip(){
  return this.clientip;
 }
 
 
 public void setPagesize(int pagesize){
  this.pagesize = pagesize;
 }
 
 public int getPagesize(){
  return this.pagesize;
 }
 
 public void setPage(int page){
  this.page = page;
 }
 
 public int getPage(){
  return this.page;
 }
 
 public void setToken(String token){
  this.token = token;
 }
 
 public String getToken(){
  return this.token;
 }
 
 public void setUsername(String username){
  this.username = username;
 }
 
 public String getUsername(){
  return this.username;
 } 
 
 public void setMainxml(String mainxml){
  this.mainxml = mainxml;
 } 
 
 public String getMainxml(){
  return this.mainxml;
 }  
 
 public void setGroupuser(String user){
  this.groupuser = user;
 } 
 
 public String getGroupuser(){
  return this.groupuser;
 }  
   
 public void setSearchdata(String sdata){
  this.searchdata = sdata;
 }
 
 public String getSearchdata(){
  return this.searchdata;
 }
 
 public void setParentobjid(String parentobjid){
  this.parentobjid = parentobjid;
 }
 
 public String getParentobjid(){
  return this.parentobjid;
 }
 
 
 /**
  * Picks one of four query builders: an empty objfilter picks the plain builders over the
  * objfilter ones, and a non-empty parentobjid picks a lookup by ObjId over a search parsed from
  * searchdata by getArrayData.
  */
 public TemplateTable DogetPostSelect(String[] dbmeta,String[] types,String objfilter,boolean isform){
  String sqlquery="";
  TemplateQuery tq = new TemplateQuery();
  EventListener.registerPreQueryParent("Developer",dbmeta,types);
  tq.setUserName(getUsername());
  if (isform) {
	tq.setIsForm(isform);
  }
  if(tu.isEmptyValue(objfilter)){ 
	  if(!tu.isEmptyValue(getParentobjid())){
	  sqlquery = tq.makeTableSelect(this.getObject(),"ObjId","=",getParentobjid(),dbmeta,types);
	  }else{
	  sqlquery = tq.makeSQL(this.getObject(),tq.getArrayData(getSearchdata()),dbmeta,types);
	  }
  }else{
	  if(!tu.isEmptyValue(getParentobjid())){
	  sqlquery = tq.makeTableSelectObjectFilter(this.getObject(),"ObjId","=",getParentobjid(),dbmeta,types,objfilter);
	  }else{
	  sqlquery = tq.makeObjectFilterSQL(this.getObject(),tq.getArrayData(getSearchdata()),dbmeta,types,objfilter);
	  }  
  }
		if (ACONST.GENERATE_LOG) {
				  logger.info(tq.getQuery());
		}
  // Pages count from 1, so page 3 with the default pagesize of 30 starts at row 60 and takes 30
  // rows; page 0 or below leaves the result unpaged.
  if(this.getPage()>0){
  tq.setStartRow((this.getPage()-1)*this.getPagesize());
  tq.setNumRows(this.getPagesize());  
  }
  maindata = tq.getTableResultset();
  EventListener.registerPostQueryParent("Developer",dbmeta,types);
  return maindata;
 }
 
 /**
  * Selects rows of the named relation for the given ids, using the objfilter builder when
  * objfilter is non-empty; the post-query event fires only when rows come back, so its listeners
  * never see an empty child result.
  */
 public TemplateTable DogetPostSelectChild(String relation,String mrelobjid,String objid, String[] dbmeta,String[] types,String objfilter){
		String sqlquery="";
		TemplateTable childdata=new TemplateTable();
		TemplateQuery tq=new TemplateQuery();
  EventListener.registerPreQueryChild("Developer",relation,objid,mrelobjid,dbmeta,types);
  if(tu.isEmptyValue(objfilter)){
  sqlquery  =  tq.makeChildSql(this.getObject(),relation,mrelobjid,objid,dbmeta,types); 
  }else{
  sqlquery  =  tq.makeChildObjectFilterSql(this.getObject(),relation,mrelobjid,objid,dbmeta,types,objfilter);  
  } 
  tq.setQuery(sqlquery); 
  childdata = tq.getTableResultset();
  if (ACONST.GENERATE_LOG) {
		  logger.info(tq.getQuery());
		  
  }
  if(childdata.getRowCount()>0){ 
		EventListener.registerPostQueryChild("Developer",relation,objid,mrelobjid,dbmeta,types);  
  }
  return childdata;
 }
 
 
 /**
  * Deletes the record named by parentobjid along with the given child tables. An empty statement
  * from removeSql returns false with no rules or events run; otherwise the before-rule and
  * pre-delete event run ahead of the statement, and the after-rule and post-delete event only when
  * it reports rows.
  */
 public boolean DogetPostDelete(String[] childtables){
  TemplateQuery tq = new TemplateQuery();
  String deletesql = tq.removeSql("Developer",getParentobjid(),childtables);
  if(!tu.isEmptyValue(deletesql)){  
  tu.applyObjectRuleForDelete("Developer",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
  EventListener.registerPreDeleteEvent("Developer",getParentobjid());
  tq.setQuery(deletesql);
  if (ACONST.GENERATE_LOG) {
		  logger.info(tq.getQuery());
  }
  if(tq.getTableResultset().getRowCount()>0){
  tu.applyObjectRuleForDelete("Developer",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
  EventListener.registerPostDeleteEvent("Developer",getParentobjid());
   return true;
  }
  
  }
  return false;
 }
 
 /**
  * Returns false when mainxml is empty or makeBulkSQL yields null; in the latter case the
  * before-rule and pre-insert event have already seen the parsed data.
  */
 public boolean DogetPostInsert(){
	String parsql=null;
	String chsql="";
  TemplateQuery tq=new TemplateQuery();

if(!tu.isEmptyValue(getMainxml())){
  parsql=tq.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
  maindata=tq.getTableData();
  tu.applyObjectRule("Developer",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
	EventListener.registerPreInsertEvent("Developer",maindata);
  }
if(parsql==null){
  if (ACONST.GENERATE_LOG) {
		  logger.info(" WARNING: Parent record exists! Duplicate record");
  }
   return false;
  }else{
  if (ACONST.GENERATE_LOG) {
		  logger.info("parent ObjId="+tq.getObjId());
  }
  
   // Stored before the statement runs so the many-to-many relation step after a successful insert
   // links to the new record's ObjId.
   this.setParentobjid(tq.getObjId());
   }
  // The end; terminator is appended to the generated text before it is run.
  tq.setQuery(parsql+"\t\t end;");

  if (ACONST.GENERATE_LOG) {
		  logger.info(tq.getQuery());
  }  
  // Success needs at least one row in the result set; only then do the after-rule, the
  // many-to-many relation step and the post-insert event run, in that order.
  if(tq.getTableResultset().getRowCount()>0){
   if(!chsql.equals("")) {chsql="\n\t begin"+chsql+"\n\t end;";}
  if(!chsql.equals("")){
  tu.executeQuery(chsql);
  }  
  
  tu.applyObjectRule("Developer",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
  tu.applyMTMRelation("Developer","Developer",getParentobjid());
   EventListener.registerPostInsertEvent("Developer",maindata);
   return true;
  }else {
  return false;
 }
 } 
 
}
