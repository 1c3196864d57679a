/*
 * Runs select, child select, delete and insert for the Groupfeaturerun entity, building statements
 * with TemplateQuery and surrounding them with TemplateUtility rules and EventListener hooks.
 * Callers set the fields through the setters first, then call one Doget method, which reads
 * object, searchdata, parentobjid, paging, mainxml and the user fields. After a successful insert,
 * parentobjid holds the new ObjId, so later calls on the same instance act on that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupfeaturerunImpl {

	protected static Log logger = LogFactory.getLog(GroupfeaturerunImpl.class);	
	protected static ApplicationConstants ACONST = new ApplicationConstants();	
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Last rows read by DogetPostSelect, or the table data makeBulkSQL produced during insert,
	 * which the insert rules and events receive.
	 */
	protected TemplateTable maindata = new TemplateTable();
	protected String searchdata;
	/**
	 * Name handed to the query builders; rules and events always use the fixed name
	 * "Groupfeaturerun".
	 */
	protected String object; 	
	/**
	 * Current record ObjId: picks the single-record select, names the record to delete, and is
	 * replaced by the new ObjId after an insert.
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
	 * One-based page used with pagesize (default 30); 0, the default, or any negative value sets
	 * no paging.
	 */
	protected int page;
	protected String mainxml;
	public String GroupfeaturerunFilter = ""; 	
	
	public GroupfeaturerunImpl(){  }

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
	 * A non-empty parentobjid fetches just that record by ObjId and searchdata is ignored. A
	 * non-empty objfilter selects the object-filter builders instead.
	 */
	public TemplateTable DogetPostSelect(String[] col, String[] types, String objfilter, boolean isform) {
		String sql = "";
		TemplateQuery query = new TemplateQuery ();
		EventListener.registerPreQueryParent("Groupfeaturerun", col, types); //Pre Event Registration			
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
			// For example, page 2 with pagesize 30 starts at row (2-1)*30 = 30 and requests 30
			// rows; paging is set before getTableResultset is called.
			query.setStartRow((this.getPage() - 1) * this.getPagesize());
			query.setNumRows(this.getPagesize());
		}		
		// Overwrites maindata, so the bean keeps this page until the next select or insert.
		this.maindata = query.getTableResultset();	
		// Fires even for an empty result, while the child, delete and insert post hooks need rows.
		EventListener.registerPostQueryParent("Groupfeaturerun", col, types);
		return this.maindata;
	}
	

	 /**
	  * Selects rows of tablename joined through field to the parentid argument rather than
	  * parentobjid; objfilter chooses between the plain and object-filter child builders.
	  */
	 public TemplateTable  	 DogetPostSelectChild(String tablename, String field, String parentid, String[] col,String[] types, String objfilter )
	{
		 String sql = "";
		 TemplateTable child = new TemplateTable();
		 TemplateQuery query = new TemplateQuery();
		 EventListener.registerPreQueryChild("Groupfeaturerun", tablename, parentid, field, col, types);
		 if (tu.isEmptyValue(objfilter)) 
				   sql = query.makeChildSql(this.getObject(), tablename,field, parentid, col, types);			         	
			  else sql = query.makeChildObjectFilterSql(this.getObject(), tablename, field, parentid, col, types, objfilter);		              
		 query.setQuery(sql); 
		 child = query.getTableResultset();
		 if (  ACONST.GENERATE_LOG) logger.info(query.getQuery());
		 // Post hook only when the child query found rows.
		 if (child.getRowCount() > 0){
			   EventListener.registerPostQueryChild("Groupfeaturerun", tablename, parentid, field, col, types);
		   }	
		return child;
	}

	/**
	 * Deletes the parentobjid record using the statement removeSql builds from it and childtables;
	 * true only when that statement returns rows.
	 */
	public boolean DogetPostDelete(String[] childtables) {				
		 TemplateQuery query = new TemplateQuery();
		 String sql = query.removeSql("Groupfeaturerun", this.getParentobjid(), childtables);
		 // No statement means no rules, no hooks and a false result.
		 if (! tu.isEmptyValue(sql)) {	
				 // Before-rules and the pre hook run first; after-rules and the post hook follow
				 // only when the result has rows, so a failing delete gets only the before steps.
				 tu.applyObjectRuleForDelete("Groupfeaturerun", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, this.getParentobjid());										
				 EventListener.registerPreDeleteEvent("Groupfeaturerun", this.getParentobjid());  
				 query.setQuery(sql);
				 if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		         if ( (query.getTableResultset()).getRowCount() > 0) {
		         	 tu.applyObjectRuleForDelete("Groupfeaturerun", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, this.getParentobjid());		         	 	                     										
		         	 EventListener.registerPostDeleteEvent("Groupfeaturerun", this.getParentobjid());		                     								
		             return true;
		         }
		 }		 
		 return false;	
	}

	/**
	 * Builds the statement and table data from mainxml with makeBulkSQL; after-insert rules, the
	 * many-to-many step and the post hook run only when rows come back.
	 */
	public boolean DogetPostInsert() {		
		String sql = null; 	
		String extrasql = ""; 

		TemplateQuery query = new TemplateQuery ();	
		
		 //Parent xml is to be generated
        if (! tu.isEmptyValue(this.getMainxml())){
            // An empty string is passed as the third argument, where the Genericcode bean passes
            // GenericCode2CodeAttribute.
            sql = query.makeBulkSQL(true, this.getMainxml(), "", this.getUsername(), this.getGroupuser());
		     maindata = query.getTableData();
		     tu.applyObjectRule("Groupfeaturerun", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, this.maindata);
		     EventListener.registerPreInsertEvent("Groupfeaturerun", this.maindata);
        } 
		 //No statement was built: nothing to insert or the record already exists
		 if (sql == null) {
			if (ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false ;
		}
		 
		if (ACONST.GENERATE_LOG) logger.info("parent ObjId="+query.getObjId()); 								
		
		// Must be set before the after-insert steps, since applyMTMRelation takes the new ObjId
		// from parentobjid.
		this.setParentobjid(query.getObjId());

		// Appends the closing end; to the makeBulkSQL statement before it runs.
		sql += "\t\t end;";

		 query.setQuery(sql);
		 if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		 if ((query.getTableResultset()).getRowCount() > 0) {				
					 if(! extrasql.equals("") ) 
							extrasql = "\n\t begin"+extrasql+"\n\t end;";
					 if( ! extrasql.equals("") ) 			  
							tu.executeQuery( extrasql);					
					 tu.applyObjectRule("Groupfeaturerun", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, this.maindata);
					 tu.applyMTMRelation("Groupfeaturerun", "Groupfeaturerun", this.getParentobjid());	                    
					 EventListener.registerPostInsertEvent("Groupfeaturerun", this.maindata);				 
					 return true;	                    
		 } 
		 return false;
   	}	
}
