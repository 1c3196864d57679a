/*
 * Runs the select, child select, delete and insert for the "Customerimage" object through
 * TemplateQuery, and surrounds each one with EventListener notifications. The writes also apply
 * TemplateUtility object rules before and after. Callers fill request state through the setters
 * and then call a DogetPost method: select reads object, searchdata, parentobjid, page and
 * pagesize; delete reads parentobjid; insert reads mainxml, username and groupuser. State carries
 * over between calls, because insert overwrites parentobjid with the new ObjId and both select and
 * insert replace maindata.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomerimageImpl {
	
	protected static Log logger = LogFactory.getLog(CustomerimageImpl.class);
	protected static ApplicationConstants ACONST=new ApplicationConstants();	
	protected static TemplateUtility tu=new TemplateUtility();	

	/**
	 * Holds the last result of DogetPostSelect, or after DogetPostInsert the table data parsed
	 * from mainxml, which the insert rules and events receive.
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
	 * Rows per page, applied only when page is above zero; page defaults to 0, which leaves paging
	 * off.
	 */
	protected int pagesize=30;
	protected int page;
	protected String mainxml;	
	public String CustomerimageFilter="";		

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
	 * Chooses one of four query builders from two tests, whether filter is empty and whether
	 * parentobjid is empty, then runs the query, stores the rows in maindata and returns them; the
	 * post-query event fires whatever the row count.
	 */
	public TemplateTable DogetPostSelect(String[] fields, String[] types,String filter,boolean isForm) {
		TemplateQuery tq = new TemplateQuery();
		String xmlmainparenttree="";  						
		EventListener.registerPreQueryParent("Customerimage",fields,types);	
		tq.setUserName(this.getUsername());
		// With false, setIsForm is not called at all.
		if(isForm)
			tq.setIsForm(isForm);
			
		// With no filter, a set parentobjid narrows to ObjId equal to it; otherwise the searchdata
		// array drives the select. A non-empty filter selects the ObjectFilter variants, which
		// take it as an extra argument.
		if(tu.isEmptyValue(filter)){		
			if(tu.isEmptyValue(this.getParentobjid()))
				tq.makeSQL(this.getObject(), tq.getArrayData(this.getSearchdata()) ,fields, types);
			else
				tq.makeTableSelect(this.getObject(),"ObjId","=",this.getParentobjid(),fields, types);
		}else{
			if(tu.isEmptyValue(this.getParentobjid()))
				tq.makeObjectFilterSQL(this.getObject(),tq.getArrayData(this.getSearchdata()),fields, types,filter);
			else
				tq.makeTableSelectObjectFilter(this.getObject(),"ObjId","=",this.getParentobjid(),fields, types,filter);
		}
		if(ApplicationConstants.GENERATE_LOG){
			logger.info(tq.getQuery());
		}
		// Pages start at 1: page 3 with pagesize 30 gives start row (3 - 1) * 30 = 60 and 30 rows,
		// set before getTableResultset runs the query.
		if (this.getPage() > 0) {
			tq.setStartRow(((this.getPage() - 1) * this.getPagesize()));
			tq.setNumRows(this.getPagesize());
		}
		maindata = tq.getTableResultset();
		EventListener.registerPostQueryParent("Customerimage",fields,types);	
		return maindata;
	}
	/**
	 * Selects childobject rows joined through field to parentid, using this object's name as the
	 * parent; parentobjid, searchdata and paging play no part here.
	 */
	@SuppressWarnings("unused")
	public TemplateTable DogetPostSelectChild(String childobject,String field,String parentid,String[] fields, String[] types,String filter) {
		TemplateTable childdata = new TemplateTable();
		TemplateQuery tq = new TemplateQuery();
		String sql="";
		EventListener.registerPreQueryChild("Customerimage",childobject,parentid,field,fields,types);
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
		// The pre-query child event always fires, but the post event only when at least one child
		// row came back.
		if(childdata.getRowCount()>0)
			EventListener.registerPostQueryChild("Customerimage",childobject,parentid,field,fields,types);
		return childdata;
	}
	
	/**
	 * Returns true only when removeSql yields SQL for parentobjid and its child tables and running
	 * it returns rows.
	 */
	@SuppressWarnings("unused")
	public boolean DogetPostDelete(String[] childtables){
		String mainsql = "";		
		TemplateQuery query = new TemplateQuery();										 
		mainsql=query.removeSql("Customerimage",this.getParentobjid(),childtables);
		// Empty SQL returns false before any rule or event runs.
		if(!tu.isEmptyValue(mainsql)){
			tu.applyObjectRuleForDelete("Customerimage",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,this.getParentobjid());
			EventListener.registerPreDeleteEvent("Customerimage",this.getParentobjid());
			query.setQuery(mainsql);  
			if(ApplicationConstants.GENERATE_LOG){
				logger.info(query.getQuery());
			}
			TemplateTable result = query.getTableResultset();
			// The after-rule and post-delete event run only on a non-empty result; the before pair
			// has already run either way.
			if(result.getRowCount()>0){
				tu.applyObjectRuleForDelete("Customerimage",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,this.getParentobjid());						 				
				EventListener.registerPostDeleteEvent("Customerimage",this.getParentobjid());
				return true;			
			}else
				return false;
		}else
			return false;
	}		
	/**
	 * Returns false when mainxml is empty, because insertsql then stays null, and also when makeBulkSQL
	 * returns null or the insert yields no rows.
	 */
	@SuppressWarnings("unused")
	public boolean DogetPostInsert() {		
		String insertsql=null;  				  					
		TemplateQuery tq=new TemplateQuery(); 
		if(!tu.isEmptyValue(this.getMainxml())){	
			// The parsed rows are only available from getTableData after makeBulkSQL, so maindata
			// must be read after this call.
			insertsql = tq.makeBulkSQL(true,this.getMainxml(),"",this.getUsername(),this.getGroupuser());
			maindata = tq.getTableData(); 
			// These before-insert steps run whenever mainxml is non-empty, even if insertsql comes
			// back null below.
			tu.applyObjectRule("Customerimage",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);			
			EventListener.registerPreInsertEvent("Customerimage",maindata);	
		}								
		if(insertsql==null) {
			if(ApplicationConstants.GENERATE_LOG)
				logger.info(" WARNING: Parent record exists! Duplicate record");			
			return false;
		}else{
			String sqlblock="";	
			if(ApplicationConstants.GENERATE_LOG)
				logger.info("parent ObjId="+tq.getObjId());
			// From here parentobjid is the new record's ObjId, used by applyMTMRelation below and
			// by any later select or delete on this instance.
			this.setParentobjid(tq.getObjId());
			// The text from makeBulkSQL runs only with this terminator appended.
			tq.setQuery(insertsql+"\t\t end;");
			if(ApplicationConstants.GENERATE_LOG)
				logger.info(tq.getQuery());
			// With no rows, none of the after-rule, relation step or post event runs.
			if (tq.getTableResultset().getRowCount() > 0) {
				if(!sqlblock.equals("")){
					sqlblock = sqlblock +		
						"\n\t end;";	
					sqlblock = "\n\t begin" +	sqlblock;				
				}
				if(!sqlblock.equals(""))
					tu.executeQuery(sqlblock);
				tu.applyObjectRule("Customerimage",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);					
				tu.applyMTMRelation("Customerimage","Customerimage",this.getParentobjid());				 
				EventListener.registerPostInsertEvent("Customerimage",maindata);				
				return true;
			}else
				return false; 
			
		}		
	}
}
