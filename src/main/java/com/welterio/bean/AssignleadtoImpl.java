/*
 * Reads, deletes and inserts Assignleadto records, with Lead records as children, for a caller
 * that first sets string properties and then calls one of the Doget methods. Each method builds
 * SQL through a new TemplateQuery, runs it, and wraps the work in TemplateUtility object rules and
 * EventListener events (before and after). maindata holds the last parent select result or the
 * parsed parent rows of an insert. An insert writes the new ObjId into parentobjid, which the
 * select and delete methods then read. The static logger, constants and utility are shared by
 * every instance.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssignleadtoImpl {
	protected static Log logger = LogFactory.getLog(AssignleadtoImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Replaced by each select result and by the parsed parent rows of an insert; the after-insert
	 * rule and post-insert event read it back.
	 */
	protected TemplateTable maindata = new TemplateTable();
	protected java.lang.String searchdata;
	protected java.lang.String object;
	protected java.lang.String parentobjid;
	protected java.lang.String filters;
	protected java.lang.String relationfilter;
	protected java.lang.String data;
	protected java.lang.String username;
	protected java.lang.String groupuser;
	protected java.lang.String token;
	protected java.lang.String clientip;
	protected java.lang.String admingroup;
	/**
	 * Read only when page is above zero; a call that sets no paging returns the full result.
	 */
	protected int pagesize = 30;
	/**
	 * Page numbers start at 1; the default 0 turns paging off.
	 */
	protected int page;
	// --------------- insert xml ----------------------
	protected java.lang.String mainxml;
	// access to child object xml
	protected java.lang.String leadxml;
	protected java.lang.String leaddeleteid;
	/**
	 * Parsed child Lead rows from leadxml; an insert without leadxml leaves it as it was, and the
	 * Lead after-insert rule still receives it.
	 */
	protected TemplateTable leaddata = new TemplateTable();
	public String AssignleadtoFilter = "";
	public String LeadFilter = "";

	public void setObject(String obj) {
		this.object = obj;
	}

	public String getObject() {
		return object;
	}

	public void setFilters(String filters) {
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

	public void setRelationFilters(String rel) {
		this.relationfilter = rel;
	}

	public String getRelationFilters() {
		return relationfilter;
	}

	public void setClientip(String ip) {
		this.clientip = ip;
	}

	public String getClientip() {
		return clientip;
	}

	public void setPagesize(int rows) {
		this.pagesize = rows;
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

	public void setUsername(String nm) {
		this.username = nm;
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

	
	public String getLeadxml() {
		return this.leadxml;
    }
    
    public void setLeadxml(String xml) {
      this.leadxml=xml;
    }
  
    public String getLeaddeleteid() {
		return this.leaddeleteid;
    }
    
    public void setLeaddeleteid(String delid) {
        this.leaddeleteid = delid;
    }

     // ---------------------------------- db interface-------------------
	public TemplateTable DogetPostSelect(String[] fields, String[] types,
			String objfilter) {
		String dsql = "";
		// Selects from the table named by object, so setObject must come first; the query is
		// tagged with the username before any SQL is built.
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryParent("Assignleadto", fields, types);
		query.setUserName(this.getUsername());
		// An empty objfilter picks the unfiltered builders. A set parentobjid narrows the select to
		// that ObjId; otherwise searchdata drives the search.
		if (tu.isEmptyValue(objfilter)) {
			if (!tu.isEmptyValue(this.getParentobjid()))
				query.makeTableSelect(this.getObject(), "ObjId", "=",
						this.getParentobjid(), fields, types);
			else
				query.makeSQL(this.getObject(),
						query.getArrayData(this.getSearchdata()), fields,
						types);
		} else {
			if (!tu.isEmptyValue(this.getParentobjid()))
				query.makeTableSelectObjectFilter(this.getObject(), "ObjId",
						"=", this.getParentobjid(), fields, types, objfilter);
			else
				query.makeObjectFilterSQL(this.getObject(),
						query.getArrayData(this.getSearchdata()), fields,
						types, objfilter);
		}

		if (ApplicationConstants.GENERATE_LOG)
			logger.info(query.getQuery());
		// Page N skips (N - 1) * pagesize rows; for example page 3 with pagesize 30 starts at row
		// 60 and returns up to 30 rows. The log line above is written before these paging settings
		// are applied.
		if (this.getPage() > 0) {
			query.setStartRow((this.getPage() - 1) * this.getPagesize());
			query.setNumRows(this.getPagesize());
		}
		this.maindata = query.getTableResultset();
		EventListener.registerPostQueryParent("Assignleadto", fields, types);
		return this.maindata;
	}

	/**
	 * Fetches rows of childobject linked through childkeyfield to parentid, with objfilter applied
	 * when it is not empty; it reads object but not parentobjid.
	 */
	public TemplateTable DogetPostSelectChild(String childobject,
			String childkeyfield, String parentid, String[] cfields,
			String[] types, String objfilter) {
		String dsql = "";
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryChild("Assignleadto", childobject,
				childkeyfield, parentid, cfields, types);
		if (tu.isEmptyValue(objfilter))
			dsql = query.makeChildSql(this.getObject(), childobject, childkeyfield,
					parentid, cfields, types);
		else
			dsql = query.makeChildObjectFilterSql(this.getObject(), childobject,
					childkeyfield, parentid, cfields, types, objfilter);
		// The child builders return the SQL text, so it is set on the query here before execution.
		query.setQuery(dsql);
		childdata = query.getTableResultset();
		if (ApplicationConstants.GENERATE_LOG)
			logger.info(query.getQuery());
		// The post-query event fires only when rows came back; an empty result raises only the
		// pre-query event.
		if (childdata.getRowCount() > 0)
			EventListener.registerPostQueryChild("Assignleadto", childobject,
					childkeyfield, parentid, cfields, types);

		return childdata;
	}

	/**
	 * Deletes the record at parentobjid along with the given child tables; returns false, with no
	 * rules or events, when removeSql gives empty SQL.
	 */
	public boolean DogetPostDelete(String[] childtables) {
		TemplateQuery query = new TemplateQuery();
		String dsql = query.removeSql("Assignleadto", this.getParentobjid(),
				childtables);
		if (!tu.isEmptyValue(dsql)) {
			// rule applied before the delete runs
			tu.applyObjectRuleForDelete("Assignleadto",
					ACONST.ACTION_DELETE,
					ACONST.RULE_BEFORE, this.getParentobjid());
			EventListener.registerPreDeleteEvent("Assignleadto",
					this.getParentobjid());
			query.setQuery(dsql);
			if (ApplicationConstants.GENERATE_LOG)
				logger.info(query.getQuery());
			TemplateTable dt = query.getTableResultset();
			// An empty result returns false, although the before-delete rule and the pre-delete
			// event have already run.
			if (dt.getRowCount() > 0) {
				// rule applied after a successful delete
				tu.applyObjectRuleForDelete("Assignleadto",
						ACONST.ACTION_DELETE,
						ACONST.RULE_AFTER, this.getParentobjid());
				EventListener.registerPostDeleteEvent("Assignleadto",
						this.getParentobjid());
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds one SQL batch from the parent rows in mainxml and the optional Lead rows in leadxml,
	 * runs it once, and then applies the after-insert rules, the MTM relations and the post
	 * events.
	 */
	public boolean DogetPostInsert() {
		String msql = null;
		String osql = "";
		TemplateQuery query = new TemplateQuery();
		// Parent Data
		if (!tu.isEmptyValue(this.getMainxml())) {
			// true marks the parent part of the batch; a null result takes the early return below.
			msql = query.makeBulkSQL(true, this.getMainxml(), "",
					this.getUsername(), this.getGroupuser());
			this.maindata = query.getTableData();
			tu.applyObjectRule("Assignleadto", ACONST.ACTION_INSERT,
					ACONST.RULE_BEFORE, this.maindata);
			EventListener.registerPreInsertEvent("Assignleadto", this.maindata);

		}
		// Reached when mainxml is empty or makeBulkSQL returned null; nothing is executed in
		// either case.
		if (msql == null) {
			if (ApplicationConstants.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");

			return false;
		}

		if (ApplicationConstants.GENERATE_LOG)
			logger.info("parent ObjId=" + query.getObjId());
		// Set before the child SQL is built and the batch runs, so the rules and MTM calls after
		// the insert use the new parent ObjId.
		this.setParentobjid(query.getObjId());
		// Child Data
		if (!tu.isEmptyValue(this.getLeadxml())) {
			// false marks child rows, which are linked to the parent through the Lead2AssignLeadTo
			// relation named here.
			String csql = query.makeBulkSQL(false, this.getLeadxml(),
					"Lead2AssignLeadTo", this.getUsername(), this.getGroupuser());
			// Appending the child SQL to the parent SQL makes both inserts run in the single
			// execution below.
			msql += csql;
			this.leaddata = query.getTableData();
			tu.applyObjectRule("Lead",
								ACONST.ACTION_INSERT, 
								ACONST.RULE_BEFORE,
								this.leaddata);
			EventListener.registerPreInsertEvent("Lead", 
					                             this.leaddata);
		}

		// The terminator closes the batch whether or not child SQL was appended.
		msql = msql + "\t\t end;";
		query.setQuery(msql);
		if (ApplicationConstants.GENERATE_LOG)
			logger.info(query.getQuery());
		TemplateTable out = query.getTableResultset();
		// A result with rows counts as a successful insert; otherwise false is returned with no
		// after-insert rules or events.
		if (out.getRowCount() > 0) {
			if (!osql.equals(""))
				osql = "\n\t begin" + osql + "\n\t end;";

			if (!osql.equals("")) {
				tu.executeQuery(osql);
			}
			tu.applyObjectRule("Assignleadto",
								ACONST.ACTION_INSERT, 
								ACONST.RULE_AFTER, 
								this.maindata);
			tu.applyMTMRelation("Assignleadto","Assignleadto", this.getParentobjid());
			EventListener.registerPostInsertEvent("Assignleadto", 
					                               this.maindata);
			// ---- Child Event ---- 
			tu.applyObjectRule("Lead",
								ACONST.ACTION_INSERT, 
								ACONST.RULE_AFTER,
								this.leaddata);
			// Lead rules and events run here even when no leadxml was given.
			tu.applyMTMRelation("lead","Assignleadto", this.getParentobjid());
			EventListener.registerPostInsertEvent("Lead", 
					                              this.leaddata);
			//   ---end of child event ---
			return true;
		}   
 	
		return false;
	}

	
}
