/*
 * Runs the select, child select, delete and insert for the "Customernote" object through
 * TemplateQuery, and brackets each with EventListener pre and post notifications. The writes also
 * apply TemplateUtility before and after object rules. Request values come in through the setters,
 * and each DogetPost method reads only the ones it needs: search and paging for select,
 * parentobjid for delete, and mainxml with user and group for insert. One instance keeps state
 * between calls: insert replaces parentobjid with the created ObjId, and select and insert both
 * overwrite maindata.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomernoteImpl {
	
	protected static Log logger = LogFactory.getLog(CustomernoteImpl.class);
	protected static ApplicationConstants ACONST=new ApplicationConstants();	
	protected static TemplateUtility tu=new TemplateUtility();	

	/**
	 * Last parent result from DogetPostSelect, or the rows parsed from mainxml during
	 * DogetPostInsert, which the insert rules and events are given.
	 */
	protected TemplateTable maindata= new TemplateTable();  
   	/**
   	 * Parsed by getArrayData only when neither filter narrowing by parentobjid applies.
   	 */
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
	 * Page size in rows; with the default page 0 no paging limits are set.
	 */
	protected int pagesize=30;
	protected int page;
	protected String mainxml;	
	public String CustomernoteFilter="";		

	public void setObject(String object){
		this.object=object;
	}	
	public String getObject(){
		return this.object;
	}	
	
	public void setFilters(String filters){
		this.filters=filters;
	}	
	public String getFilters(){
		return this.filters;
	}	
	
	public void setData(String data){
		this.data=data;
	}	
	public String getData(){
		return data;
	}	
	
	public void setRelationFilters(String relationfilter){
		this.relationfilter=relationfilter;
	}	
	public String getRelationFilters(){
		return this.relationfilter;
	}	
	
	public void setClientip(String clientip){
		this.clientip=clientip;
	}
	public String getClientip(){
		return this.clientip;
	}		
	
	public void setPagesize(int pagesize){
		this.pagesize=pagesize;
	}
	public int getPagesize(){
		return this.pagesize;
	}
	
	public void setPage(int page){
		this.page=page;
	}
	public int getPage(){
		return this.page;
	}
	public void setToken(String token){
		this.token=token;
	}
	public String getToken(){
		return this.token;
	}

	public void setUsername(String username){
		this.username=username;
	}
	public String getUsername(){
		return this.username;
	}

	public void setMainxml(String mainxml){
		this.mainxml=mainxml;
	}
	public String getMainxml(){
		return this.mainxml;
	}

	public void setGroupuser(String groupuser){
		this.groupuser=groupuser;
	}
	public String getGroupuser(){
		return this.groupuser;
	}
	public void setSearchdata(String searchdata){
		this.searchdata=searchdata;
	}
	public String getSearchdata(){
		return this.searchdata;
	}	
	public void setParentobjid(String parentobjid){
		this.parentobjid = parentobjid;
	}	
	public String getParentobjid(){
		return this.parentobjid;
	}  
	/**
	 * Builds the parent query in one of four ways, depending on whether filter and parentobjid are
	 * empty, runs it, stores the rows in maindata and returns them.
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types,String filter,boolean isForm) {
		TemplateQuery tq = new TemplateQuery();
		String xmlmainparenttree="";  						
		EventListener.registerPreQueryParent("Customernote",fields,types);	
		tq.setUserName(this.getUsername());
		if(isForm)
			tq.setIsForm(isForm);
			
		if(tu.isEmptyValue(filter)){		
			if(tu.isEmptyValue(this.getParentobjid()))
				tq.makeSQL(this.getObject(), tq.getArrayData(this.getSearchdata()) ,fields, types);
			else
				tq.makeTableSelect(this.getObject(),"ObjId","=",this.getParentobjid(),fields, types);
		}else{
			// A non-empty filter is passed to the ObjectFilter builders; a set parentobjid still
			// overrides searchdata and matches ObjId with "=".
			if(tu.isEmptyValue(this.getParentobjid()))
				tq.makeObjectFilterSQL(this.getObject(),tq.getArrayData(this.getSearchdata()),fields, types,filter);
			else
				tq.makeTableSelectObjectFilter(this.getObject(),"ObjId","=",this.getParentobjid(),fields, types,filter);
		}
		if(ApplicationConstants.GENERATE_LOG){
			logger.info(tq.getQuery());
		}
		// Example: page 2, pagesize 30 gives start row 30 and 30 rows. Page 0 or below fetches
		// without limits.
		if (this.getPage() > 0) {
			tq.setStartRow(((this.getPage() - 1) * this.getPagesize()));
			tq.setNumRows(this.getPagesize());
		}
		maindata = tq.getTableResultset();
		EventListener.registerPostQueryParent("Customernote",fields,types);	
		return maindata;
	}
	/**
	 * Reads childobject rows linked through field to parentid, with this object's name as the
	 * parent; filter only switches the SQL builder.
	 */
	@SuppressWarnings("unused")
	public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String[] fields, String[] types,String filter) {
		TemplateTable childdata = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();
		String sql="";
		EventListener.registerPreQueryChild("Customernote",childobject,parentid,field,fields,types);
		if(tu.isEmptyValue(filter)){				
			sql =	tq.makeChildSql(this.getObject(),childobject,field,parentid,fields, types);
		}else{
			sql =	tq.makeChildObjectFilterSql(this.getObject(),childobject,field,parentid,fields, types,filter);
		}
		tq.setQuery(sql);
		childdata = tq.getTableResultset();
		if(ApplicationConstants.GENERATE_LOG){
			logger.info(tq.getQuery());
		}
		// The post-query child event needs a non-empty result, while the pre event has already
		// fired unconditionally.
		if(childdata.getRowCount()>0)
			EventListener.registerPostQueryChild("Customernote",childobject,parentid,field,fields,types);
		return childdata;
	}
	
	/**
	 * Removes the record in parentobjid along with the named child tables; false when removeSql
	 * gives empty SQL or the run returns no rows.
	 */
	@SuppressWarnings("unused")
	public boolean DogetPostDelete(String[] childtables){
		String mainsql = "";		
		TemplateQuery query = new TemplateQuery();										 
		mainsql=query.removeSql("Customernote",this.getParentobjid(),childtables);
		if(!tu.isEmptyValue(mainsql)){
			// Before-rule and pre-delete event precede execution; they are skipped when removeSql
			// gave nothing.
			tu.applyObjectRuleForDelete("Customernote",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());
			EventListener.registerPreDeleteEvent("Customernote",this.getParentobjid());
			query.setQuery(mainsql);  
			if(ApplicationConstants.GENERATE_LOG){
				logger.info(query.getQuery());
			}
			TemplateTable result = query.getTableResultset();
			if(result.getRowCount()>0){
				tu.applyObjectRuleForDelete("Customernote",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());						 				
				EventListener.registerPostDeleteEvent("Customernote",this.getParentobjid());
				return true;			
			}else
				return false;
		}else
			return false;
	}		
	/**
	 * insertsql remains null when mainxml is empty or makeBulkSQL yields null; either way this returns
	 * false.
	 */
	@SuppressWarnings("unused")
	public boolean DogetPostInsert() {		
		String insertsql=null;  				  					
		TemplateQuery tq=new TemplateQuery(); 
		if(!tu.isEmptyValue(this.getMainxml())){	
			// The rows parsed here are read back by getTableData on the next line, so that call
			// must follow makeBulkSQL.
			insertsql = tq.makeBulkSQL(true,this.getMainxml(),"",this.getUsername(),this.getGroupuser());
			maindata = tq.getTableData(); 
			// These fire for any non-empty mainxml, including when insertsql is null and the
			// method then returns false.
			tu.applyObjectRule("Customernote",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);			
			EventListener.registerPreInsertEvent("Customernote",maindata);	
		}								
		if(insertsql==null) {
			if(ApplicationConstants.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");			
			return false;
		}else{
			String sqlblock="";	
			if(ApplicationConstants.GENERATE_LOG)
				logger.info("parent ObjId="+tq.getObjId());
			// The created record's ObjId replaces parentobjid and feeds applyMTMRelation below and
			// later calls on this instance.
			this.setParentobjid(tq.getObjId());
			// insertsql is run only after "end;" is appended.
			tq.setQuery(insertsql+"\t\t end;");
			if(ApplicationConstants.GENERATE_LOG)
				logger.info(tq.getQuery());
			// A result with no rows returns false without the after-rule, relation step or
			// post-insert event.
			if (tq.getTableResultset().getRowCount() > 0) {
				if(!sqlblock.equals("")){
					sqlblock = sqlblock +		
						"\n\t end;";	
					sqlblock = "\n\t begin" +	sqlblock;				
				}
				if(!sqlblock.equals(""))
					tu.executeQuery(sqlblock);
				// The after-insert rule, many-to-many relation handling keyed by the new ObjId,
				// and the post-insert event run in that order.
				tu.applyObjectRule("Customernote",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);					
				tu.applyMTMRelation("Customernote","Customernote",this.getParentobjid());				 
				EventListener.registerPostInsertEvent("Customernote",maindata);				
				return true;
			}else
				return false; 
			
		}		
	}
}
