/*
 * Serves as the data-access bean for the "Documents" object: setters store request state, and each
 * operation builds, logs and runs a query through a fresh TemplateQuery. The operations are
 * select, child select, delete and insert. Each operation brackets its query with EventListener
 * pre and post calls, and delete and insert also run before and after object rules through the
 * shared TemplateUtility. The parentobjid field links them: a non-empty value narrows selects to
 * one ObjId, names the record a delete removes, and is replaced by the new ObjId after an insert.
 * Setters such as object, searchdata, page and mainxml must be called before the operation that
 * reads them.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DocumentsImpl { 

	protected static Log logger = LogFactory.getLog(DocumentsImpl.class);

	/**
	 * Shared by all instances; its GENERATE_LOG flag decides whether each built query is written
	 * to the log.
	 */
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();

	/**
	 * Holds the last parent select result or the parsed insert data; each DogetPostSelect or
	 * DogetPostInsert call replaces it.
	 */
	protected TemplateTable maindata = new TemplateTable();

	/**
	 * Request state filled by the setters. object names the table the queries run on, and
	 * searchdata is split by getArrayData only when no parent ObjId is set.
	 */
	protected String
	searchdata, //from search criteria
	object,
	parentobjid,
	filters,
	relationfilter,
	data,
	username,
	groupuser,
	token,
	clientip,
	admingroup;

	/**
	 * Rows per page, used only when page is above zero.
	 */
	protected int pagesize = 30;
	protected int page;
	protected String mainxml;

	public String DocumentsFilter = "";

	//setter
	public void setObject(String value){
		object = value;
	}
	//getter
	public String  getObject(){
		return object;
	}

	//setter
	public void setFilters(String value){
		filters = value;
	}
	//getter
	public String getFilters(){
		return filters;
	}

	//setter
	public void setData(String value){
		data = value;
	}
	//getter
	public String getData(){
		return data;
	}

	//setter
	public void setRelationFilters(String value){
		relationfilter = value;
	}
	//getter
	public String getRelationFilters(){
		return relationfilter;
	}

	//setter
	public void setClientip(String value){
		clientip = value;
	}
	//getter
	public String getClientip(){
		return clientip;
	}

	public void setPagesize(int value){
		pagesize = value;
	}
	public int getPagesize(){
		return pagesize;
	}

	public void setPage(int value){
		page = value;
	}
	public int getPage(){
		return page;
	}

	public void setToken(String value){
		token = value;
	}
	public String getToken(){
		return token;
	}

	public void setUsername(String value){
		username = value;
	}
	public String getUsername(){
		return username;
	}

	public void setMainxml(String value){
		mainxml = value;
	}
	public String getMainxml(){
		return mainxml;
	}

	public void setGroupuser(String value){
		groupuser = value;
	}
	public String getGroupuser(){
		return groupuser;
	}

	public void setSearchdata(String value){
		searchdata = value;
	}
	public String getSearchdata(){
		return searchdata;
	}

	public void setParentobjid(String value){
		parentobjid = value;
	}
	public String getParentobjid(){
		return parentobjid;
	}

	/**
	 * Runs the parent select for object and returns its rows, which are also kept in maindata.
	 */
	public TemplateTable DogetPostSelect(String[] columns,String[] ColAttr,String filterRule, boolean isForm) {
		String sql = "";

		TemplateQuery query = new TemplateQuery();

		EventListener.registerPreQueryParent("Documents", columns,ColAttr);
		query.setUserName(getUsername());

		//CHECK FORM PROCESS FLAG
		if(isForm){ 
			// The form flag is passed on only when true, so a false argument leaves the query's
			// own default in place.
			query.setIsForm(isForm);
		}

		// One of four builders is chosen by two tests: whether filterRule is empty and whether
		// parentobjid is set. A set parentobjid matches the row whose ObjId equals it, and
		// searchdata is then ignored.
		if(TemplateUtility.isEmptyValue(filterRule)){
			if(!TemplateUtility.isEmptyValue(getParentobjid())){//condition when the value of parent objid is not empty 
				query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), columns,ColAttr);
			} else {
				query.makeSQL(getObject(), query.getArrayData(getSearchdata()), columns,ColAttr); //builds the sql from the search data
			}
		} else {//condition when there is filters 
			if(!TemplateUtility.isEmptyValue(getParentobjid())){
				query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), columns,ColAttr,filterRule);
			} else {
				query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), columns,ColAttr,filterRule);
			}

		}


		if(ACONST.GENERATE_LOG){ //controls display of queries
			logger.info(query.getQuery()); 	
		}


		//pagination
		if (getPage()>0){
			// Pages are one-based: page 3 with pagesize 30 starts at row 60 and takes 30 rows;
			// page 0 or below leaves the result unpaged.
			query.setStartRow((getPage()-1) * getPagesize()); 
			query.setNumRows(getPagesize());
		}



		// The query runs here, after paging is set, and its rows replace maindata.
		maindata = query.getTableResultset();

		EventListener.registerPostQueryParent("Documents", columns,ColAttr);

		return maindata;
	}

	/**
	 * Selects rows of child table strChild linked to parentid through strChildAttr, optionally
	 * narrowed by filterRule, and returns them without touching maindata.
	 */
	public TemplateTable DogetPostSelectChild(String strChild,String strChildAttr , String parentid,String[] columns,String[] ColAttr,String filterRule) {
		String sql = "";
		TemplateTable childdata =  new TemplateTable();

		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryChild("Documents", strChild, parentid, strChildAttr, columns,ColAttr);

		if(TemplateUtility.isEmptyValue(filterRule)){
			sql = query.makeChildSql(getObject(),strChild,  strChildAttr, parentid, columns,ColAttr);
		} else {			
			sql = query.makeChildObjectFilterSql(getObject(),strChild,  strChildAttr, parentid, columns,ColAttr,filterRule);
		}

		// These builders return the text, so it must be set on the query before it can run.
		query.setQuery(sql);


		childdata = query.getTableResultset();


		if(ACONST.GENERATE_LOG){ //controls display of queries
			logger.info(query.getQuery()); 	
		}

		// The post-query child event fires only when at least one child row comes back.
		if(childdata.getRowCount()>0){
			EventListener.registerPostQueryChild("Documents", strChild, parentid, strChildAttr, columns,ColAttr);
		}

		return childdata;
	}




	 
	/**
	 * Deletes the record whose ObjId is parentobjid, passing childtables to the SQL builder, and
	 * returns true only when the run reports rows.
	 */
	public boolean DogetPostDelete(String[] childtables) {

		String sql ="";
		TemplateQuery query = new TemplateQuery();
		sql = query.removeSql("Documents", getParentobjid(),childtables);

		// Empty generated text skips rules, events and execution, and the method returns false.
		if(!TemplateUtility.isEmptyValue(sql)){
			// The before-delete rule runs ahead of the pre-delete event, and both run before the
			// statement is set and executed.
			tu.applyObjectRuleForDelete("Documents", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Documents", getParentobjid());
			query.setQuery(sql);

			if(ACONST.GENERATE_LOG){ //controls display of queries
				logger.info(query.getQuery()); 
			}

			// The after rule and post-delete event run only when the result has rows; otherwise
			// false is returned with the before steps already done.
			if(query.getTableResultset().getRowCount()>0){

				tu.applyObjectRuleForDelete("Documents", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Documents", getParentobjid());
				return true;
			}



		}

		return false;
	}

	/**
	 * Inserts the record described by mainxml and returns true when the run reports rows.
	 */
	public boolean DogetPostInsert() {

		String 
		sql = null,
		strchild ="";
		TemplateQuery query = new TemplateQuery();

		// With empty mainxml, sql stays null, no before rule or event runs, and the method returns
		// false below.
		if(!TemplateUtility.isEmptyValue(getMainxml())){
			sql  = query.makeBulkSQL(true,getMainxml(), strchild, getUsername(), getGroupuser());
			maindata = query.getTableData();	
			tu.applyObjectRule("Documents", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Documents", maindata);
		}

		if( sql==null){ 
			/*
		if no records selected or empty xml parent 
		 */

			if(ACONST.GENERATE_LOG){ //controls display of queries
				logger.info(" WARNING: Parent record exists! Duplicate record");
			}
			return false; 
		} else { 
			if(ACONST.GENERATE_LOG){ //controls display of queries
				logger.info("parent ObjId=" + query.getObjId());
			}
		}

		// The new ObjId is stored before execution so that the after rule and bridge-table step
		// below use it.
		setParentobjid(query.getObjId());

		// Closes the generated text with an end; before it is run.
		sql = sql + "\t\t end;";

		query.setQuery(sql);

		if(ACONST.GENERATE_LOG){ //controls display of queries
			logger.info(query.getQuery()); 	
		}

		// The after steps run only when the insert reports rows.
		if(query.getTableResultset().getRowCount()>0){


			strchild = strchild.equals("")?"":"\n\t begin" + strchild + "\n\t end;";

			if(!strchild.equals("")){
				tu.executeQuery(strchild);
			}
			tu.applyObjectRule("Documents", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Documents", "Documents", getParentobjid()); //PERFORMS ADDING IN BRIDGE TABLE
			EventListener.registerPostInsertEvent("Documents", maindata);
			return true;

		}

		return false;

	}





}
