/*
 * Provides Listproperty data operations: paged selects, child selects, deletes and inserts. Each
 * operation builds SQL with TemplateQuery and runs rules through TemplateUtility and notifications
 * through EventListener before and after the database step. State is set through the setters
 * before a Doget call, and parentobjid links the operations: select and delete read it, and insert
 * replaces it with the ObjId of the new row. ACONST and tu are static, so every instance shares
 * them; maindata is per instance and keeps the last selected or inserted table.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListpropertyImpl  {
    protected static Log logger = LogFactory.getLog(ListpropertyImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants(); 
	protected static TemplateUtility tu = new TemplateUtility(); 
	/**
	 * Replaced by the result of DogetPostSelect or by the table parsed from mainxml in
	 * DogetPostInsert.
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
	 * Default of 30 rows per page; page 0, the initial value, disables paging in DogetPostSelect.
	 */
	protected int    pagesize=30;
	protected int    page;
	protected String    mainxml;
    public  String ListpropertyFilter="";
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
	  * Chooses among four query builders: an empty objfilter selects the plain builders and a
	  * non-empty one selects the object-filter builders. Within each pair, a set parentobjid
	  * matches on ObjId and an unset one uses the parsed searchdata.
	  */
	 public TemplateTable DogetPostSelect(String[] fields,String[] types,String objfilter,boolean isform)
	{
	     String sqlSelectQuery="";
	    TemplateQuery tq=new TemplateQuery();
	    EventListener.registerPreQueryParent("Listproperty",fields,types);

	    tq.setUserName(this.getUsername());
            if(isform) tq.setIsForm(isform);

	    if(tu.isEmptyValue(objfilter))
	    {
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

        if(ACONST.GENERATE_LOG) logger.info(tq.getQuery());

	    // For page 2 and pagesize 30 the window is rows 30 to 59: start row (2-1)*30 = 30, count
	    // 30.
	    if(this.getPage()>0)
	    {
	            tq.setStartRow((this.getPage()-1)*this.getPagesize());
	            tq.setNumRows(this.getPagesize());
	    }
        // The rows are stored in maindata as well as returned, and the post-query event fires
        // whether or not any rows came back.
        maindata=tq.getTableResultset();

		EventListener.registerPostQueryParent("Listproperty",fields,types);
	return maindata;
	}
	/**
	 * Selects the child rows of childobject whose field matches parentid, using the object-filter
	 * builder when objfilter is non-empty. The post-query event is sent only if the result is not
	 * empty.
	 */
	public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String[] fields,String[] types,String objfilter)
	{
	         String sqlSelectQuery="";
                TemplateTable tt=new TemplateTable();
            TemplateQuery tq=new TemplateQuery();
	    EventListener.registerPreQueryChild("Listproperty",childobject,parentid,field,fields,types);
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
        if(tt.getRowCount() > 0) EventListener.registerPostQueryChild("Listproperty",childobject,parentid,field,fields,types);

	return tt;
	}

	     /**
	      * Returns false if removeSql produces nothing for parentobjid and childtables, and in
	      * that case no rule or event runs.
	      */
	     public boolean DogetPostDelete(String[] childtables)
	{
	    TemplateQuery vq=new TemplateQuery();
	    String sqldef=vq.removeSql("Listproperty",this.getParentobjid(),childtables);

	    if(!tu.isEmptyValue(sqldef))
	    {
	    		// Before-rules and the pre-delete event run ahead of the delete query, so they
	    		// happen even when the delete then returns no rows.
	    		tu.applyObjectRuleForDelete("Listproperty",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());

	          EventListener.registerPreDeleteEvent("Listproperty",this.getParentobjid());

                vq.setQuery(sqldef);
    		if(ACONST.GENERATE_LOG) logger.info(vq.getQuery());
     	    // Success depends on the delete query's result having at least one row; only then do
     	    // after-rules and the post-delete event run and true come back.
     	    if(vq.getTableResultset().getRowCount() > 0)
	    {
                    tu.applyObjectRuleForDelete("Listproperty",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());

	              EventListener.registerPostDeleteEvent("Listproperty",this.getParentobjid());
	        return true;
	    }
	    }
	    return false;
	}
       /**
        * Parses mainxml into bulk insert SQL, passing ListProperty2Attribute along with the user
        * and group, and returns true once the insert query's result has rows.
        */
       public boolean DogetPostInsert()
       {
        boolean isDone=false;

        String sql=null;
        String addsql="";
       TemplateQuery vq=new TemplateQuery();

       if(!tu.isEmptyValue(this.getMainxml()))
       {
	    sql=vq.makeBulkSQL(true,this.getMainxml(),"ListProperty2Attribute",this.getUsername(),this.getGroupuser());
	    maindata=vq.getTableData();

		tu.applyObjectRule("Listproperty",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,this.maindata);

	          EventListener.registerPreInsertEvent("Listproperty",this.maindata);
	      }


	// Reached with null when mainxml was empty or makeBulkSQL gave no statement; the logged text
	// reports a duplicate parent record.
	if(sql==null)
	{
	   if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
	   return false;
	}
	if(ACONST.GENERATE_LOG) logger.info("parent ObjId="+vq.getObjId());
	// Storing the generated ObjId here is what lets applyMTMRelation below act on the inserted
	// record.
	this.setParentobjid(vq.getObjId());
	// An end; terminator is appended to the bulk statement before it runs.
	vq.setQuery(sql+"\t\t end;");
    if(ACONST.GENERATE_LOG) logger.info(vq.getQuery());
	if(vq.getTableResultset().getRowCount() > 0)
	{

		if(addsql.equals("")) addsql="";
		else addsql="\n\t begin"+addsql+"\n\t end;";
		if(!addsql.equals(""))tu.executeQuery(addsql);
	    // After-insert rules, the many-to-many relation step and the post-insert event run only
	    // after a non-empty insert result.
	    tu.applyObjectRule("Listproperty",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,this.maindata);
	    tu.applyMTMRelation("Listproperty","Listproperty",this.getParentobjid());


	          EventListener.registerPostInsertEvent("Listproperty",this.maindata);
	    isDone=true;
	}
       return isDone;
       }

}
