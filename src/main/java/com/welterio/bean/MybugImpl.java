/*
 * Runs select, child select, delete and insert operations for the Mybug object through a
 * TemplateQuery, reading request state that callers must set through the setters before calling.
 * Every operation brackets its query with EventListener pre and post registrations, while delete
 * and insert also apply TemplateUtility object rules on both sides of execution. parentobjid is
 * the shared key: it chooses between fetching one record and searching, names the record to
 * delete, and is overwritten by an insert that builds SQL, so later calls on the instance act on
 * the inserted record. maindata keeps the latest parent select or insert data.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MybugImpl
{
 /**
  * One logger for all instances; output appears only when ACONST.GENERATE_LOG is set.
  */
 protected static Log logger = LogFactory.getLog(MybugImpl.class);
 protected static ApplicationConstants ACONST = new ApplicationConstants();
 protected static TemplateUtility tu = new TemplateUtility();
 /**
  * Overwritten by DogetPostSelect with its result and by DogetPostInsert with the table data that
  * makeBulkSQL prepared.
  */
 protected TemplateTable maindata = new TemplateTable();
 protected String searchdata;
 protected String object;
 /**
  * Empty means the parent select searches using searchdata; set means a single-record select by
  * ObjId; DogetPostInsert replaces it with the new ObjId.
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
  * Page size used only when page is positive.
  */
 protected int pagesize = 30;
 /**
  * Pages count from 1; the default 0 turns paging off.
  */
 protected int page;
 protected String mainxml;

public String MybugFilter = "";

 public MybugImpl(){}
 public void setObject (String object){this.object = object;}
 public String getObject (){return this.object;}
 public void setFilters (String filters){this.filters = filters;}
 public String getFilters (){return this.filters;}
 public void setData (String data){this.data = data;}
 public String getData (){return this.data;}
 public void setRelationFilters (String relationfilter){this.relationfilter = relationfilter;}
 public String getRelationFilters (){return this.relationfilter;}
 public void setClientip (String clientip){this.clientip = clientip;}
 public String getClientip (){return this.clientip;}
 public void setPagesize (int pagesize){this.pagesize = pagesize;}
 public int getPagesize (){return this.pagesize;}
 public void setPage (int page){this.page = page;}
 public int getPage (){return this.page;}
 public void setToken (String token){this.token = token;}
 public String getToken (){return this.token;}
 public void setUsername (String username){this.username = username;}
 public String getUsername (){return this.username;}
 public void setMainxml (String mainxml){this.mainxml = mainxml;}
 public String getMainxml (){return this.mainxml;}
 public void setGroupuser (String groupuser){this.groupuser = groupuser;}
 public String getGroupuser (){return this.groupuser;}
 public void setSearchdata(String searchdata){this.searchdata = searchdata;}
 public String getSearchdata(){return this.searchdata;}
 public void setParentobjid(String parentobjid){this.parentobjid = parentobjid;}
 public String getParentobjid(){return this.parentobjid;}

 //get post select records FOR PARENT TABLE!!
 //======================================================================================================================   
 
    public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter)
    {
    	String result = "";
    	TemplateQuery query =  new TemplateQuery ();  
    	//register event for the pre query of parent table
    	EventListener.registerPreQueryParent("Mybug",fields,types);
    	query.setUserName(this.getUsername());

    	// With no object filter, a parent id gives a form select of that one record and no parent
    	// id gives a search from searchdata.
    	if(tu.isEmptyValue(objfilter))//This is Template form we are make simple table select
    	{
    	   if(!tu.isEmptyValue(this.getParentobjid()))
    		   query.makeTableSelect(this.getObject(),"ObjId", "=", this.getParentobjid(), fields,types);//this is call for form select
    	   else
               query.makeSQL(this.getObject(),query.getArrayData(this.getSearchdata()),fields,types);
        }
    	else//This is Template CATALOG or Template PARSER we are make object filter select
    	{
    	   // With an object filter, the same choice is made: select by ObjId under the filter when
    	   // a parent id exists, otherwise a filtered search.
    	   if(!tu.isEmptyValue(this.getParentobjid()))
    		   query.makeTableSelectObjectFilter(this.getObject(),"ObjId", "=", this.getParentobjid(),fields,types,objfilter);
           else
    		   query.makeObjectFilterSQL(this.getObject(),query.getArrayData(this.getSearchdata()),fields,types,objfilter);   
    	}
        // Logs the SQL produced by whichever branch ran.
        if(ACONST.GENERATE_LOG)logger.info(query.getQuery());
        //to do the paging for each time we check if the custom function Page= 0 or null
 	    if(this.getPage() > 0)
 	    {
 	       // Paging has to be set before getTableResultset; page 2 with the default pagesize of 30
 	       // starts at row (2-1)*30 = 30 and fetches 30 rows.
 	       query.setStartRow((this.getPage()-1)*this.getPagesize());
 	       query.setNumRows(this.getPagesize());       
         }       
         // Runs the query; the result is stored in maindata and also returned.
         maindata = query.getTableResultset();
         //Register the event
         EventListener.registerPostQueryParent("Mybug",fields,types);
         return maindata;
    }
    //======================================================================================================================

    //get post select records FOR CHILD TABLE
    //======================================================================================================================   

    public TemplateTable DogetPostSelectChild(String childobject, String linkfield,String parentid, String[] fields, String[] types, String objfilter)
    {
    	// Replaced by the executed result below; this instance is never returned.
    	TemplateTable childdata = new TemplateTable();
    	TemplateQuery query =  new TemplateQuery ();
    	String sql="";
    	//register event for the pre query of parent table
    	EventListener.registerPreQueryChild("Mybug",childobject, parentid, linkfield, fields,types);
    	// No object filter means the plain child SQL joining childobject to parentid on linkfield;
    	// otherwise the filter is included.
    	if (tu.isEmptyValue(objfilter))
    		sql = query.makeChildSql(this.getObject(),childobject, linkfield, parentid,fields,types);
    	else
    		sql=query.makeChildObjectFilterSql(this.getObject(),childobject, linkfield, parentid,fields,types,objfilter);
    	// The child make methods return SQL text instead of loading it, so it is set here before
    	// execution.
    	query.setQuery(sql);
    	childdata = query.getTableResultset();
        if(ACONST.GENERATE_LOG)logger.info(query.getQuery());
    	// The post-query child event requires at least one row; an empty child result skips it.
    	if(childdata.getRowCount()>0)
    	   //Register the event 
           EventListener.registerPostQueryChild("Mybug",childobject, parentid, linkfield,fields,types);            
    	return childdata;
    }
    //======================================================================================================================
    
    //get post delete records PARENT / CHILD
    //======================================================================================================================
    
    public boolean DogetPostDelete(String[] childtables)
    {
    	TemplateQuery query = new TemplateQuery();
    	/*register event for the pre delete of parent
		this register the security permision */
    	boolean ret = false;
    	// Built from parentobjid and the child table names; an empty result skips all rules and
    	// events and the method returns false.
    	String deletesql = query.removeSql("Mybug",this.getParentobjid(),childtables);
    	if(!tu.isEmptyValue(deletesql))
        {
           // Before-delete rules and the pre-delete event precede execution.
           tu.applyObjectRuleForDelete("Mybug",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());
           EventListener.registerPreDeleteEvent("Mybug",getParentobjid());
	       //set the query
	       query.setQuery(deletesql);
           if(ACONST.GENERATE_LOG)logger.info(query.getQuery());
	       //if the legal exceute queries
	       if(query.getTableResultset().getRowCount()>0) 
    	   {
               //trigger the benefit rules
               tu.applyObjectRuleForDelete("Mybug",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());
    		   // Reached only when the delete execution returned rows; after-rules and the post
    		   // event run, then the result becomes true.
    		   EventListener.registerPostDeleteEvent("Mybug",getParentobjid());            
		       ret = true;
    	   }
        }
    	// False either when no delete SQL was built or when execution returned no rows.
    	return ret;
    }
    //======================================================================================================================
    
    //get post insert records PARENT / CHILD
    //======================================================================================================================
   public boolean DogetPostInsert()
   {
   	// A null sql after the block below means nothing will be inserted.
   	String sql = null,extrasql ="";
    TemplateQuery query =  new TemplateQuery ();
    if(!tu.isEmptyValue(this.getMainxml()))
    {
    	// Builds the insert SQL from mainxml with "Bug2AssignTo" and the current user and group; a
    	// null return is handled as an existing parent record.
    	sql = query.makeBulkSQL(true, this.getMainxml(),"Bug2AssignTo", this.getUsername(),this.getGroupuser());
    	//Get tabledata object to make security checks
    	maindata = query.getTableData();
    	//Do the register and trigger rules 
    	tu.applyObjectRule("Mybug",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
        // Before-insert rules and the pre-insert event run ahead of the null check and so fire
        // even when the insert stops there.
        EventListener.registerPreInsertEvent("Mybug",maindata);
    }
  
    
    if(sql==null)
    {
    	// Also logged when mainxml was empty and makeBulkSQL was never called.
    	if(ACONST.GENERATE_LOG)logger.info(" WARNING: Parent record exists! Duplicate record");
    	return false;
    }

    if(ACONST.GENERATE_LOG)logger.info("parent ObjId="+query.getObjId());
    // Makes this instance point at the new record for any later select or delete.
    this.setParentobjid(query.getObjId());

    // Closes the text from makeBulkSQL with end; before execution.
    query.setQuery(sql + "\t\t end;");  
    if(ACONST.GENERATE_LOG)logger.info(query.getQuery());
    // Success depends on execution returning rows; with none, false is returned and no after-rules
    // or events run.
    if(query.getTableResultset().getRowCount()>0)
    {

       //make the lobdata
       extrasql = extrasql.equals("")?"":("\n\t begin" + extrasql + "\n\t end;"); 
        if(!extrasql.equals("")) tu.executeQuery(extrasql);
        	
	   //trigger the beneft rules
       tu.applyObjectRule("Mybug",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
       //  Apply the permision to the objects == MTM relation!
       tu.applyMTMRelation("Mybug","Mybug",this.getParentobjid());
       // Comes after the after-rules and the MTM permission grant for the new ObjId, so the
       // post-insert event follows the full insert.
       EventListener.registerPostInsertEvent("Mybug",maindata);            

       return true;
    }
    else
       return false;
   }
      //======================================================================================================================

    
}
