/*
 * Holds the request state for one Opportunity operation and runs select, child select, delete and
 * insert against it through TemplateQuery and TemplateUtility. Callers fill the fields through the
 * setters first: object name, username, search data or parent ObjId, paging and, for insert, the
 * XML payload. Then they call one of the DogetPost methods. Each of these methods brackets its
 * query with EventListener pre and post events, and delete and insert also apply object rules
 * before and after. The maindata field is shared state: select replaces it with the query result,
 * and insert replaces it with the parsed XML table, which its rules and events receive.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * This is the bean class for the Opportunity entity.
 * 
 *
 */
public class OpportunityImpl 
{
	/**
	 * Static, so one logger, constants instance and utility instance serve every bean of this
	 * class.
	 */
	protected static Log logger = LogFactory.getLog(OpportunityImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants(); 
	protected static TemplateUtility tu  = new TemplateUtility();    
    /**
     * Replaced by each select and each insert with XML, so it reflects only the most recent
     * operation.
     */
    protected TemplateTable maindata = new TemplateTable();
    protected String searchdata ;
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
     * Rows per page, used only when page is above zero.
     */
    protected int pagesize= 30;
    protected int page ;
    protected String mainxml ;
    public String OpportunityFilter = "";


    public void setObject(String s)
	{
		this.object= s;
	}

	public String getObject()
	{
		return object;
	}

	public void setFilters(String s)
	{
		this.filters= s;
	}

	public String getFilters()
	{
		return filters;
	}

	public void setData(String s)
	{
		this.data= s;
	}

	public String getData()
	{
		return data;
	}

	public void setRelationFilters(String s)
	{
		this.relationfilter= s;
	}

	public String getRelationFilters()
	{
		return relationfilter;
	}

	public void setClientip(String s)
	{
		this.clientip= s;
	}

	public String getClientip()
	{
		return clientip;
	}

	public void setPagesize(int s)
	{
		this.pagesize= s;
	}

	public int getPagesize()
	{
		return pagesize;
	}

	public void setPage(int s)
	{
		this.page= s;
	}

	public int getPage()
	{
		return page;
	}

	public void setToken(String s)
	{
		this.token= s;
	}

	public String getToken()
	{
		return token;
	}

	public void setUsername(String s)
	{
		this.username= s;
	}

	public String getUsername()
	{
		return username;
	}

	public void setMainxml(String s)
	{
		this.mainxml= s;
	}

	public String getMainxml()
	{
		return mainxml;
	}

	public void setGroupuser(String s)
	{
		this.groupuser= s;
	}

	public String getGroupuser()
	{
		return groupuser;
	}

	public void setSearchdata(String s)
	{
		this.searchdata= s;
	}

	public String getSearchdata()
	{
		return searchdata;
	}

	/**
	 * Read by select to choose the single-record path and by delete as the record to remove; a
	 * successful bulk build during insert overwrites it with the new ObjId.
	 */
	public void setParentobjid(String s)
	{
		this.parentobjid= s;
	}

	public String getParentobjid()
	{
		return parentobjid;
	}

    /* 
        ********************************************************************
        Select operation for Opportunity table 
        ********************************************************************
    */
    
    
    public TemplateTable DogetPostSelect(String[] fields, String[] types,String filter,boolean isForm)
    {
        // Needs object, username and either parentobjid or searchdata set beforehand. The
        // pre-query event fires before the query is built, and the post-query event fires after
        // the result set is fetched.
        String sql="";
        TemplateQuery tq = new TemplateQuery();

        cms.service.event.EventListener.registerPreQueryParent("Opportunity", fields,types);
 
        tq.setUserName(getUsername());
        
                
        // Only a true value is passed on, so a false flag leaves TemplateQuery at whatever it
        // starts with.
        if(isForm == true)
        {
            tq.setIsForm(isForm);
        }
        
        
        // There are four cases: no filter with a parent id selects by ObjId equal to that id, and
        // no filter without an id builds from the search data array; with a filter, both cases use
        // the object-filter variants.
        if(tu.isEmptyValue(filter) )
        {	
        	if(!tu.isEmptyValue(getParentobjid()))
            {
            	tq.makeTableSelect(getObject(),"ObjId", "=", getParentobjid(), fields, types);
            }
           else
           {
                sql = tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()),fields,types);
           }
                 
        }
        else
        {
        	//Filter
        	if(!tu.isEmptyValue(getParentobjid()))
            {
                tq.makeTableSelectObjectFilter(getObject(),"ObjId", "=", getParentobjid(), fields, types,filter);
            }
           else
           {

               sql = tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()),fields,types,filter);
              
           }
        }
       
        
        // The query is logged only when the application-wide GENERATE_LOG flag is on.
        if(ApplicationConstants.GENERATE_LOG)
        	 logger.info(tq.getQuery());
        
        
        // Pages are 1-based, e.g. page 3 with pagesize 30 starts at row (3-1)*30 = 60 and takes 30
        // rows. A page of 0 or below sets no limits.
        if(getPage()>0)
        {
             tq.setStartRow((getPage()-1) *getPagesize());  
             tq.setNumRows(getPagesize());
        }
        
        // The result is stored in maindata as well as returned, so the bean keeps it after the
        // call.
        maindata = tq.getTableResultset();
        
        
        cms.service.event.EventListener.registerPostQueryParent("Opportunity", fields,types);
       
        return maindata;    
        
    }
    
    
    public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String[] fields, String[] types,String filter)
    {
        // Loads rows of childobject linked through field to parentid, picking the filtered SQL
        // builder when a filter is given.
        String sql="";
        TemplateTable childdata = new TemplateTable();
        TemplateQuery tq = new TemplateQuery();
        
        
        cms.service.event.EventListener.registerPreQueryChild("Opportunity", childobject, parentid, field, fields, types);
        
        
        if(tu.isEmptyValue(filter))
        {	
        	sql = tq.makeChildSql(getObject(),childobject, field, parentid, fields, types);
        }
        else
        {
        	//Filter
            sql = tq.makeChildObjectFilterSql(getObject(),childobject, field, parentid, fields, types,filter);
        }
        tq.setQuery(sql);
        
        childdata = tq.getTableResultset();
        
        if(ApplicationConstants.GENERATE_LOG)
             logger.info(tq.getQuery());
        // The post-query child event fires only when at least one child row came back; an empty
        // result skips it.
        if(childdata.getRowCount() >0)
        {
             cms.service.event.EventListener.registerPostQueryChild("Opportunity", childobject, parentid,field, fields, types);
        }
        
        
        return childdata;           
        
    }
    
    
   
   

    /* 
    ********************************************************************
    Delete operation for Opportunity table 
    ********************************************************************
    */ 

    
    public boolean DogetPostDelete(String[] childtables)
    {
        // Deletes the record whose id is parentobjid, with childtables passed to removeSql so it
        // can include the child tables in the statement.
        TemplateQuery tq = new TemplateQuery();
        
        String sql =tq.removeSql("Opportunity",getParentobjid(), childtables);
    
        // An empty statement returns false before any rule or event runs.
        if(tu.isEmptyValue(sql))
        {
            return false;
        }
        // The before-delete rule and the pre-delete event run before the statement executes, so
        // they fire even if the delete then reports no rows.
        tu.applyObjectRuleForDelete("Opportunity",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());

        cms.service.event.EventListener.registerPreDeleteEvent("Opportunity",getParentobjid());
                
        tq.setQuery(sql);
               
        if(ApplicationConstants.GENERATE_LOG)
             logger.info(tq.getQuery());
        
        TemplateTable  tt = tq.getTableResultset();
        
        // The after-delete rule and post-delete event run only when the result has rows. Otherwise
        // the method returns false with the before steps already done.
        if(tt.getRowCount() >0)
        {
            tu.applyObjectRuleForDelete("Opportunity",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
            cms.service.event.EventListener.registerPostDeleteEvent("Opportunity",getParentobjid());
            return true;
        }
        else
        {
            return false;
        }
    }
    


    /* 
    // ********************************************************************
    // Insert operation for Opportunity table 
    // ********************************************************************
    */

 
    
    public boolean DogetPostInsert()
    {
        // bsql stays null unless mainxml is non-empty and makeBulkSQL returns a statement. That
        // null is the signal checked below.
        String bsql= null;
        String esql ="";
        TemplateQuery tq = new TemplateQuery();
        
        if(!tu.isEmptyValue(getMainxml()))
        {
            bsql = tq.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
            // The parsed XML table becomes maindata and is handed to the before rule and
            // pre-insert event, then again to the after rule and post-insert event.
            maindata = tq.getTableData();
            
            tu.applyObjectRule("Opportunity",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
            
            cms.service.event.EventListener.registerPreInsertEvent("Opportunity", maindata); 
        
        }
        
        // A null bulk statement is logged as a duplicate parent record, and the method returns
        // false without executing anything.
        if(bsql == null)
        {
            if(ApplicationConstants.GENERATE_LOG)
                 logger.info(" WARNING: Parent record exists! Duplicate record");
            return false;
            
        }
        if(ApplicationConstants.GENERATE_LOG)
             logger.info("parent ObjId="+ tq.getObjId());
       // The new ObjId is stored before execution, so applyMTMRelation below can use it. It also
       // stays set when the insert returns false.
       setParentobjid(tq.getObjId());
       // A closing end; is appended to the bulk statement before it runs.
       tq.setQuery(bsql+"\t\t end;");
      
       if(ApplicationConstants.GENERATE_LOG)
            logger.info(tq.getQuery());
      
       // On success the order is after-insert rule, many-to-many relation for the new ObjId,
       // post-insert event, then true. With no rows, none of these run.
       if(tq.getTableResultset().getRowCount() >0)
       {
           if(!esql.equals(""))
           {
                esql="\n\t begin"+esql+"\n\t end;";
           }
           if(!esql.equals(""))
           {
               tu.executeQuery(esql);
           }
           
           tu.applyObjectRule("Opportunity",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
          
           tu.applyMTMRelation("Opportunity","Opportunity", getParentobjid());
       
           cms.service.event.EventListener.registerPostInsertEvent("Opportunity", maindata); 
           return true;
       }
       else
       {
           return false;
       }
    }

 

}
