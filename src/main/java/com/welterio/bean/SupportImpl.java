/*
 * Handles select, delete and insert requests for the object named by setObject, tagging rules and
 * events with the name Support. Callers set the request state through the setters, then call a
 * Doget method, which reads that state through the getters and builds its SQL with a new
 * TemplateQuery. EventListener hooks and TemplateUtility rules wrap each database step. The
 * maindata field keeps the last parent select or insert data, and a successful insert path stores
 * the new id in parentobjid for later calls on the same instance.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SupportImpl{
/**
 * Shared by every instance; logging happens only when ACONST.GENERATE_LOG is true.
 */
protected static Log logger = LogFactory.getLog(SupportImpl.class);
protected static ApplicationConstants ACONST= new ApplicationConstants();
protected static TemplateUtility tu= new TemplateUtility();
// fields
protected TemplateTable maindata = new TemplateTable();
protected String searchdata;
protected String object;
/**
 * Target id for ObjId selects and deletes; DogetPostInsert sets it to the inserted record's id.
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
 * Default of 30 rows per page, applied only when page is positive.
 */
protected int	pagesize=30;
/**
 * Zero or negative means no paging: all matching rows are returned.
 */
protected int	page;
protected String	mainxml;
public String SupportFilter="";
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
 * Runs a parent select and returns the rows, also keeping them in maindata. Pre- and post-query
 * events bracket the work, and setIsForm is called only when isform is true.
 */
public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter, boolean isform ) {
String objectfilter="";
TemplateQuery tq = new TemplateQuery();
EventListener.registerPreQueryParent("Support", fields, types);
tq.setUserName(getUsername());
if(isform)
tq.setIsForm(isform);

// Four branches: objfilter empty or not, and parent id set or not. A set parent id selects on
// ObjId equality and ignores searchdata.
if (tu.isEmptyValue(objfilter) ){
if (!tu.isEmptyValue(getParentobjid())){
tq.makeTableSelect(getObject(),"ObjId", "=", getParentobjid(), fields, types);
}else{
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
// Start row and row count must be set before getTableResultset; page 1 with pagesize 30 starts at
// row 0 and reads 30 rows.
if (getPage()>0){
tq.setStartRow((getPage()-1)*getPagesize());
tq.setNumRows(getPagesize());
}
// Replaces whatever maindata held before.
maindata=tq.getTableResultset();
EventListener.registerPostQueryParent("Support", fields, types);
return maindata;
}
/**
 * Child query for the childobject / field / parentid relation. The maindata field is left unchanged.
 */
public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields, String[] types, String objfilter ) {
String objectfilter="";
TemplateTable  maindata = new TemplateTable();
TemplateQuery tq = new TemplateQuery();
EventListener.registerPreQueryChild("Support", childobject, parentid, field, fields, types);
String sql="";
if (tu.isEmptyValue(objfilter) ){
// makeChildSql returns the SQL text, which is then set on the query before it runs.
sql=tq.makeChildSql(getObject(), childobject, field, parentid, fields, types);
}else{
sql=tq.makeChildObjectFilterSql(getObject(), childobject, field, parentid, fields, types, objfilter);
}
tq.setQuery(sql);
maindata=tq.getTableResultset();
if (ACONST.GENERATE_LOG)
logger.info(tq.getQuery());
// An empty child result skips the post-query event; the pre-query event has already fired
// regardless.
if (maindata.getRowCount()>0)
EventListener.registerPostQueryChild("Support", childobject, parentid, field, fields, types);
return maindata;
}
/**
 * Returns true only when the delete reports at least one row. An empty statement from removeSql
 * means no query, no rule and no event, and the result is false.
 */
public boolean DogetPostDelete(String[] childtables) {
TemplateQuery tq = new TemplateQuery();
String sql= tq.removeSql("Support",getParentobjid(), childtables);
if (!tu.isEmptyValue(sql)){
// The before-rule and pre-delete event run ahead of the query, while the after-rule and
// post-delete event run only on success.
tu.applyObjectRuleForDelete("Support", ACONST.ACTION_DELETE ,ACONST.RULE_BEFORE, getParentobjid());
EventListener.registerPreDeleteEvent("Support", getParentobjid());
tq.setQuery(sql);
if (ACONST.GENERATE_LOG)
logger.info(tq.getQuery());
if (tq.getTableResultset().getRowCount()>0){
tu.applyObjectRuleForDelete("Support", ACONST.ACTION_DELETE ,ACONST.RULE_AFTER, getParentobjid());
EventListener.registerPostDeleteEvent("Support", getParentobjid());
return true;
}
}
return false;
}
/**
 * Builds the insert from mainxml. If mainxml is empty, sql stays null and the method returns false
 * after the duplicate-record warning, with no rule or event run.
 */
public boolean DogetPostInsert( ) {
String sql=null;
String childsql="";
TemplateQuery tq = new TemplateQuery();
if (!tu.isEmptyValue(getMainxml())){
sql = tq.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
// The table data comes from the query only after makeBulkSQL; it feeds the before-insert rule and
// pre-insert event, and later the after-insert steps.
maindata=tq.getTableData();
tu.applyObjectRule("Support", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE , maindata);
EventListener.registerPreInsertEvent("Support", maindata);
}
if (sql == null){
if (ACONST.GENERATE_LOG)
logger.info(" WARNING: Parent record exists! Duplicate record");
return false;
}
// parent objid
if (ACONST.GENERATE_LOG)
logger.info("parent ObjId="+tq.getObjId());
// Stored before applyMTMRelation, which reads the id back through getParentobjid.
setParentobjid(tq.getObjId());
// Appends end; with tabs to the generated SQL before the query runs.
tq.setQuery(sql+"\t\t end;");
if (ACONST.GENERATE_LOG)
logger.info(tq.getQuery());
// The after-insert rule, the relation step and the post-insert event need at least one returned
// row; otherwise the method returns false.
if (tq.getTableResultset().getRowCount()>0){
String allsqls=(childsql.equals(""))?"":"\n\t begin"+childsql+"\n\t end;";
if (!allsqls.equals("")){
tu.executeQuery(allsqls);
}
tu.applyObjectRule("Support", ACONST.ACTION_INSERT, ACONST.RULE_AFTER , maindata);
tu.applyMTMRelation("Support","Support",getParentobjid());
    EventListener.registerPostInsertEvent("Support", maindata);
return true;
}
return false;
}
}
