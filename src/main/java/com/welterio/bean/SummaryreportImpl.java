/*
 * Reads, deletes and inserts records of the object set through setObject, reporting each step
 * under the name Summaryreport. Each call builds its SQL with a fresh TemplateQuery and wraps each
 * database step in EventListener notifications and TemplateUtility object rules. Callers first
 * fill the request state through the setters, and the Doget methods read it back through the
 * getters. DogetPostSelect and DogetPostInsert store their result table in the shared maindata
 * field. DogetPostInsert also replaces parentobjid with the new record's id, so a later select or
 * delete on the same instance targets that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SummaryreportImpl{
/**
 * Logger, constants and utility are static, so every instance shares them; ACONST.GENERATE_LOG
 * gates each logging call in this class.
 */
protected static Log logger = LogFactory.getLog(SummaryreportImpl.class);
protected static ApplicationConstants ACONST= new ApplicationConstants();
protected static TemplateUtility tu= new TemplateUtility();
// fields
protected TemplateTable maindata = new TemplateTable();
protected String searchdata;
protected String object;
/**
 * Id of the record that a select, delete or after-insert step works on; DogetPostInsert overwrites
 * it with the id of the record it inserts.
 */
protected String	parentobjid;
protected String	filters;
protected String	relationfilter;
protected String	data;
protected String	username;
protected String	groupuser;
protected String	token;
protected String	clientip;
protected String	admingroup;
/**
 * Rows per page, used only when page is above zero.
 */
protected int	pagesize=30;
/**
 * Page 0 (the int default) or below turns off paging, so the select returns every matching row.
 */
protected int	page;
protected String	mainxml;
public String SummaryreportFilter="";
// setter
	public void setObject ( String object) {
		this.object = object ;
	}
	// getter
	public String getObject( ) {
		return this.object ;
	}
	// setter
	public void setFilters ( String filters) {
		this.filters = filters ;
	}
	// getter
	public String getFilters( ) {
		return this.filters ;
	}
	// setter
	public void setData ( String data) {
		this.data = data ;
	}
	// getter
	public String getData( ) {
		return this.data ;
	}
	// setter
	public void setRelationFilters ( String relationfilter) {
		this.relationfilter = relationfilter ;
	}
	// getter
	public String getRelationFilters( ) {
		return this.relationfilter ;
	}
	// setter
	public void setClientip ( String clientip) {
		this.clientip = clientip ;
	}
	// getter
	public String getClientip( ) {
		return this.clientip ;
	}
	// setter
	public void setPagesize ( int pagesize) {
		this.pagesize = pagesize ;
	}
	// getter
	public int getPagesize( ) {
		return this.pagesize ;
	}
	// setter
	public void setPage ( int page) {
		this.page = page ;
	}
	// getter
	public int getPage( ) {
		return this.page ;
	}
	// setter
	public void setToken ( String token) {
		this.token = token ;
	}
	// getter
	public String getToken( ) {
		return this.token ;
	}
	// setter
	public void setUsername ( String username) {
		this.username = username ;
	}
	// getter
	public String getUsername( ) {
		return this.username ;
	}
	// setter
	public void setMainxml ( String mainxml) {
		this.mainxml = mainxml ;
	}
	// getter
	public String getMainxml( ) {
		return this.mainxml ;
	}
	// setter
	public void setGroupuser ( String groupuser) {
		this.groupuser = groupuser ;
	}
	// getter
	public String getGroupuser( ) {
		return this.groupuser ;
	}
	// setter
	public void setSearchdata ( String searchdata) {
		this.searchdata = searchdata ;
	}
	// getter
	public String getSearchdata( ) {
		return this.searchdata ;
	}
	// setter
	public void setParentobjid ( String parentobjid) {
		this.parentobjid = parentobjid ;
	}
	// getter
	public String getParentobjid( ) {
		return this.parentobjid ;
	}
/**
 * Builds one of four select queries, applies optional paging, runs the query and stores the result
 * in maindata before returning it. The pre-query event fires before the query is built and the
 * post-query event after it has run, both with the given fields and types. isform is passed to the
 * query only when true.
 */
public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter, boolean isform ) {
String objectfilter="";
TemplateQuery tq = new TemplateQuery();
EventListener.registerPreQueryParent("Summaryreport", fields, types);
tq.setUserName(getUsername());
if(isform)
tq.setIsForm(isform);

// Four cases: with or without objfilter, and with or without a parent id. A set parent id selects by
// ObjId equality and ignores searchdata.
if (tu.isEmptyValue(objfilter) ){
if (!tu.isEmptyValue(getParentobjid())){
tq.makeTableSelect(getObject(),"ObjId", "=", getParentobjid(), fields, types);
}else{
// Without a parent id, getArrayData turns the search string into the criteria passed to makeSQL.
tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), fields, types);
}
}else{
if (!tu.isEmptyValue(getParentobjid())){
tq.makeTableSelectObjectFilter(getObject(),"ObjId", "=", getParentobjid(), fields, types, objfilter);
}else{
tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), fields, types, objfilter);
}
}
if (ACONST.GENERATE_LOG)
logger.info(tq.getQuery());
// Paging has to be set before getTableResultset runs the query; page 3 with pagesize 30 gives
// start row (3-1)*30 = 60 and reads 30 rows.
if (getPage()>0){
tq.setStartRow((getPage()-1)*getPagesize());
tq.setNumRows(getPagesize());
}
// Overwrites the maindata field, so any earlier result on this instance is replaced.
maindata=tq.getTableResultset();
EventListener.registerPostQueryParent("Summaryreport", fields, types);
return maindata;
}
/**
 * Runs a child query for the childobject / field / parentid triple. Unlike DogetPostSelect, it never
 * touches the maindata field.
 */
public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields, String[] types, String objfilter ) {
String objectfilter="";
TemplateTable  maindata = new TemplateTable();
TemplateQuery tq = new TemplateQuery();
EventListener.registerPreQueryChild("Summaryreport", childobject, parentid, field, fields, types);
String sql="";
if (tu.isEmptyValue(objfilter) ){
// Here the built SQL is returned and set on the query explicitly, while the parent select relies
// on the make methods to set up the query themselves.
sql=tq.makeChildSql(getObject(), childobject, field, parentid, fields, types);
}else{
sql=tq.makeChildObjectFilterSql(getObject(), childobject, field, parentid, fields, types, objfilter);
}
tq.setQuery(sql);
maindata=tq.getTableResultset();
if (ACONST.GENERATE_LOG)
logger.info(tq.getQuery());
// The post-query child event fires only when rows came back, but the pre-query event always fires.
if (maindata.getRowCount()>0)
EventListener.registerPostQueryChild("Summaryreport", childobject, parentid, field, fields, types);
return maindata;
}
/**
 * Deletes the record with the current parentobjid, along with whatever removeSql adds for
 * childtables, and returns true only when the run reports at least one row. If removeSql yields an
 * empty statement, nothing runs and no rule or event fires.
 */
public boolean DogetPostDelete(String[] childtables) {
TemplateQuery tq = new TemplateQuery();
String sql= tq.removeSql("Summaryreport",getParentobjid(), childtables);
if (!tu.isEmptyValue(sql)){
// The before-rule and pre-delete event run ahead of the query; the after-rule and post-delete
// event run only when the query reports rows.
tu.applyObjectRuleForDelete("Summaryreport", ACONST.ACTION_DELETE ,ACONST.RULE_BEFORE, getParentobjid());
EventListener.registerPreDeleteEvent("Summaryreport", getParentobjid());
tq.setQuery(sql);
if (ACONST.GENERATE_LOG)
logger.info(tq.getQuery());
if (tq.getTableResultset().getRowCount()>0){
tu.applyObjectRuleForDelete("Summaryreport", ACONST.ACTION_DELETE ,ACONST.RULE_AFTER, getParentobjid());
EventListener.registerPostDeleteEvent("Summaryreport", getParentobjid());
return true;
}
}
return false;
}
/**
 * Inserts one record built from mainxml and returns true when the insert query reports rows. An
 * empty mainxml leaves sql null, so the method logs the duplicate-record warning and returns false
 * without running any rule or event.
 */
public boolean DogetPostInsert( ) {
String sql=null;
String childsql="";
TemplateQuery tq = new TemplateQuery();
if (!tu.isEmptyValue(getMainxml())){
sql = tq.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
// getTableData is read only after makeBulkSQL, and that table goes to the before-insert rule and
// pre-insert event.
maindata=tq.getTableData();
tu.applyObjectRule("Summaryreport", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE , maindata);
EventListener.registerPreInsertEvent("Summaryreport", maindata);
}
if (sql == null){
if (ACONST.GENERATE_LOG)
logger.info(" WARNING: Parent record exists! Duplicate record");
return false;
}
// parent objid
if (ACONST.GENERATE_LOG)
logger.info("parent ObjId="+tq.getObjId());
// The new id must be stored before applyMTMRelation, which reads it back through getParentobjid.
setParentobjid(tq.getObjId());
// The text end; with leading tabs is appended to the generated SQL before it runs.
tq.setQuery(sql+"\t\t end;");
if (ACONST.GENERATE_LOG)
logger.info(tq.getQuery());
// The after-insert rule, the relation step and the post-insert event all run only when the insert
// query returns at least one row.
if (tq.getTableResultset().getRowCount()>0){
String allsqls=(childsql.equals(""))?"":"\n\t begin"+childsql+"\n\t end;";
if (!allsqls.equals("")){
tu.executeQuery(allsqls);
}
tu.applyObjectRule("Summaryreport", ACONST.ACTION_INSERT, ACONST.RULE_AFTER , maindata);
tu.applyMTMRelation("Summaryreport","Summaryreport",getParentobjid());
    EventListener.registerPostInsertEvent("Summaryreport", maindata);
return true;
}
return false;
}
}
