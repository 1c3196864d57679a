/*
 * Runs the generic template query layer for Boardresult records. A caller first sets request state
 * through the setters, such as object, username, parent id, search data and page, and then calls
 * one of the Doget methods. Each call builds its own TemplateQuery and wraps the database work in
 * EventListener pre and post hooks; insert and delete also apply object rules before and after.
 * The selects read the table name from getObject(), while events, rules, delete and insert use the
 * literal name Boardresult. parentobjid is shared state: selects and delete read it, and a
 * successful insert overwrites it with the new record's ObjId.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BoardresultImpl  {
protected static Log logger =  LogFactory.getLog(BoardresultImpl.class);
protected static ApplicationConstants ACONST = new ApplicationConstants();
protected static TemplateUtility tu = new TemplateUtility();
/**
 * Holds the latest parent data: DogetPostSelect stores its result rows here, and DogetPostInsert
 * stores the parsed insert data here for its rules and events.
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
 * Rows per page, used only when page is above zero; the default is 30.
 */
protected int pagesize=30;	
protected int page;  
protected String mainxml;
public String BoardresultFilter = "";
public void setObject(String v) {this.object = v; };
public  String getObject() {return this.object; }
public void setFilters(String v) {this.filters = v; };
public  String getFilters() {return this.filters; }
public void setData(String v) {this.data = v; };
public  String getData() {return this.data; }
public void setRelationFilters(String v) {this.relationfilter = v; };
public  String getRelationFilters() {return this.relationfilter; }
public void setClientip(String v) {this.clientip = v; };
public  String getClientip() {return this.clientip; }

public void setPagesize(int vi) {this.pagesize = vi; };
public  int getPagesize() { return this.pagesize; }
public void setPage(int vi) {this.page = vi; };
public  int getPage() { return this.page; }
public void setToken(String v) {this.token = v; };
public  String getToken() {return this.token; }
public void setUsername(String v) {this.username = v; };
public  String getUsername() {return this.username; }
public void setMainxml(String v) {this.mainxml = v; };
public  String getMainxml() {return this.mainxml; }
public void setGroupuser(String v) {this.groupuser = v; };
public  String getGroupuser() {return this.groupuser; }



public void setSearchdata(String v) {this.searchdata = v; };
public  String getSearchdata() {return this.searchdata; }
public void setParentobjid(String v) {this.parentobjid = v; };
public  String getParentobjid() {return this.parentobjid; }


/**
 * Picks one of four query builders, based on whether filter is empty and whether parentobjid is
 * set. A set parentobjid gives an ObjId equality lookup, otherwise searchdata drives the query.
 * The builders' results are not assigned, so the query is read back from q for logging and
 * execution.
 */
public TemplateTable DogetPostSelect(String[] cols,String[] types ,String filter){
  	String QuerySql = "";
	TemplateQuery q = new TemplateQuery();
EventListener.registerPreQueryParent("Boardresult",cols,types); 
   q.setUserName(getUsername());
 if(tu.isEmptyValue(filter)){
    if(!tu.isEmptyValue(getParentobjid()))
		q.makeTableSelect(getObject(),"ObjId","=",getParentobjid(),cols,types);
	else	
		 q.makeSQL(getObject(),q.getArrayData(getSearchdata()),cols,types);
 }else{
	 if(!tu.isEmptyValue(getParentobjid()))
	 	q.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(),cols,types,filter);
	 else	 
	 q.makeObjectFilterSQL(getObject(),q.getArrayData(getSearchdata()),cols,types,filter);
 }
	if(ACONST.GENERATE_LOG) logger.info(q.getQuery());
	// Paging has to be set before getTableResultset runs. For example, page 3 with pagesize 30
	// gives start row 60 and 30 rows; page 0 or below sets no row window.
	if(getPage() >0)
	{
	 q.setStartRow((getPage()-1)*getPagesize());
	 q.setNumRows(getPagesize());
	}  
   	 this.maindata= q.getTableResultset();
EventListener.registerPostQueryParent("Boardresult",cols,types); 
	return this.maindata;
}
  
/**
 * Here the builder returns the child SQL, which is then set on q explicitly. The parent table
 * comes from getObject(), and the child rows are linked through field and parentid.
 */
public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String[] cols,String[] types ,String filter){
	String QuerySql = "";
	TemplateTable childdata = new TemplateTable();
	TemplateQuery q = new TemplateQuery();
EventListener.registerPreQueryChild("Boardresult",childobject,parentid,field,cols,types); 
if(tu.isEmptyValue(filter))
	QuerySql = q.makeChildSql(getObject(),childobject,field,parentid,cols,types);
else
	QuerySql = q.makeChildObjectFilterSql(getObject(),childobject,field,parentid,cols,types,filter);
	q.setQuery(QuerySql);
   	 childdata = q.getTableResultset();
	if(ACONST.GENERATE_LOG) logger.info(q.getQuery());
// The post-query child event fires only when at least one row came back, while the pre-query event
// above always fires.
if(childdata.getRowCount()>0)
EventListener.registerPostQueryChild("Boardresult",childobject,parentid,field,cols,types); 
	return childdata;
}

/**
 * Deletes the record whose id is in parentobjid, so setParentobjid must be called first; the child
 * table names go to removeSql with it.
 */
public boolean DogetPostDelete(String[] childtables){
	String QuerySql = "";
	TemplateQuery q = new TemplateQuery();

		QuerySql = q.removeSql("Boardresult",getParentobjid(),childtables);

// If removeSql gives empty SQL, no rules or events run and the call returns false.
if(!tu.isEmptyValue(QuerySql)){		
	tu.applyObjectRuleForDelete("Boardresult",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
	EventListener.registerPreDeleteEvent("Boardresult",getParentobjid());

	q.setQuery(QuerySql);
	   if(ACONST.GENERATE_LOG) logger.info(q.getQuery());
   	// Success means the result set has rows. Otherwise the before rules and pre-delete event have
   	// already run, no after rules follow, and the call returns false.
   	if(q.getTableResultset().getRowCount()>0){
	tu.applyObjectRuleForDelete("Boardresult",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
	EventListener.registerPostDeleteEvent("Boardresult",getParentobjid());

		return true;		
	}	
}
	return false;
}

/**
 * An empty mainxml leaves insertsql null, so the call returns false and logs it as a duplicate.
 */
public boolean DogetPostInsert(){
	String insertsql = null;
	String childsql = "";
	TemplateQuery q = new TemplateQuery();
if(!tu.isEmptyValue(getMainxml())){
	// Builds the insert SQL from mainxml with the current username and groupuser, then reads the
	// parsed row data from q into maindata.
	insertsql = q.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
    this.maindata = q.getTableData(); 

	tu.applyObjectRule("Boardresult",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,this.maindata);
	EventListener.registerPreInsertEvent("Boardresult",this.maindata);

}
 	if(insertsql==null){
		if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
		return false;
	}else{
		if(ACONST.GENERATE_LOG) logger.info("parent ObjId=" + q.getObjId());
		// Storing the new ObjId makes getParentobjid return it, which applyMTMRelation below
		// depends on.
		setParentobjid(q.getObjId());
	}
		q.setQuery(insertsql + "\t\t end;");

	if(ACONST.GENERATE_LOG) logger.info(q.getQuery());
	// A non-empty result set counts as success and runs the after rules, the many-to-many relation
	// step and the post-insert event, in that order.
	if(q.getTableResultset().getRowCount()>0){

		if(childsql.equals(""))
			childsql = "";	
		else
			childsql = "\n\t begin" + childsql + "\n\t end;";
			if(!childsql.equals(""))	
				tu.executeQuery(childsql);	


	tu.applyObjectRule("Boardresult",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,this.maindata);
	tu.applyMTMRelation("Boardresult","Boardresult",getParentobjid());
	EventListener.registerPostInsertEvent("Boardresult",this.maindata);
	return true;		
	}	
	
	return false;
	
}
  
}
