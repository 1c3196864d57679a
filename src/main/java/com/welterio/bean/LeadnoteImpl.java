/*
 * Builds and runs select, child-select, delete and insert operations for the Leadnote object
 * through TemplateQuery. TemplateUtility applies object rules, and EventListener receives pre and
 * post notifications around each operation. Callers first fill the bean through its setters
 * (object, username, searchdata, parentobjid, page, pagesize, mainxml), then call one Doget
 * method. The parentobjid field is the shared key: it narrows a select to one ObjId, names the
 * record to delete, and an insert overwrites it with the new ObjId. The maindata table holds the
 * last select result or the parsed insert data.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LeadnoteImpl  {
    protected static Log logger = LogFactory.getLog(LeadnoteImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants(); 
	protected static TemplateUtility tu = new TemplateUtility(); 
	/**
	 * Each DogetPostSelect overwrites this with its result rows, and each DogetPostInsert
	 * overwrites it with the data parsed from mainxml, so it reflects whichever ran last.
	 */
	protected TemplateTable    maindata=new TemplateTable();
	protected String    searchdata;
	protected String    object;
	protected String    parentobjid;
	protected String    filters;
	protected String    relationfilter;
	protected String    data;
	protected String    username;
	protected String    groupuser;
        protected String    token;
	protected String    clientip;
	protected String    admingroup;
	/**
	 * Rows per page, 30 by default; page stays 0 unless set, and any page that is not above 0
	 * leaves the query unpaged.
	 */
	protected int    pagesize=30;
	protected int    page;
	protected String    mainxml;
    public  String LeadnoteFilter="";
// -- END OF DATA FIELDS --
   public void setObject(String object)
   {
	  this.object=object;
   }
   public String getObject()
   {
      return this.object;
   }
	public void setFilters(String filters)
	{
	this.filters=filters;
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



     public void    setUsername(String username)
     {
      this.username=username;
     }
     public String  getUsername()
     {
     return this.username;
     }
    public void    setMainxml(String mainxml)
    {
      this.mainxml=mainxml;
    }
    public String  getMainxml()
    {
      return this.mainxml;
    }
    public void    setGroupuser(String groupuser)
    {
      this.groupuser=groupuser;
    }
    public String  getGroupuser()
    {
    return this.groupuser;
    }

    public void    setSearchdata(String searchdata)
    {
      this.searchdata=searchdata;
    }
    public String  getSearchdata()
    {
    return this.searchdata;
    }
    public void    setParentobjid(String parentobjid)
    {
      this.parentobjid=parentobjid;
    }

    public String  getParentobjid()
    {
    return this.parentobjid;
    }

	 /**
	  * Returns rows of the bean's object. The query builder is picked by two tests, whether
	  * objfilter is empty and whether parentobjid is set, which gives four paths.
	  */
	 public TemplateTable DogetPostSelect(String[] fields,String[] types,String objfilter,boolean isform)
	{
	     String sqlSelectQuery="";
	    TemplateQuery tq=new TemplateQuery();
	    EventListener.registerPreQueryParent("Leadnote",fields,types);

	    tq.setUserName(this.getUsername());
            if(isform) tq.setIsForm(isform);

	    if(tu.isEmptyValue(objfilter))
	    {
	           // A set parentobjid narrows the select to the row whose ObjId equals it; otherwise
	           // getArrayData turns the searchdata string into search criteria.
	           if(!tu.isEmptyValue(this.getParentobjid()))
	        {
	               sqlSelectQuery=tq.makeTableSelect(this.getObject(),"ObjId","=",this.getParentobjid(),fields,types);
	        }
	        else
              {
                 sqlSelectQuery=tq.makeSQL(this.getObject(),tq.getArrayData(this.getSearchdata()),fields,types);
              }
	    }
	    else
	    {

	           if(!tu.isEmptyValue(this.getParentobjid()))
	        {
                 sqlSelectQuery=tq.makeTableSelectObjectFilter(this.getObject(),"ObjId","=",this.getParentobjid(),fields,types,objfilter);
              }
	        else
              {

                 sqlSelectQuery=tq.makeObjectFilterSQL(this.getObject(),tq.getArrayData(this.getSearchdata()),fields,types,objfilter);
              }

        }

        // This is logged before the paging window below is set on the query.
        if(ACONST.GENERATE_LOG) logger.info(tq.getQuery());

	    // Page numbers start at 1: page 3 with pagesize 30 starts at row (3-1)*30 = 60 and takes
	    // 30 rows.
	    if(this.getPage()>0)
	    {
	            tq.setStartRow((this.getPage()-1)*this.getPagesize());
	            tq.setNumRows(this.getPagesize());
	    }
        maindata=tq.getTableResultset();

		EventListener.registerPostQueryParent("Leadnote",fields,types);
	return maindata;
	}
	/**
	 * Reads rows of childobject linked to parentid through field; a non-empty objfilter adds an
	 * object filter. The post-query event fires only when at least one row comes back.
	 */
	public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String[] fields,String[] types,String objfilter)
	{
	         String sqlSelectQuery="";
                TemplateTable tt=new TemplateTable();
            TemplateQuery tq=new TemplateQuery();
	    EventListener.registerPreQueryChild("Leadnote",childobject,parentid,field,fields,types);
		if(tu.isEmptyValue(objfilter))
	  {
       sqlSelectQuery=tq.makeChildSql(this.getObject(),childobject,field,parentid,fields,types);
       }
       else
       {
       sqlSelectQuery=tq.makeChildObjectFilterSql(this.getObject(),childobject,field,parentid,fields,types,objfilter);
       }
        tq.setQuery(sqlSelectQuery);
        tt=tq.getTableResultset();
        if(ACONST.GENERATE_LOG) logger.info(tq.getQuery());
        if(tt.getRowCount() > 0) EventListener.registerPostQueryChild("Leadnote",childobject,parentid,field,fields,types);

	return tt;
	}

	     /**
	      * Deletes the record whose ObjId is parentobjid, passing childtables to removeSql, and
	      * returns true only when the delete query's result has rows.
	      */
	     public boolean DogetPostDelete(String[] childtables)
	{
	    TemplateQuery tq=new TemplateQuery();
	    String deletesql=tq.removeSql("Leadnote",this.getParentobjid(),childtables);

	    // An empty delete statement returns false without running any rule or event.
	    if(!tu.isEmptyValue(deletesql))
	    {
	    		tu.applyObjectRuleForDelete("Leadnote",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());

	          EventListener.registerPreDeleteEvent("Leadnote",this.getParentobjid());

                tq.setQuery(deletesql);
    		if(ACONST.GENERATE_LOG) logger.info(tq.getQuery());
     	    // After-rules and the post-delete event run only on a non-empty result, so an empty
     	    // result leaves only the before-side effects.
     	    if(tq.getTableResultset().getRowCount() > 0)
	    {
                    tu.applyObjectRuleForDelete("Leadnote",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());

	              EventListener.registerPostDeleteEvent("Leadnote",this.getParentobjid());
	        return true;
	    }
	    }
	    return false;
	}
       /**
        * Inserts the record described by mainxml and returns true when the insert query yields
        * rows.
        */
       public boolean DogetPostInsert()
       {
        boolean isDone=false;

        String sql=null;
        String addsql="";
       TemplateQuery tq=new TemplateQuery();

       if(!tu.isEmptyValue(this.getMainxml()))
       {
	    sql=tq.makeBulkSQL(true,this.getMainxml(),"",this.getUsername(),this.getGroupuser());
	    maindata=tq.getTableData();

		tu.applyObjectRule("Leadnote",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,this.maindata);

	          EventListener.registerPreInsertEvent("Leadnote",this.maindata);
	      }


	// Null here means either mainxml was empty, so nothing was built, or makeBulkSQL gave null; in
	// that second case the before-rule and pre-insert event have already run.
	if(sql==null)
	{
	   if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
	   return false;
	}
	if(ACONST.GENERATE_LOG) logger.info("parent ObjId="+tq.getObjId());
	// The new ObjId becomes parentobjid, so the many-to-many relation step below and later calls
	// on this bean refer to the inserted record.
	this.setParentobjid(tq.getObjId());
	// The built statement gets an end; terminator appended before it runs.
	tq.setQuery(sql+"\t\t end;");
    if(ACONST.GENERATE_LOG) logger.info(tq.getQuery());
	if(tq.getTableResultset().getRowCount() > 0)
	{

		if(addsql.equals("")) addsql="";
		else addsql="\n\t begin"+addsql+"\n\t end;";
		if(!addsql.equals(""))tu.executeQuery(addsql);
	    tu.applyObjectRule("Leadnote",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,this.maindata);
	    tu.applyMTMRelation("Leadnote","Leadnote",this.getParentobjid());


	          EventListener.registerPostInsertEvent("Leadnote",this.maindata);
	    isDone=true;
	}
       return isDone;
       }

}
