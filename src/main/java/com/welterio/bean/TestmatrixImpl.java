package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request-scoped bean for the Testmatrix object. It works like the other generated beans, and its
 * insert also takes group run rows from grouprunxml and matrix map rows from matrixmapxml in the same run.
 */
public class TestmatrixImpl {
	protected static Log logger = LogFactory.getLog(TestmatrixImpl.class);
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

	//Testmatrix main table
	protected String mainxml;
	public void setMainxml(String mainxml){
		this.mainxml = mainxml;
	}
	public String getMainxml(){
		return mainxml;
	}

	//Group runs - one-to-many child - GroupRun
	protected String grouprunxml;
	public String getGrouprunxml() { return grouprunxml; }
	public void setGrouprunxml(String grouprunxml) { this.grouprunxml = grouprunxml; }
	protected TemplateTable grouprundata = new TemplateTable();

	//Matrix maps - one-to-many child - MatrixMap
	protected String matrixmapxml;
	public String getMatrixmapxml() { return matrixmapxml; }
	public void setMatrixmapxml(String matrixmapxml) { this.matrixmapxml = matrixmapxml; }
	protected TemplateTable matrixmapdata = new TemplateTable();

	//Filters
	public String TestmatrixFilter = "product.name ProductName@testmatrix,product@testmatrix.testmatrix2product=product.objid";
	public String GrouprunFilter = "product.name ProductName@GroupRun,product@GroupRun.GroupRun2product=product.objid";
	public String MatrixmapFilter = "";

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
		EventListener.registerPreQueryParent("Testmatrix", fields, types);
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
		EventListener.registerPostQueryParent("Testmatrix", fields, types);
		return maindata;
	}

	//Query child objects of the parent: childobject rows whose field (when "", childobject2testmatrix) is parentvalue
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentvalue, String[] fields,
			String[] types, String objectfilter){
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryChild("Testmatrix", childobject, parentvalue, field, fields, types);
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
			EventListener.registerPostQueryChild("Testmatrix", childobject, parentvalue, field, fields, types);
		}
		return childdata;
	}

	//Delete a specific Testmatrix and its child tables
	public boolean DogetPostDelete(String[] childtables){
		boolean success = false;
		TemplateQuery query = new TemplateQuery();
		String deletesql = query.removeSql("Testmatrix", getParentobjid(), childtables);
		if(!tu.isEmptyValue(deletesql)){
			tu.applyObjectRuleForDelete("Testmatrix", ACONST.CHANGE___TYPE_DELETE, ACONST.STATE_ON_START, getParentobjid());
			EventListener.registerPreDeleteEvent("Testmatrix", getParentobjid());
			query.setQuery(deletesql);
			if(ACONST.GENERATE_LOG) logger.info(query.getQuery());

			if(query.getTableResultset().getRowCount() > 0){
				tu.applyObjectRuleForDelete("Testmatrix", ACONST.CHANGE___TYPE_DELETE, ACONST.STATE_ON_COMPLETE, getParentobjid());
				EventListener.registerPostDeleteEvent("Testmatrix", getParentobjid());
				success = true;
			}
		}
		return success;
	}

	//Insert a new record in Testmatrix with its children
	public boolean DogetPostInsert(){
		String insertsql = null;
		String customsql = "";
		TemplateQuery query = new TemplateQuery();

		//Testmatrix main table
		if(!tu.isEmptyValue(getMainxml())){
			insertsql = query.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
			maindata = query.getTableData();
			tu.applyObjectRule("Testmatrix", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_START, maindata);
			EventListener.registerPreInsertEvent("Testmatrix", maindata);
		}
		if(insertsql == null){
			if(ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}
		if(ACONST.GENERATE_LOG) logger.info("parent ObjId=" + query.getObjId());
		//Stored before the SQL runs, so the relation steps below get the new id
		setParentobjid(query.getObjId());

		//Group runs - one-to-many child - GroupRun
		if(!tu.isEmptyValue(getGrouprunxml())){
			insertsql = insertsql + query.makeBulkSQL(false, getGrouprunxml(), "GroupRun2TestMatrix", getUsername(), getGroupuser());
			grouprundata = query.getTableData();
			tu.applyObjectRule("Grouprun", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_START, grouprundata);
			EventListener.registerPreInsertEvent("GroupRun", grouprundata);
		}

		//Matrix maps - one-to-many child - MatrixMap
		if(!tu.isEmptyValue(getMatrixmapxml())){
			insertsql = insertsql + query.makeBulkSQL(false, getMatrixmapxml(), "MatrixMap2TestMatrix", getUsername(), getGroupuser());
			matrixmapdata = query.getTableData();
			tu.applyObjectRule("Matrixmap", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_START, matrixmapdata);
			EventListener.registerPreInsertEvent("MatrixMap", matrixmapdata);
		}

		//Parent and children run together as one statement text
		query.setQuery(insertsql + "\t\t end;");
		if(ACONST.GENERATE_LOG) logger.info(query.getQuery());
		if(query.getTableResultset().getRowCount() > 0){
			//Wrap any post-insert SQL in its own block, and fire it only when there is some
			if(!customsql.equals("")) customsql = "\n\t begin" + customsql + "\n\t end;";
			if(!customsql.equals("")) tu.executeQuery(customsql);

			tu.applyObjectRule("Testmatrix", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_COMPLETE, maindata);
			tu.applyMTMRelation("Testmatrix", "Testmatrix", getParentobjid());
			EventListener.registerPostInsertEvent("Testmatrix", maindata);

			//Group runs - one-to-many child - GroupRun
			tu.applyObjectRule("Grouprun", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_COMPLETE, grouprundata);
			tu.applyMTMRelation("grouprun", "Testmatrix", getParentobjid());
			EventListener.registerPostInsertEvent("GroupRun", grouprundata);

			//Matrix maps - one-to-many child - MatrixMap
			tu.applyObjectRule("Matrixmap", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_COMPLETE, matrixmapdata);
			tu.applyMTMRelation("matrixmap", "Testmatrix", getParentobjid());
			EventListener.registerPostInsertEvent("MatrixMap", matrixmapdata);
			return true;
		}
		return false;
	}
}
