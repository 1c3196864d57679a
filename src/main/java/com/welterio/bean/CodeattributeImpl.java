package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request-scoped bean for the Codeattribute object. It works like the other generated beans, and its
 * insert also takes generic code rows from genericcodexml in the same run.
 */
public class CodeattributeImpl {
	protected static Log logger = LogFactory.getLog(CodeattributeImpl.class);
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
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
	protected String admingroup;
	// Rows per page, used only when page is above zero.
	protected int pagesize = 30;
	protected int page;

	//Codeattribute main table
	protected String mainxml;
	public void setMainxml(String mainxml){
		this.mainxml = mainxml;
	}
	public String getMainxml(){
		return mainxml;
	}

	//Generic codes - one-to-many child - GenericCode
	protected String genericcodexml;
	public String getGenericcodexml() { return genericcodexml; }
	public void setGenericcodexml(String genericcodexml) { this.genericcodexml = genericcodexml; }
	protected TemplateTable genericcodedata = new TemplateTable();

	//Filters
	public String CodeattributeFilter = "";
	public String GenericcodeFilter = "";

	public void setObject(String object){
		this.object = object;
	}
	public String getObject(){
		return object;
	}
	public void setFilters(String filters){
		this.filters = filters;
	}
	public String getFilters(){
		return filters;
	}
	public void setData(String data){
		this.data = data;
	}
	public String getData(){
		return data;
	}
	public void setRelationFilters(String relationfilter){
		this.relationfilter = relationfilter;
	}
	public String getRelationFilters(){
		return relationfilter;
	}
	public void setClientip(String clientip){
		this.clientip = clientip;
	}
	public String getClientip(){
		return clientip;
	}
	public void setPagesize(int pagesize){
		this.pagesize = pagesize;
	}
	public int getPagesize(){
		return pagesize;
	}
	public void setPage(int page){
		this.page = page;
	}
	public int getPage(){
		return page;
	}
	public void setToken(String token){
		this.token = token;
	}
	public String getToken(){
		return token;
	}
	public void setUsername(String username){
		this.username = username;
	}
	public String getUsername(){
		return username;
	}
	public void setGroupuser(String groupuser){
		this.groupuser = groupuser;
	}
	public String getGroupuser(){
		return groupuser;
	}
	public void setSearchdata(String searchdata){
		this.searchdata = searchdata;
	}
	public String getSearchdata(){
		return searchdata;
	}
	public void setParentobjid(String parentobjid){
		this.parentobjid = parentobjid;
	}
	public String getParentobjid(){
		return parentobjid;
	}

	//Select records, either by parent ObjId or by search data
	public TemplateTable DogetPostSelect(String[] fields, String[] types, String objectfilter, boolean isForm){
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryParent("Codeattribute", fields, types);
		query.setUserName(getUsername());
		if(isForm) query.setIsForm(isForm);

		if(tu.isEmptyValue(objectfilter)){
			//If a parent ObjId is given select that record, else build the search query
			if(!tu.isEmptyValue(getParentobjid()))
				query.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fields, types);
			else
				query.makeSQL(getObject(), query.getArrayData(getSearchdata()), fields, types);
		}
		else{
			//If a parent ObjId is given select that record, else build the search query
			if(!tu.isEmptyValue(getParentobjid()))
				query.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fields, types, objectfilter);
			else
				query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), fields, types, objectfilter);
		}
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());

		//Pagination: pages are 1-based, page 0 sets no row window
		if(getPage() > 0){
			query.setStartRow((getPage()-1)*getPagesize());
			query.setNumRows(getPagesize());
		}

		maindata = query.getTableResultset();
		EventListener.registerPostQueryParent("Codeattribute", fields, types);
		return maindata;
	}

	//Query child objects of the parent: childobject rows whose field (when "", childobject2codeattribute) is parentvalue
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentvalue, String[] fields,
			String[] types, String objectfilter){
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryChild("Codeattribute", childobject, parentvalue, field, fields, types);
		String sql;
		if(tu.isEmptyValue(objectfilter))
			sql = query.makeChildSql(getObject(), childobject, field, parentvalue, fields, types);
		else
			sql = query.makeChildObjectFilterSql(getObject(), childobject, field, parentvalue, fields, types, objectfilter);
		query.setQuery(sql);
		childdata = query.getTableResultset();
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		//The post-query child event fires only when rows came back
		if(childdata.getRowCount() > 0){
			EventListener.registerPostQueryChild("Codeattribute", childobject, parentvalue, field, fields, types);
		}
		return childdata;
	}

	//Delete a specific Codeattribute and its child tables
	public boolean DogetPostDelete(String[] childtables){
		boolean success = false;
		TemplateQuery query = new TemplateQuery();
		String deletesql = query.removeSql("Codeattribute", getParentobjid(), childtables);
		if(!tu.isEmptyValue(deletesql)){
			tu.applyObjectRuleForDelete("Codeattribute", ACONST.CHANGE___TYPE_DELETE, ACONST.STATE_ON_START, getParentobjid());
			EventListener.registerPreDeleteEvent("Codeattribute", getParentobjid());
			query.setQuery(deletesql);
			if(ACONST.GENERATE_LOG) logger.info(query.getQuery());

			if(query.getTableResultset().getRowCount() > 0){
				tu.applyObjectRuleForDelete("Codeattribute", ACONST.CHANGE___TYPE_DELETE, ACONST.STATE_ON_COMPLETE, getParentobjid());
				EventListener.registerPostDeleteEvent("Codeattribute", getParentobjid());
				success = true;
			}
		}
		return success;
	}

	//Insert a new record in Codeattribute with its children
	public boolean DogetPostInsert(){
		String insertsql = null;
		String customsql = "";
		TemplateQuery query = new TemplateQuery();

		//Codeattribute main table
		if(!tu.isEmptyValue(getMainxml())){
			insertsql = query.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
			maindata = query.getTableData();
			tu.applyObjectRule("Codeattribute", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_START, maindata);
			EventListener.registerPreInsertEvent("Codeattribute", maindata);
		}
		if(insertsql == null){
			if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}
		if(ACONST.GENERATE_LOG) logger.info("parent ObjId=" + query.getObjId());
		//Stored before the SQL runs, so the relation steps below get the new id
		setParentobjid(query.getObjId());

		//Generic codes - one-to-many child - GenericCode
		if(!tu.isEmptyValue(getGenericcodexml())){
			insertsql = insertsql + query.makeBulkSQL(false, getGenericcodexml(), "GenericCode2CodeAttribute", getUsername(), getGroupuser());
			genericcodedata = query.getTableData();
			tu.applyObjectRule("Genericcode", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_START, genericcodedata);
			EventListener.registerPreInsertEvent("GenericCode", genericcodedata);
		}

		//Parent and children run together as one statement text
		query.setQuery(insertsql + "\t\t end;");
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		if(query.getTableResultset().getRowCount() > 0){
			//Wrap any post-insert SQL in its own block, and fire it only when there is some
			if(!customsql.equals("")) customsql = "\n\t begin" + customsql + "\n\t end;";
			if(!customsql.equals("")) tu.executeQuery(customsql);

			tu.applyObjectRule("Codeattribute", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_COMPLETE, maindata);
			tu.applyMTMRelation("Codeattribute", "Codeattribute", getParentobjid());
			EventListener.registerPostInsertEvent("Codeattribute", maindata);

			//Generic codes - one-to-many child - GenericCode
			tu.applyObjectRule("Genericcode", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_COMPLETE, genericcodedata);
			tu.applyMTMRelation("genericcode", "Codeattribute", getParentobjid());
			EventListener.registerPostInsertEvent("GenericCode", genericcodedata);
			return true;
		}
		return false;
	}
}
