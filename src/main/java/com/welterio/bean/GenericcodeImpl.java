/*
 * Runs select, child select, delete and insert for the Genericcode entity by building statements
 * with TemplateQuery and wrapping them in TemplateUtility rules and EventListener hooks. Callers
 * fill the bean through its setters (object name, searchdata, parentobjid, page, mainxml, user)
 * and then call one Doget method, which reads those fields. A successful insert stores the new
 * ObjId in parentobjid, so a later select or delete on the same instance targets that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenericcodeImpl {

	protected static Log logger = LogFactory.getLog(GenericcodeImpl.class);	
	protected static ApplicationConstants ACONST = new ApplicationConstants();	
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Holds the rows from the last DogetPostSelect or, during insert, the table data from
	 * makeBulkSQL that the insert rules and events receive.
	 */
	protected TemplateTable maindata = new TemplateTable();
	protected String searchdata;
	/**
	 * Table or object name handed to every query builder; rules and events get the fixed name
	 * "Genericcode" instead.
	 */
	protected String object; 	
	/**
	 * ObjId of the current record: it selects one record, names the record to delete, and is
	 * overwritten with the new ObjId after an insert.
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
	protected int pagesize=30;
	/**
	 * One-based page number used with pagesize (default 30); 0, the default, or any negative value
	 * leaves paging off.
	 */
	protected int page;
	protected String mainxml;
	public String GenericcodeFilter = ""; 	
	
	public GenericcodeImpl(){  }

	public void setObject(String object) {	this.object = object;	}
	public String getObject() {	return object; }

	public void setFilters(String filters) { this.filters = filters; 	}
	public String getFilters() { return filters;	}	
	
	public void setData(String data) { this.data = data; }
	public String getData() { return data; }	
	
	public void setRelationFilters(String relationfilter) {	this.relationfilter = relationfilter; }
	public String getRelationFilters() { return relationfilter; }	
	
	public void setClientip(String clientip) {	this.clientip = clientip;	}
	public String getClientip() { return clientip;	}		
	
	public void setPagesize(int pagesize) { this.pagesize = pagesize;	}
	public int getPagesize() { return pagesize; }
	
	public void setPage(int page) {		this.page = page;	}
	public int getPage() { return page;	}		
	
	public void setToken(String token) { this.token = token; }
	public String getToken() { return token; }	
	
	public void setUsername(String username) {  this.username = username;  }
	public String getUsername() { return username;   }	

	public void setMainxml(String mainxml) { this.mainxml = mainxml; }
	public String getMainxml() { return mainxml; }	

	public void setGroupuser(String groupuser) { this.groupuser = groupuser; }
	public String getGroupuser() { return this.groupuser; }	

	public void setSearchdata(String searchdata) { this.searchdata = searchdata; }
	public String getSearchdata() { return searchdata; }	
	
	public void setParentobjid(String parentobjid) { this.parentobjid = parentobjid; }
	
	public String getParentobjid() { return parentobjid; }
	
	
	/**
	 * A non-empty parentobjid selects that one record by ObjId and searchdata is then ignored. A
	 * non-empty objfilter switches to the object-filter builders. The pre-query hook fires before
	 * any query is built.
	 */
	public TemplateTable DogetPostSelect(String[] col, String[] types, String objfilter, boolean isform) {
		String sql = "";
		TemplateQuery query = new TemplateQuery ();
		EventListener.registerPreQueryParent("Genericcode", col, types); //Pre Event Registration			
		query.setUserName(this.getUsername());
		if(isform) 
				query.setIsForm(isform);
		if (tu.isEmptyValue(objfilter)) {			
				if (! tu.isEmptyValue(this.getParentobjid())) 
					 query.makeTableSelect(this.getObject(), "ObjId", "=",this.getParentobjid(), col, types);
				else query.makeSQL(this.getObject(), query.getArrayData(this.getSearchdata()), col, types); 
		} else { 
				if (! tu.isEmptyValue(this.getParentobjid()))
				     query.makeTableSelectObjectFilter(this.getObject(), "ObjId", "=",this.getParentobjid(), col, types, objfilter);
			    else query.makeObjectFilterSQL(this.getObject(), query.getArrayData(this.getSearchdata()), col, types, objfilter); 
		}   
		if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		if (this.getPage() > 0) {
			// For example, page 3 with pagesize 30 gives start row (3-1)*30 = 60 and asks for 30
			// rows; both are set before getTableResultset is called.
			query.setStartRow((this.getPage() - 1) * this.getPagesize());
			query.setNumRows(this.getPagesize());
		}		
		// Replaces maindata, so the bean keeps the last page read until the next select or insert.
		this.maindata = query.getTableResultset();	
		// This post hook fires even when no rows came back, unlike the child, delete and insert
		// paths.
		EventListener.registerPostQueryParent("Genericcode", col, types);
		return this.maindata;
	}
	

	 /**
	  * Reads rows of tablename linked through field to the parentid argument, not to parentobjid;
	  * an empty objfilter picks the plain child builder.
	  */
	 public TemplateTable  	 DogetPostSelectChild(String tablename, String field, String parentid, String[] col,String[] types, String objfilter )
	{
		 String sql = "";
		 TemplateTable child = new TemplateTable();
		 TemplateQuery query = new TemplateQuery();
		 EventListener.registerPreQueryChild("Genericcode", tablename, parentid, field, col, types);
		 if (tu.isEmptyValue(objfilter)) 
				   sql = query.makeChildSql(this.getObject(), tablename,field, parentid, col, types);			         	
			  else sql = query.makeChildObjectFilterSql(this.getObject(), tablename, field, parentid, col, types, objfilter);		              
		 query.setQuery(sql); 
		 child = query.getTableResultset();
		 if (  ACONST.GENERATE_LOG) logger.info(query.getQuery());
		 // The post hook fires only when at least one child row was found.
		 if (child.getRowCount() > 0){
			   EventListener.registerPostQueryChild("Genericcode", tablename, parentid, field, col, types);
		   }	
		return child;
	}

	/**
	 * Deletes the record in parentobjid using the statement removeSql builds from it and
	 * childtables; returns true only when that statement's result has rows.
	 */
	public boolean DogetPostDelete(String[] childtables) {				
		 TemplateQuery query = new TemplateQuery();
		 String sql = query.removeSql("Genericcode", this.getParentobjid(), childtables);
		 // An empty statement skips the rules and both hooks and returns false.
		 if (! tu.isEmptyValue(sql)) {	
				 // Before-rules and the pre hook run ahead of the statement; after-rules and the
				 // post hook run only when rows come back, so a failed delete gets the before
				 // steps but not the after ones.
				 tu.applyObjectRuleForDelete("Genericcode", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, this.getParentobjid());										
				 EventListener.registerPreDeleteEvent("Genericcode", this.getParentobjid());  
				 query.setQuery(sql);
				 if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		         if ( (query.getTableResultset()).getRowCount() > 0) {
		         	 tu.applyObjectRuleForDelete("Genericcode", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, this.getParentobjid());		         	 	                     										
		         	 EventListener.registerPostDeleteEvent("Genericcode", this.getParentobjid());		                     								
		             return true;
		         }
		 }		 
		 return false;	
	}

	/**
	 * makeBulkSQL builds the statement and table data from mainxml; after-insert rules, the
	 * many-to-many step and the post hook run only when the statement returns rows.
	 */
	public boolean DogetPostInsert() {		
		String sql = null; 	
		String extrasql = ""; 

		TemplateQuery query = new TemplateQuery ();	
		
		 //Parent xml is to be generated
        if (! tu.isEmptyValue(this.getMainxml())){
            // Unlike the Groupfeaturerun bean, which passes an empty string, this bean passes
            // GenericCode2CodeAttribute to the bulk builder.
            sql = query.makeBulkSQL(true, this.getMainxml(), "GenericCode2CodeAttribute", this.getUsername(), this.getGroupuser());
		     maindata = query.getTableData();
		     tu.applyObjectRule("Genericcode", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, this.maindata);
		     EventListener.registerPreInsertEvent("Genericcode", this.maindata);
        } 
		 //No statement was built: nothing to insert or the record already exists
		 if (sql == null) {
			if (ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false ;
		}
		 
		if (ACONST.GENERATE_LOG) logger.info("parent ObjId="+query.getObjId()); 								
		
		// Stored before the after-insert steps, because applyMTMRelation reads the new ObjId from
		// parentobjid.
		this.setParentobjid(query.getObjId());

		// Closes the statement from makeBulkSQL with end; before it runs.
		sql += "\t\t end;";

		 query.setQuery(sql);
		 if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		 if ((query.getTableResultset()).getRowCount() > 0) {				
					 if(! extrasql.equals("") ) 
							extrasql = "\n\t begin"+extrasql+"\n\t end;";
					 if( ! extrasql.equals("") ) 			  
							tu.executeQuery( extrasql);					
					 tu.applyObjectRule("Genericcode", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, this.maindata);
					 tu.applyMTMRelation("Genericcode", "Genericcode", this.getParentobjid());	                    
					 EventListener.registerPostInsertEvent("Genericcode", this.maindata);				 
					 return true;	                    
		 } 
		 return false;
   	}	
}
