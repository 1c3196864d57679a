/*
 * Holds the request state for the Weeksheet object and runs select, child select, delete and
 * insert through TemplateQuery using that state. That state covers the object name, parent record
 * id, search data, filters, paging, user and group. The Do methods read the object name, parent
 * id, search data, paging and XML from fields filled beforehand through the setters, so those
 * setters have to run first. Each operation places its query between EventListener pre and post
 * calls, and delete and insert also apply TemplateUtility object rules before and after. Select
 * and insert leave their data in maindata, where later calls on the same instance can read it.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

 public class WeeksheetImpl {

	 	/**
	 	 * The logger, ApplicationConstants and TemplateUtility instances are static and shared by
	 	 * all instances, while maindata and the String fields below belong to each instance.
	 	 */
	 	protected static  Log logger = LogFactory.getLog(WeeksheetImpl.class);
	 	protected static  ApplicationConstants ACONST =  new ApplicationConstants();
	 	protected static TemplateUtility tu = new TemplateUtility();
	 	/**
	 	 * Holds the last result of DogetPostSelect or the parsed insert data of DogetPostInsert,
	 	 * and is replaced on each such call.
	 	 */
	 	protected TemplateTable maindata = new TemplateTable();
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
	 	/**
	 	 * Rows per page, 30 by default, and only applied when page is above zero.
	 	 */
	 	protected int pagesize = 30;
	 	/**
	 	 * Pages count from 1, and the default of 0 skips server-side paging so every matching row
	 	 * is fetched.
	 	 */
	 	protected int page;
	 	protected String mainxml;
		public String WeeksheetFilter = "";

		public void setObject(String object) {
			  this.object = object;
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

		public void setRelationFilters(String relationfilter) {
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

		//////////////////////////// DB and other process Methods are below ////////////////



		public TemplateTable DogetPostSelect(String[] fields, String[] sqldatatype, String filter){
			String sql = "";
			TemplateQuery tq = new TemplateQuery();
			EventListener.registerPreQueryParent("Weeksheet", fields, sqldatatype);
		  tq.setUserName(getUsername());
		  // Four builders are chosen from two tests: whether an extra filter is given and whether
		  // a parent id is set. With a parent id the select matches ObjId equal to it. Without
		  // one, getArrayData parses the search data into the search terms. With a filter, the
		  // ObjectFilter variants add it to the same kind of query.
		  if (TemplateUtility.isEmptyValue(filter)) {
				  if (!TemplateUtility.isEmptyValue(getParentobjid())) {
				        tq.makeTableSelect(getObject(),"ObjId","=",getParentobjid(), fields, sqldatatype );
				  } else {
							tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), fields, sqldatatype );
				 }

		  } else {
				  if (!TemplateUtility.isEmptyValue(getParentobjid())) {
				        tq.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(), fields, sqldatatype, filter );
				  } else {
							tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), fields, sqldatatype, filter );
				 }
		  }

	 // Start Default Paging Apply
					 if (ApplicationConstants.GENERATE_LOG)  logger.info(tq.getQuery());
					 if (getPage() > 0) {
							 // Do Server side paging
							  int startrow = (this.getPage() -1) * this.getPagesize();
							  tq.setStartRow(startrow);
							  tq.setNumRows(this.getPagesize());
							}
	 // End Default Paging Apply

				  maindata= tq.getTableResultset(); // default fetch
				  EventListener.registerPostQueryParent("Weeksheet", fields, sqldatatype);

			return maindata;

		}

	 	/**
	 	 * Fetches rows of childobject linked to parentid through field, optionally narrowed by
	 	 * filter, with the parent object name taken from getObject().
	 	 */
	 	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields, String[] sqldatatype, String filter){
			String sql = "";
			TemplateTable childdata = new TemplateTable();
			TemplateQuery tq = new TemplateQuery();
		EventListener.registerPreQueryChild("Weeksheet", childobject, parentid, field, fields, sqldatatype);


			if (TemplateUtility.isEmptyValue(filter)) {
				sql = tq.makeChildSql(this.getObject(), childobject, field, parentid, fields, sqldatatype );
			 } else {
			    sql = tq.makeChildObjectFilterSql(this.getObject(), childobject, field, parentid, fields, sqldatatype, filter );
			    }
			 // Here the make methods return SQL text that has to be set on the TemplateQuery
			 // before fetching, whereas DogetPostSelect never calls setQuery.
			 tq.setQuery(sql);
			 childdata=tq.getTableResultset();


			  if (ApplicationConstants.GENERATE_LOG) logger.info(tq.getQuery());

			  // The post-query child event fires only when at least one row came back, so an empty
			  // result is returned with no post event.
			  if (childdata.getRowCount() > 0) {
			     EventListener.registerPostQueryChild("Weeksheet", childobject, parentid, field, fields, sqldatatype );
			  }
			return childdata;
		}

	 	/**
	 	 * Deletes the Weeksheet record whose id is in parentobjid, passing childtables to
	 	 * removeSql, and returns true only when the delete query reports at least one row.
	 	 */
	 	public boolean DogetPostDelete(String[] childtables){
			String sql = "";
			boolean deleteFlag = false;
			TemplateQuery tq = new TemplateQuery();


		    sql = tq.removeSql("Weeksheet",getParentobjid(), childtables);


			// Empty SQL from removeSql runs no rules and no events, and false is returned.
			if (!TemplateUtility.isEmptyValue(sql)) {

		       // Object rule before the delete event
		       tu.applyObjectRuleForDelete("Weeksheet", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
				   EventListener.registerPreDeleteEvent("Weeksheet",getParentobjid());
				 tq.setQuery(sql);
				 if (ApplicationConstants.GENERATE_LOG) logger.info(tq.getQuery());
					// The after rule, the post-delete event and the true result depend on this row
					// count. A zero count leaves the before rule and pre event already applied but
					// still returns false.
					if (tq.getTableResultset().getRowCount() > 0) {
			       // Object rule after the delete event
			       tu.applyObjectRuleForDelete("Weeksheet", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
			       EventListener.registerPostDeleteEvent("Weeksheet",getParentobjid());
			       deleteFlag = true;
					}
		   }
		  	return deleteFlag;
		 }

		/**
		 * Inserts the Weeksheet record described by mainxml and returns true only when the
		 * executed block reports rows.
		 */
		public boolean  DogetPostInsert(){
			String mainsql = null;
			String childsql = "";
			TemplateQuery tq = new TemplateQuery();
			boolean result = false;

			// makeBulkSQL turns the XML into SQL plus parsed table data, and the before rule and
			// pre-insert event see that parsed data before anything is executed.
			if (!TemplateUtility.isEmptyValue(getMainxml())) {
				  mainsql = tq.makeBulkSQL(true, getMainxml(),"", getUsername(),getGroupuser());
			       maindata = tq.getTableData();
				   // Object rule before the insert event
				   tu.applyObjectRule("Weeksheet", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			       EventListener.registerPreInsertEvent("Weeksheet",maindata);
			}


			// mainsql stays null both when mainxml is empty and when makeBulkSQL yields null.
			// Either way false is returned, and the log message treats the case as a duplicate
			// parent.
			if (mainsql == null) {
				if (ApplicationConstants.GENERATE_LOG)  logger.info(" WARNING: Parent record exists! Duplicate record");
				return result;
	        }

			if (ApplicationConstants.GENERATE_LOG) logger.info("parent ObjId="+tq.getObjId());
			// The new ObjId is stored before execution so that applyMTMRelation below can read it
			// through getParentobjid.
			this.setParentobjid(tq.getObjId());

			 mainsql  = mainsql  +"\t\t end;"; // Close the block
			 tq.setQuery(mainsql);
			 if (ApplicationConstants.GENERATE_LOG) logger.info(tq.getQuery());
			 // Success depends on the closed block reporting at least one row. Only then do the
			 // after rule, the relation step and the post-insert event run.
			 if (tq.getTableResultset().getRowCount() > 0) {

			if (childsql.equals("")) { childsql = ""; } else { childsql = "\n\t begin"+childsql+"\n\t end;";}
			if (!childsql.equals(""))	tu.executeQuery(childsql);

			   // Object rule after the insert event
			   tu.applyObjectRule("Weeksheet", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			   tu.applyMTMRelation("Weeksheet", "Weeksheet", getParentobjid());
			   EventListener.registerPostInsertEvent("Weeksheet",maindata);
			   result = true;
			 }
			return result;
}



}
