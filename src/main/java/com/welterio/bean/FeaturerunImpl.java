package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FeaturerunImpl {
	protected static Log logger = LogFactory.getLog(FeaturerunImpl.class);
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
	protected int pagesize = 30;
	protected int page;
	protected String mainxml;
	public String FeaturerunFilter = "";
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
	
	
	/** Retrieve data profile for Featurerun
	*	@param srcitems		Primary keys of the current record
	*	@param srctypes		Datatype of each primary key
	*	@param custfilters		If there is any custom filters pass to SQL query
	*	@param _isForm		Is this call for Form View?
	*	@return 			all projected composite field values of Featurerun
	*/
	@SuppressWarnings("rawtypes")
	public TemplateTable DogetPostSelect(String[] srcitems, String[] srctypes, String custfilters, boolean _isForm) {
		String postquery="";
		TemplateQuery tq = new TemplateQuery();

		// process callback event for subclass(extension)
		EventListener.registerPreQueryParent("Featurerun", srcitems, srctypes);
		
		tq.setUserName(getUsername());
		
		if(_isForm){
			tq.setIsForm(_isForm);
		}		
		
		if (tu.isEmptyValue(custfilters))
			if (!tu.isEmptyValue(getParentobjid()))
				tq.makeTableSelect(getObject(), "ObjId","=", getParentobjid(), srcitems, srctypes);
			else
				tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()),srcitems, srctypes);
		else
			if (!tu.isEmptyValue(getParentobjid()))
				tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), srcitems, srctypes, custfilters);
		  	else
		  		tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), srcitems, srctypes, custfilters);

		if (ACONST.GENERATE_LOG)
			logger.info(tq.getQuery());

		if (getPage() > 0){
			tq.setStartRow((getPage() -1) * getPagesize());
			tq.setNumRows(getPagesize());
		}
		
		maindata = tq.getTableResultset();

		// process callback event for subclass(extension)
		EventListener.registerPostQueryParent("Featurerun", srcitems, srctypes);
		
		return maindata;
	}
	
	
	/** Retrieve child multiple record(s) profile of Featurerun
	*	@param childobject		Name of child table
	*	@param field		Foreign key of child table
	*	@param parentid		Id of the parent record
	*	@param srcitems		Primary keys of the current record
	*	@param srctypes		Datatype of each primary key
	*	@param custfilters		If there is any custom filters pass to SQL query
	*	@return 			all related child multiple fields value(s) of Featurerun
	*/
	public TemplateTable DogetPostSelectChild(String childobject, String field,
			String parentid, String[] srcitems, String[] srctypes, String custfilters) {
		String postquery = "", secobj_condition = "";
		TemplateTable tdata = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();

		// process callback event for subclass(extension)
		EventListener.registerPreQueryChild("Featurerun", childobject, parentid, field, srcitems, srctypes);
		
		if (tu.isEmptyValue(custfilters))
			postquery = tq.makeChildSql(getObject(), childobject, field, parentid, srcitems, srctypes);
		else
			postquery = tq.makeChildObjectFilterSql(getObject(), childobject, field, parentid, srcitems, srctypes, custfilters);

		tq.setQuery(postquery);
		tdata = tq.getTableResultset();

		if (ACONST.GENERATE_LOG)
			logger.info(tq.getQuery());

		if (tdata.getRowCount() > 0){
			// process callback event for subclass(extension)
			EventListener.registerPostQueryChild("Featurerun", childobject, parentid, field, srcitems, srctypes);
		}
		
		return tdata;
	}
	
	
	/** delete the current record	
	*	@param childtables		Child tables deleted with the record
	*	@return 			true/false
	*/
	@SuppressWarnings("unused")
	public boolean DogetPostDelete(String[] childtables){
		boolean bret = false;
		String pquery = "";
		TemplateQuery tq = new TemplateQuery();		
		pquery = tq.removeSql("Featurerun", getParentobjid(), childtables);
		
		if (!tu.isEmptyValue(pquery)){

			tu.applyObjectRuleForDelete("Featurerun", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			// process callback event for subclass(extension)
			EventListener.registerPreDeleteEvent("Featurerun", getParentobjid());
						
			tq.setQuery(pquery);
			if (ACONST.GENERATE_LOG)
				logger.info(tq.getQuery());

			if ( tq.getTableResultset().getRowCount() > 0 ){
				bret = true;
				tu.applyObjectRuleForDelete("Featurerun", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				// process callback event for subclass(extension)
				EventListener.registerPostDeleteEvent("Featurerun", getParentobjid());
			}
		}
		return bret;
	}
	
	
					
	/** insert new record (mainxml)	
	*	@return 			true/false
	*/
	public boolean DogetPostInsert(){
		boolean bret = false;
		String pquery = null, cquery = "";
		TemplateQuery tq = new TemplateQuery();		
		
		if (!tu.isEmptyValue(getMainxml())){
			pquery = tq.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());	
			maindata = tq.getTableData();
			tu.applyObjectRule("Featurerun", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);

			// process callback event for subclass(extension)
			EventListener.registerPreInsertEvent("Featurerun", maindata);
		}

		if(pquery == null){
			if (ACONST.GENERATE_LOG) 
				logger.info(" WARNING: Parent record exists! Duplicate record");
			return false;
		}else{
			if (ACONST.GENERATE_LOG)
				logger.info("parent ObjId="+tq.getObjId());
			setParentobjid(tq.getObjId());
		}

		pquery = pquery + "\t\t end;";
		
		tq.setQuery(pquery);
		if (ACONST.GENERATE_LOG)
			logger.info(tq.getQuery());

		if ( tq.getTableResultset().getRowCount() > 0 ){
			bret = true;
			if (!cquery.equals(""))
				cquery = "\n\t begin" + cquery+"\n\t end;";
			if (!cquery.equals(""))
				tu.executeQuery(cquery);

			tu.applyObjectRule("Featurerun", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
			tu.applyMTMRelation("Featurerun", "Featurerun", this.getParentobjid());
			
			// process callback event for subclass(extension)
			EventListener.registerPostInsertEvent("Featurerun", maindata);	
		}
		
		return bret;			
	}
}
