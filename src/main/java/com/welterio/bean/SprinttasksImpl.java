/*
 * Wraps one "Sprinttasks" object in a bean: callers fill its request state through the setters,
 * then call one of four operations that build SQL with TemplateQuery and run it. The operations
 * are a parent select, a child select, a delete keyed by parentobjid and an insert built from
 * mainxml. Each operation is bracketed by EventListener pre/post calls, and delete and insert also
 * apply TemplateUtility object rules before and after the statement. The parent select and insert
 * overwrite maindata, and insert also stores the new record id into parentobjid. The logger,
 * constants and utility are static, so all instances share them.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SprinttasksImpl  {

protected static Log logger = LogFactory.getLog(SprinttasksImpl.class);
protected static ApplicationConstants ACONST=new ApplicationConstants();
protected static TemplateUtility  tu=new cms.service.template.TemplateUtility();
/**
 * Result holder; each select and insert overwrites it, so it reflects only the last call.
 */
protected TemplateTable maindata=new TemplateTable();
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
 * Page size defaults to 30 rows and matters only when page is above zero.
 */
protected int pagesize=30;
/**
 * One-based page number; zero, the int default, turns paging off and returns all rows.
 */
protected int page;

protected String mainxml;
public String SprinttasksFilter="";

/**
 * Default Constructor
 */
 public SprinttasksImpl() 
 {

 }
 public void setObject(String object)
 {
   this.object = object;
 }

 public String getObject()
 {
   return this.object;
 }

 public void setFilters(String filters)
 {
   this.filters = filters;
 }

 public String getFilters()
 {
   return this.filters;
 }

 public void setData(String data)
 {
   this.data = data;
 }

 public String getData()
 {
   return this.data;
 }

 public void setRelationFilters(String relationfilter)
 {
   this.relationfilter = relationfilter;
 }

 public String getRelationFilters()
 {
   return this.relationfilter;
 }


 public void setClientip(String clientip)
 {
   this.clientip = clientip;
 }

 public String getClientip()
 {
   return this.clientip;
 }


 public void setPagesize(int pagesize)
 {
   this.pagesize = pagesize;
 }

 public int getPagesize()
 {
   return this.pagesize;
 }

 public void setPage(int page)
 {
   this.page = page;
 }

 public int getPage()
 {
   return this.page;
 }

 public void setToken(String token)
 {
   this.token = token;
 }

 public String getToken()
 {
   return this.token;
 }

 public void setUsername(String username)
 {
   this.username = username;
 }

 public String getUsername()
 {
   return this.username;
 }

 public void setMainxml(String mainxml)
 {
   this.mainxml = mainxml;
 }

 public String getMainxml()
 {
   return this.mainxml;
 }

 public void setGroupuser(String groupuser)
 {
   this.groupuser = groupuser;
 }

 public String getGroupuser()
 {
   return this.groupuser;
 }

 public void setSearchdata(String searchdata)
 {
   this.searchdata = searchdata;
 }

 public String getSearchdata()
 {
   return this.searchdata;
 }

 public void setParentobjid(String parentobjid)
 {
   this.parentobjid = parentobjid;
 }

 public String getParentobjid()
 {
   return this.parentobjid;
 }

 /**
  * Picks one of four builders: with parentobjid set it selects that record by ObjId, otherwise it
  * searches with searchdata parsed by getArrayData; a non-empty objfilter switches to the
  * ObjectFilter variants.
  */
 public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter,boolean isForm)
 {

String sql="";

TemplateQuery query = new TemplateQuery();


// The pre-query event fires before any SQL is built, so listeners see only the field and type
// arrays.
EventListener.registerPreQueryParent("Sprinttasks",fields , types);

query.setUserName(getUsername());

// setIsForm is called only for true, so a false leaves whatever default TemplateQuery has.
if(isForm) query.setIsForm(isForm);

if(tu.isEmptyValue(objfilter) ) 
{ // TemplateUtility.isEmptyValue 

	if(!tu.isEmptyValue(getParentobjid()) ) 

		query.makeTableSelect(getObject(),"ObjId","=", getParentobjid(),fields , types);

	else 
			query.makeSQL(getObject(), query.getArrayData(getSearchdata()), fields , types);
  
}
else  
{
	if(!tu.isEmptyValue(getParentobjid()) ) 

		query.makeTableSelectObjectFilter(getObject(),"ObjId","=", getParentobjid(),fields , types,objfilter);

	else 
			query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), fields , types,objfilter);
	} //end TemplateUtility.isEmptyValue

if(ApplicationConstants.GENERATE_LOG) logger.info(query.getQuery() );

// Example: page 3 with pagesize 30 starts at row (3-1)*30 = 60 and takes 30 rows; page 1 starts at
// row 0.
if(getPage()>0)  
{  // apply paging to the result cursor
	query.setStartRow (((getPage() - 1) * getPagesize()) );
	query.setNumRows (getPagesize() );
    	
}
// The query runs here, after paging is set, and its table replaces maindata.
maindata=query.getTableResultset();

// Event invocations
EventListener.registerPostQueryParent("Sprinttasks",fields , types);

return(maindata);
}

// process selecting child record
public TemplateTable  DogetPostSelectChild(String childobject ,String field,String parentid, String[] fields , String[] types, String objfilter)
{
	String sql="";
	// This empty table is discarded once the query result is assigned below.
	TemplateTable childdata=new TemplateTable();
TemplateQuery query = new TemplateQuery();


// Event invocations
EventListener.registerPreQueryChild("Sprinttasks",childobject,parentid , field,fields , types);


  // An empty objfilter uses the plain child SQL; otherwise the filter is passed to the builder.
  if(tu.isEmptyValue(objfilter) ) 
  {
	sql=query.makeChildSql(getObject(), childobject, field, parentid,fields , types);
	
  }else{
	
	sql=query.makeChildObjectFilterSql(getObject(), childobject, field, parentid, fields , types,objfilter);
  }
// Child builders return the SQL as a string, so it must be set on the query before running; unlike
// the parent select, no paging is applied.
query.setQuery(sql);
childdata=query.getTableResultset();

	if(ApplicationConstants.GENERATE_LOG) logger.info(query.getQuery() );

// The post-query child event fires only when rows came back; an empty result skips it.
if(childdata.getRowCount()>0)
{

	EventListener.registerPostQueryChild("Sprinttasks",childobject,parentid , field,fields , types);
}
return childdata;
}

//process deleting main object's record
 public boolean DogetPostDelete(String[] childtables)
 {
 	String sql="";
	TemplateQuery query = new TemplateQuery();
    
	// The delete SQL covers parentobjid and the given child tables; an empty result means nothing
	// is run, and the method returns false without rules or events.
	sql=query.removeSql("Sprinttasks",getParentobjid() ,childtables);
    	
	if(!tu.isEmptyValue(sql)) 
	{
		// Before-rules and the pre-delete event run before the statement executes, so they act
		// while the record still exists.
		tu.applyObjectRuleForDelete ("Sprinttasks",ACONST.ACTION_DELETE ,ACONST.RULE_BEFORE, getParentobjid());
		
		EventListener.registerPreDeleteEvent("Sprinttasks",getParentobjid());

		query.setQuery(sql);

		if(ApplicationConstants.GENERATE_LOG) logger.info(query.getQuery ());	   

		// Success is judged by the row count the executed statement returns; zero rows gives false
		// and skips the after-rule and post event.
		if(query.getTableResultset().getRowCount()>0) 
		{
			tu.applyObjectRuleForDelete ("Sprinttasks",ACONST.ACTION_DELETE ,ACONST.RULE_AFTER, getParentobjid());
			EventListener.registerPostDeleteEvent("Sprinttasks",getParentobjid());
			return true;
	
		}else
			return false;
	}else
		return false;	

}

//process inserting main object record 
 public boolean DogetPostInsert()
 {
	String sql = null,extsql="";

	
	TemplateQuery query = new TemplateQuery();

	// With empty mainxml, sql stays null and the method falls through to the duplicate-record
	// warning and returns false.
	if (!tu.isEmptyValue( getMainxml() )) 
	{
		// makeBulkSQL builds the insert block and fills the table data and ObjId read below; a
		// null result is treated as an existing parent record.
		sql = query.makeBulkSQL(true, getMainxml() , "", getUsername(), getGroupuser());
		maindata=query.getTableData();

		// The before-rule and pre-insert event run as soon as the data is parsed, even if the null
		// check then rejects the insert.
		tu.applyObjectRule ("Sprinttasks",ACONST.ACTION_INSERT ,ACONST.RULE_BEFORE, maindata);		

		EventListener.registerPreInsertEvent("Sprinttasks",maindata);
	}
	if(sql==null)
	{
		if(ApplicationConstants.GENERATE_LOG) logger.info (" WARNING: Parent record exists! Duplicate record");
		return false;
	}else
	{
		if(ApplicationConstants.GENERATE_LOG) logger.info ("parent ObjId="+query.getObjId());
	}

	// The new id is stored so applyMTMRelation below, and later delete or select calls on this
	// bean, target the inserted record.
	setParentobjid(query.getObjId());

	// Closes the block that makeBulkSQL opened before it is executed.
	sql=sql+"\t\t end;";

	query.setQuery(sql);

	if(ApplicationConstants.GENERATE_LOG) logger.info (query.getQuery ());

	if(query.getTableResultset().getRowCount()>0)
	{
        if(extsql.equals(""))
		 extsql="";
        else 
		 extsql="\n\t begin"+extsql+"\n\t end;";
		
        if(!extsql.equals("")) tu.executeQuery(extsql);

		// After-rule, many-to-many relation and post-insert event run only when the insert
		// returned rows.
		tu.applyObjectRule ("Sprinttasks",ACONST.ACTION_INSERT ,ACONST.RULE_AFTER, maindata);
		tu.applyMTMRelation ("Sprinttasks", "Sprinttasks", getParentobjid());

		EventListener.registerPostInsertEvent("Sprinttasks",maindata);
      return true;
   }else
     return false;
}


}
