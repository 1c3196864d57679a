/*
 * Keeps request state for the Profile object in setter-filled fields and runs select,
 * child-select, delete and insert for it through TemplateQuery, surrounding each query with
 * EventListener pre and post hooks. Delete and insert also apply before and after object rules
 * with TemplateUtility. Callers set the object name, parent id, search data, user, group and XML
 * before calling an operation, since each reads them from the fields. Insert stores the new ObjId
 * as the parent id, and the parent select keeps its result in the shared maindata table, which
 * insert also overwrites.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProfileImpl { 
       /**
        * Every log call below is gated on ACONST.GENERATE_LOG.
        */
       protected  static Log logger = LogFactory.getLog(ProfileImpl.class);
       protected static ApplicationConstants ACONST = new ApplicationConstants();
       protected static TemplateUtility tu = new TemplateUtility();
	   /**
	    * Holds the latest parent result, or the table parsed from the insert XML that the insert
	    * rules and events receive.
	    */
	   protected TemplateTable maindata= new TemplateTable();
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
        * Applies only when page is above zero; page 0 means no row window.
        */
       protected int pagesize=30;
       protected int page;
       protected String mainxml;
       public void setObject(String object) {
	  this.object = object;
    }

    public String getObject() {
	  return object;
    }

   public  void setFilters(String filters) {
	  this.filters = filters;
    }

    public String getFilters() {
	  return filters;
    }

     public void setData(String data) {
	  this.data = data;
    }

    public String getData() {
	  return data;
    }
  
   public  void setRelationFilters(String relationfilter) {
	  this.relationfilter = relationfilter;
    }

    public String getRelationFilters() {
	  return relationfilter;
    }




     public void setClientip(String clientip) {
	  this.clientip = clientip;
    }

    public String getClientip() {
	  return clientip;
    }
   
   public void setPagesize(int pagesize) {
	  this.pagesize = pagesize;
    }

    public int getPagesize() {
	  return pagesize;
    }
    
 
   public void setPage(int page) {
	  this.page = page;
    }

    public int getPage() {
	  return page;
    }
  



 public void setToken(String token) {
	  this.token = token;
    }

    public String getToken() {
	  return token;
    }
    

  public void setUsername(String username) {
	  this.username = username;
    }

    public String getUsername() {
	  return username;
    }
     public void setMainxml(String mainxml) {
	  this.mainxml = mainxml;
    }

    public String getMainxml() {
	  return mainxml;
    }
   public void setGroupuser(String groupuser) {
	  this.groupuser = groupuser;
    }

    public String getGroupuser() {
	  return groupuser;
    }

      
    public void setSearchdata(String searchdata) {
	  this.searchdata = searchdata;
    }

    public String getSearchdata() {
	  return searchdata;
    }
 

    public void setParentobjid(String parentobjid) {
	  this.parentobjid = parentobjid;
    }

    public String getParentobjid() {
	  return parentobjid;
    }
 

 /**
  * A set parent id selects the single row whose ObjId matches; otherwise the search data, split by
  * getArrayData, drives a search query. A non-empty objectFilter switches either path to its
  * filter-aware builder.
  */
 public  TemplateTable DogetPostSelect(final String[] fieldNames,
			final String[] types, String objectFilter,boolean isForm) {
		String strSQL = "";
		TemplateQuery tq = new TemplateQuery();

		EventListener.registerPreQueryParent("Profile", fieldNames, types);
		tq.setUserName(getUsername());
		
		// The form flag reaches the query only when true, so a false argument leaves the query's
		// own setting untouched.
		if(isForm)tq.setIsForm(isForm);
		
		if (tu.isEmptyValue(objectFilter)) {
			if (!tu.isEmptyValue(getParentobjid())) {
				tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fieldNames, types);
			} else {
				tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), fieldNames, types);
			}
		} else {
			if (!tu.isEmptyValue(getParentobjid())) {
				tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fieldNames, types,
						objectFilter);
			} else {
				tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), fieldNames, types,
						objectFilter);
			}
		}
		if(ACONST.GENERATE_LOG)logger.info(tq.getQuery());

		// Page numbers start at 1: page 2 with size 30 gives start row 30 and 30 rows.
		if (getPage() > 0) {
			tq.setStartRow((getPage() - 1) * getPagesize());
			tq.setNumRows(getPagesize());
		}
		maindata = tq.getTableResultset();
		EventListener.registerPostQueryParent("Profile", fieldNames, types);
		return maindata;
	} 

	public  TemplateTable DogetPostSelectChild(String childName,
			final String field, final String parentId,
			final String[] fieldNames, final String[] types,
			String objectFilter) {

		String strSQL = "";
		TemplateTable childData = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();
		
				EventListener.registerPreQueryChild("Profile", childName, parentId, field, fieldNames, types);
	
		// Without an object filter the plain child builder is used; both link childName to the
		// object by field equal to parentId.
		if (tu.isEmptyValue(objectFilter)) {
			strSQL = tq.makeChildSql(getObject(), childName, field, parentId, fieldNames, types);
		} else {
			strSQL = tq.makeChildObjectFilterSql(getObject(), childName, field, parentId, fieldNames,
					types, objectFilter);
		}
		tq.setQuery(strSQL);
		childData = tq.getTableResultset();
		if(ACONST.GENERATE_LOG)logger.info(tq.getQuery());
			// The post-query child event is skipped when no child rows are returned.
			if (childData.getRowCount() > 0) {
				EventListener.registerPostQueryChild("Profile", childName, parentId, field, fieldNames, types);
			}
			
		
		
		return childData;
	}

	/**
	 * Returns true only when the delete query yields rows. Empty SQL from removeSql returns false
	 * with no rules or events; a query with no rows leaves the before rule and pre event applied
	 * but skips the after rule and post event.
	 */
	public  boolean DogetPostDelete(final String[] childTables) {
		TemplateQuery tq = new TemplateQuery();
		String strSQL = tq.removeSql("Profile", getParentobjid(), childTables);
		if (!tu.isEmptyValue(strSQL)) {
			tu.applyObjectRuleForDelete("Profile", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Profile", getParentobjid());
			tq.setQuery(strSQL);
			if(ACONST.GENERATE_LOG)logger.info(tq.getQuery());
			if (tq.getTableResultset().getRowCount() > 0) {
				tu.applyObjectRuleForDelete("Profile", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Profile", getParentobjid());
				return true;
			}

		}

		return false;
	}

  	/**
  	 * Returns false without running any query when the XML is empty or makeBulkSQL returns null,
  	 * though in the null case the before rule and pre-insert event have already run.
  	 */
  	public  boolean DogetPostInsert() {
		String bulkSql = null;

		String postSql = "";
		TemplateQuery tq = new TemplateQuery();
		
		if (!tu.isEmptyValue(getMainxml())) {
			bulkSql = tq.makeBulkSQL(true, getMainxml(), "",getUsername(),getGroupuser());
			maindata = tq.getTableData();
			tu.applyObjectRule("Profile", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE,maindata);
			EventListener.registerPreInsertEvent("Profile",maindata);
		}

		if (bulkSql == null) {
			if(ACONST.GENERATE_LOG)logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}

		if(ACONST.GENERATE_LOG)logger.info("parent ObjId=" + tq.getObjId());
		// Later calls on this instance, including the many-to-many step below, use this new id as
		// the parent id.
		this.setParentobjid(tq.getObjId());
		

		// The appended end; closes the bulk statement; the after-insert work depends on it
		// yielding rows.
		tq.setQuery(bulkSql + "\t\t end;");
		if(ACONST.GENERATE_LOG)logger.info(tq.getQuery());
		if (tq.getTableResultset().getRowCount() > 0) {

			// Extra post-insert statements, if any, run in their own begin/end block.
			if (postSql.equals("")) {
				postSql = "";
			} else {
				postSql = "\n\t begin" + postSql + "\n\t end;";
			}
			if (!postSql.equals("")) {
				tu.executeQuery(postSql);
			}
			// After-insert rule, many-to-many relations for the new id, then the post-insert
			// event.
			tu.applyObjectRule("Profile", ACONST.ACTION_INSERT, ACONST.RULE_AFTER,maindata);
			tu.applyMTMRelation("Profile", "Profile", getParentobjid());
			EventListener.registerPostInsertEvent("Profile", maindata);

			return true;
		}
		return false;
	}

public String ProfileFilter="";

}
