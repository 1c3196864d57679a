/*
 * Holds request state for Featurelist records (search text, parent id, filters, paging, user and
 * XML payload), which callers set through the accessors before calling one of the four Doget
 * operations, each built on a fresh TemplateQuery. Every operation wraps its query in
 * EventListener pre and post calls, and delete and insert also run TemplateUtility object rules
 * before and after execution. DogetPostSelect reads object, parentobjid, searchdata and the paging
 * fields, DogetPostDelete reads parentobjid, and DogetPostInsert reads mainxml, username and
 * groupuser and then writes the new ObjId back into parentobjid.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FeaturelistImpl
{
protected static Log        logger=LogFactory.getLog(FeaturelistImpl.class);
protected static ApplicationConstants    ACONST=new ApplicationConstants();
protected static TemplateUtility tu=new TemplateUtility();
/**
 * Shared by DogetPostSelect, which stores its result set here, and DogetPostInsert, which stores
 * the table data built from the XML, so it holds whatever the last of those calls produced.
 */
protected TemplateTable     maindata=new TemplateTable();

protected   String searchdata,object,parentobjid,filters,relationfilter,data,username,groupuser,token,clientip,admingroup;
/**
 * pagesize defaults to 30 while page starts at 0, and a page of 0 or less turns paging off in
 * DogetPostSelect.
 */
protected   int   pagesize=30,page;
protected   String mainxml;

public String	FeaturelistFilter="";

public void setObject(String object)
{
  this.object=object;
}

public String getObject()
{
  return this.object;
}

public void setFilters(String filter)
{
  this.filters=filter;
}

public String getFilters()
{
  return this.filters;
}


public void setData(String data)
{
  this.data=data;
}

public String getData()
{
  return this.data;
}

public void setRelationFilters(String relationfilter)
{
  this.relationfilter=relationfilter;
}

public String getRelationFilters()
{
  return this.relationfilter;
}

public void setClientip(String clientip)
{
  this.clientip=clientip;
}

public String getClientip()
{
  return this.clientip;
}

public void setPagesize(int pagesize)
{
  this.pagesize=pagesize;
}
public int getPagesize()
{
  return this.pagesize;
}

public void setPage(int page)
{
  this.page=page;
}
public int getPage()
{
  return this.page;
}

public void setToken(String token)
{
  this.token=token;
}
public String getToken()
{
  return this.token;
}

public void setUsername(String username)
{
  this.username=username;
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
  this.groupuser=groupuser;
}
public String getGroupuser()
{
  return this.groupuser;
}

public void setSearchdata(String searchdata)
{
  this.searchdata=searchdata;
}

public String getSearchdata()
{
  return this.searchdata;
}

public void setParentobjid(String parentobjid)
{
  this.parentobjid=parentobjid;
}

public String getParentobjid()
{
  return this.parentobjid;
}


//export method
public TemplateTable DogetPostSelect(String[] fields,String types[], String objectfilter, boolean isform)
{
  //actual select
  String  searchclause="";
  TemplateQuery   query=new TemplateQuery();
  EventListener.registerPreQueryParent("Featurelist",fields, types);
  query.setUserName(this.getUsername());
  // The form flag reaches the query only when true, so a false value leaves the query's own
  // setting untouched.
  if(isform)
  {
      query.setIsForm(isform);
  }

  // Four query shapes come from two tests: a non-empty parent id fetches that record by ObjId and
  // an empty one builds from the parsed search data, while a non-empty objectfilter selects the
  // filtered variant of either.
  if(tu.isEmptyValue(objectfilter))
  {
    if(!tu.isEmptyValue(getParentobjid()))
    {
      query.makeTableSelect(getObject(),"ObjId" ,"=",getParentobjid(),fields, types);
    }
    else
    {
      query.makeSQL(getObject(), query.getArrayData(getSearchdata()), fields, types);
    }
  }
  else
  {
    if(!tu.isEmptyValue(getParentobjid()))
    {
      query.makeTableSelectObjectFilter(getObject(),"ObjId" ,"=",getParentobjid(),fields, types, objectfilter);
    }
    else
    {
      query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), fields, types, objectfilter);
    }
  }
  if (ApplicationConstants.GENERATE_LOG) logger.info(query.getQuery());
  // Paging skips whole pages, so page 3 with pagesize 30 gives startrow 60 and 30 rows; it must be
  // set before the result set is fetched below.
  if(this.getPage()>0)
  {
    int startrow=(this.getPage()-1)*this.getPagesize();
    query.setStartRow(startrow);
    query.setNumRows(this.getPagesize());
   }

  maindata=query.getTableResultset();

  EventListener.registerPostQueryParent("Featurelist",fields, types);
  return maindata;
}

/**
* performs getFieldwise export for child record
* @param  childobject child object name
* @param  field relation field on the child side
* @param  parentid id of the parent record
* @param  childFields fields to export
* @param  types types of the fields
* @param  where where condition for child fetch if specified
*/
public TemplateTable DogetPostSelectChild(String childobject,String field, String parentid, String[] childFields,String types[], String where)
{
 String    sql="";
  TemplateTable     table=new TemplateTable();
  TemplateQuery     query=new TemplateQuery();

  EventListener.registerPreQueryChild("Featurelist",childobject,parentid,field, childFields, types);

  // An empty where selects the plain child SQL, and any other value is handed on as an extra
  // filter for the child fetch.
  if(tu.isEmptyValue(where))
      sql=query.makeChildSql(getObject(),childobject,field,parentid,childFields, types);
  else
      sql=query.makeChildObjectFilterSql(getObject(),childobject,field,parentid,childFields, types, where);

  query.setQuery(sql);

  table=query.getTableResultset();

  if (ApplicationConstants.GENERATE_LOG) logger.info(query.getQuery());
  // The post-query child event fires only when at least one child row came back, whereas the
  // parent select fires its post event every time.
  if(table.getRowCount()>0)
  EventListener.registerPostQueryChild("Featurelist",childobject,parentid,field, childFields, types);
  return table;
}

//-----------------------------------------------------------------------------------------------------------------

/**
* performs compiled delete operation only on target record i.e one parent ID
* @param  childtables child tables passed to the removal query
* @return boolean true if delete operation was successful.
*/
public boolean DogetPostDelete(String[] childtables)
{
TemplateQuery query=new TemplateQuery();
// An empty removal statement skips the rules, events and execution, so the method returns false
// without touching anything.
String      removalSql=query.removeSql("Featurelist",this.getParentobjid(), childtables);

if(!tu.isEmptyValue(removalSql))
{

	tu.applyObjectRuleForDelete("Featurelist",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
  EventListener.registerPreDeleteEvent("Featurelist",getParentobjid());

  query.setQuery(removalSql);
  if (ApplicationConstants.GENERATE_LOG) logger.info(query.getQuery());

  // Success means the statement returned rows; with none the after rule and post-delete event are
  // skipped and false is returned, although the before rule and pre-delete event have already run.
  if(query.getTableResultset().getRowCount()>0)
  {
    tu.applyObjectRuleForDelete("Featurelist",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
    EventListener.registerPostDeleteEvent("Featurelist",getParentobjid());
    return true;
  }
}
return false;
}
//-----------------------------------------------------------------------------------------------------------------

/**
* performs the XML compile insert
* concate batch queries
*/
public boolean DogetPostInsert()
{
String            insertSql=null,mtmSql="";
TemplateQuery     query=new TemplateQuery();

if(!tu.isEmptyValue(getMainxml()))
{
  // The insert statement and its table data come from mainxml together with the user and group,
  // and that data feeds the before rule and pre-insert event.
  insertSql=query.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
  maindata= query.getTableData();

	tu.applyObjectRule("Featurelist",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
  EventListener.registerPreInsertEvent("Featurelist",maindata);
}


// insertSql also stays null when mainxml is empty, so an empty payload returns false the same way
// a duplicate does.
if(insertSql==null)//no insert was built: record already exists
{
  if (ApplicationConstants.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
  return false;
}


if (ApplicationConstants.GENERATE_LOG) logger.info("parent ObjId="+query.getObjId());
// The new ObjId becomes the parent id so that the MTM relation step below works on the record just
// inserted.
this.setParentobjid(query.getObjId());

// The built batch is closed with an end terminator before it is run.
query.setQuery(insertSql+"\t\t end;");

if (ApplicationConstants.GENERATE_LOG) logger.info(query.getQuery());

if(query.getTableResultset().getRowCount()>0)
{
  String   mtmBlock="";

  //avoid empty insert
  if(mtmSql.equals(""))
  mtmBlock="";
  else
  mtmBlock="\n\t begin"+mtmSql+"\n\t end;";

  //batch insert is successful
  if(!mtmBlock.equals("")) tu.executeQuery(mtmBlock);

 	// The after rule, MTM relation and post-insert event run only once the insert has returned
 	// rows.
 	tu.applyObjectRule("Featurelist",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
  tu.applyMTMRelation("Featurelist","Featurelist",getParentobjid());

  EventListener.registerPostInsertEvent("Featurelist",maindata);
  return true;
}


return false;
}

}
