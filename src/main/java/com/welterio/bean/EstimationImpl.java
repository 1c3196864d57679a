/*
 * Runs select, child-select, delete and insert operations on Estimation records, building a fresh
 * TemplateQuery for each call. Callers first fill the bean through its setters (object name, user,
 * search data or parent id, page), then call one of the Doget methods. Each operation raises
 * EventListener notifications before and after its query, and delete and insert also apply object
 * rules before and after. parentobjid is shared state: it picks the select mode, names the record
 * to delete, and is overwritten when an insert statement is built.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EstimationImpl{
	protected static Log logger = LogFactory.getLog(EstimationImpl.class);
	/**
	 * Static, so the constants and utility instance are shared by every EstimationImpl.
	 */
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Replaced by the result of DogetPostSelect or by the parsed row data of DogetPostInsert; in
	 * the insert case this is what the rules and events receive.
	 */
	protected TemplateTable maindata = new TemplateTable();
	protected String searchdata;
	protected String object;
	/**
	 * When non-empty, selects fetch the record with this ObjId instead of running a search, and
	 * delete removes this record.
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
	 * Zero, the default, leaves the query unpaged; only positive values set a row window.
	 */
	protected int page;
	protected String mainxml;
	public String EstimationFilter = "epiccost.epichrs totalhr,epiccost.epiccost totalcost@estimation,epiccost@estimation.estimation2epic=epiccost.epiccost2epic";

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

	public void setMainxml(String mainxml){
		this.mainxml = mainxml;
	}

	public String getMainxml(){
		return mainxml;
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
	
	/**
	 * Picks one of four query builders from two tests. An empty filter with a non-empty
	 * parentobjid gives an ObjId lookup, and an empty filter with no parent gives a search built
	 * from searchdata. A non-empty filter uses the filtered variant of whichever of those two
	 * applies.
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types, String filter, boolean isform)  {
		String oResultsetQuery="";
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryParent("Estimation",fields,types);
		query.setUserName(getUsername());
		// isform is passed on only when true, so a false argument leaves the query's own setting
		// untouched.
		if(isform == true){
			query.setIsForm(isform);
		}
		if(tu.isEmptyValue(filter)){
			if(!tu.isEmptyValue(getParentobjid()))
				query.makeTableSelect(getObject(),"ObjId","=",getParentobjid(),fields,types);
			else
				query.makeSQL(getObject(),query.getArrayData(getSearchdata()),fields, types);
		}else{
			if(!tu.isEmptyValue(getParentobjid()))
				query.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(),fields,types,filter);
			else
				query.makeObjectFilterSQL(getObject(),query.getArrayData(getSearchdata()),fields, types,filter);
		}
		if(ACONST.GENERATE_LOG)
			logger.info(query.getQuery());
		// Pages count from 1: page 3 with the default pagesize of 30 starts at row (3-1)*30 = 60
		// and fetches 30 rows.
		if(this.getPage()>0){
			query.setStartRow((getPage()-1)*getPagesize());
			query.setNumRows(getPagesize());
		}
		// Paging must be set before this call, which runs the query; the result is also kept in
		// maindata.
		maindata=query.getTableResultset();
		EventListener.registerPostQueryParent("Estimation",fields,types);
		return maindata;
	}

	/**
	 * The pre-query child event always fires, but the post-query event fires only when at least
	 * one child row comes back.
	 */
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid,String[] fields,String[] types, String objfilter)  {
		String oResultsetQuery="";
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query = new TemplateQuery();
		String queryData = "";
		EventListener.registerPreQueryChild("Estimation",childobject,parentid,field,fields,types);
		if(tu.isEmptyValue(objfilter))
			queryData = query.makeChildSql(getObject(), childobject, field, parentid,fields, types);
		else
			queryData = query.makeChildObjectFilterSql(getObject(), childobject, field, parentid,fields, types,objfilter);

		query.setQuery(queryData);
		childdata = query.getTableResultset();

		if(ACONST.GENERATE_LOG)
			logger.info(query.getQuery());

		if(childdata.getRowCount()>0){
			EventListener.registerPostQueryChild("Estimation",childobject,parentid,field,fields,types);
		}
		return childdata;
	}

	/**
	 * Deletes the record named by parentobjid together with the given child tables. An empty
	 * generated statement returns false with no rules or events run.
	 */
	public boolean DogetPostDelete(String[] childtables)  {
		TemplateQuery query = new TemplateQuery();
		boolean retVal=false;
		String queryData = query.removeSql("Estimation",getParentobjid(),childtables);
		if(!tu.isEmptyValue(queryData)){
			/*		Apply Object Rule	*/
			tu.applyObjectRuleForDelete("Estimation",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
		
			EventListener.registerPreDeleteEvent("Estimation",this.getParentobjid());
			query.setQuery(queryData);
			if(ACONST.GENERATE_LOG)
				logger.info(query.getQuery());
			// The after rule and post-delete event run only when the executed statement reports
			// rows. Otherwise false is returned even though the before rule and pre-delete event
			// already ran.
			if (query.getTableResultset().getRowCount() > 0) {
				retVal=true;	
				/*		Apply Object Rule	*/
				tu.applyObjectRuleForDelete("Estimation",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
			
				EventListener.registerPostDeleteEvent("Estimation",this.getParentobjid());
			}
		}
		return retVal;
	}

	/**
	 * Returns false without running a statement when mainxml is empty or no insert statement is
	 * produced. In that case the duplicate warning is logged if logging is on.
	 */
	public boolean DogetPostInsert()  {
		TemplateQuery query = new TemplateQuery();
		boolean retVal=false;
		String queryData=null;
		String childquery="";
		if(!tu.isEmptyValue(getMainxml())){
			queryData=query.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());
			maindata=query.getTableData();
			tu.applyObjectRule("Estimation",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
	        EventListener.registerPreInsertEvent("Estimation",maindata);
		}

		if(queryData!=null){ /*	 Insert statement is only formed when the parent record does not exist	*/
			if(ACONST.GENERATE_LOG)
				logger.info("parent ObjId="+query.getObjId());
			// parentobjid is taken from the built statement before it runs, so applyMTMRelation
			// later links relations to the new record's ObjId.
			this.setParentobjid(query.getObjId());
			queryData+="\t\t end;";
	
			query.setQuery(queryData);
			if(ACONST.GENERATE_LOG)
				logger.info(query.getQuery());
	
			if(query.getTableResultset().getRowCount()>0){
				retVal=true;
				// The child block is wrapped in begin/end only when childquery has text; with an
				// empty childquery nothing extra runs.
				String childBlock = childquery.equals("") ? "" : "\n\t begin" + childquery + "\n\t end;";
				if(!childBlock.equals(""))
					tu.executeQuery(childBlock);	 /*		Child sql	*/
				tu.applyObjectRule("Estimation",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
			
				tu.applyMTMRelation("Estimation","Estimation",getParentobjid());
				EventListener.registerPostInsertEvent("Estimation",maindata);
			}
		}else{
			if(ACONST.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");	
		}
		return retVal;
	}
	
}
