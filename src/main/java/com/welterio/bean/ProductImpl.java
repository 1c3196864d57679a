package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//
//	Operation(method) to applying current table to database.
//
/********************************************************************************************************************************************/
public class ProductImpl {
	protected static Log  logger = LogFactory.getLog(ProductImpl.class);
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
	protected String testmatrixxml;
	protected String testmatrixdeleteid;
	protected TemplateTable testmatrixdata = new TemplateTable();
	public String ProductFilter = "";
	public String TestmatrixFilter = "product.name ProductName@testmatrix,product@testmatrix.testmatrix2product=product.objid";
/********************************************************************************************************************************************/
//
//	Scalar Setters and Getters
public void setObject(String object) {
this.object=object;
}
public String getObject() {
return object;
}
public void setFilters(String filters) {
this.filters=filters;
}
public String getFilters() {
return filters;
}
public void setData(String data) {
this.data=data;
}
public String getData() {
return data;
}
public void setRelationFilters(String relationfilter) {
this.relationfilter=relationfilter;
}
public String getRelationFilters() {
return relationfilter;
}
public void setClientip(String clientip) {
this.clientip=clientip;
}
public String getClientip() {
return clientip;
}
public void setPagesize(int pagesize) {
this.pagesize=pagesize;
}
public int getPagesize() {
return pagesize;
}
public void setPage(int page) {
this.page=page;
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
	this.mainxml=mainxml;
}
public String getMainxml() {
	return mainxml;
}
public void setGroupuser(String groupuser) {
	this.groupuser=groupuser;
}
public String getGroupuser() {
	return groupuser;
}
/********************************************************************************************************************************************/
public void setSearchdata(String searchdata) {
	this.searchdata=searchdata;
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
	public String getTestmatrixxml() {
		return testmatrixxml;
	}

	public void setTestmatrixxml(String testmatrixxml) {
		this.testmatrixxml = testmatrixxml;
	}

	public String getTestmatrixdeleteid() {
		return testmatrixdeleteid;
	}

	public void setTestmatrixdeleteid(String testmatrixdeleteid) {
		this.testmatrixdeleteid = testmatrixdeleteid;
	}
/********************************************************************************************************************************************/
	//
	//  Parent Data Select
	//  input :  filter field and value to data select, objectfilter (possible nullable)
	

	public TemplateTable DogetPostSelect(String[] fieldname, String[] fieldvalue, String objectfilter, boolean isform) {
		String currentsql = "";
		TemplateQuery templatesql = new TemplateQuery();
		EventListener.registerPreQueryParent("Product", fieldname, fieldvalue);
		templatesql.setUserName(getUsername());
		if(isform)templatesql.setIsForm(isform);
		if(tu.isEmptyValue(objectfilter) && !tu.isEmptyValue(getParentobjid())) {
			templatesql.makeTableSelect(getObject(),"ObjId","=",getParentobjid(),fieldname,fieldvalue);
		}else if(!tu.isEmptyValue(objectfilter) && !tu.isEmptyValue(getParentobjid())) {
			templatesql.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(),fieldname, fieldvalue,objectfilter);
		}else if(tu.isEmptyValue(objectfilter)){
			templatesql.makeSQL(getObject(), templatesql.getArrayData(getSearchdata()), fieldname, fieldvalue);
		}else if (!tu.isEmptyValue(objectfilter)){
			templatesql.makeObjectFilterSQL(getObject(), templatesql.getArrayData(getSearchdata()), fieldname, fieldvalue, objectfilter);
		}
		if (ACONST.GENERATE_LOG)	logger.info(templatesql.getQuery());
		if(getPage()>0) {
			templatesql.setStartRow((getPage()-1)*getPagesize());
			templatesql.setNumRows(getPagesize());
		}
		
		maindata = templatesql.getTableResultset();
		
		EventListener.registerPostQueryParent("Product", fieldname, fieldvalue);
	return maindata;
	}
	
	public TemplateTable DogetPostSelectChild(	String relationlist, String relationtype,
			String relationarray,String[] fieldname, String[] fieldvalue, String objectfilter) {
		TemplateTable currentdata = new TemplateTable();
		String tmpSql = "";
		TemplateQuery templatesql = new TemplateQuery();
		EventListener.registerPreQueryChild("Product", relationlist, relationarray,relationtype,fieldname, fieldvalue);
		
		if(tu.isEmptyValue(objectfilter))
		tmpSql = templatesql.makeChildSql(getObject(), relationlist, relationtype,relationarray,fieldname, fieldvalue);
		else
		tmpSql = templatesql.makeChildObjectFilterSql(getObject(), relationlist,relationtype,relationarray,fieldname, fieldvalue,objectfilter );

		templatesql.setQuery(tmpSql);
		
		currentdata = templatesql.getTableResultset();
				
		if (ACONST.GENERATE_LOG)	logger.info(templatesql.getQuery());
		if(currentdata.getRowCount()>0) {
		EventListener.registerPostQueryChild("Product", relationlist, relationarray,relationtype,fieldname, fieldvalue);
		}
		
	return currentdata;
	}
/********************************************************************************************************************************************/
	//
	//  MainData Delete
	//  input    objid
	//
	public boolean DogetPostDelete(	String[] fieldname) {
		boolean state = false;
		TemplateQuery templatesql = new TemplateQuery();
		String psql = templatesql.removeSql("Product",getParentobjid(),fieldname);
		if (tu.isEmptyValue(psql)) return state;

		tu.applyObjectRuleForDelete("Product",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
		EventListener.registerPreDeleteEvent("Product", getParentobjid());
		templatesql.setQuery(psql);
		if (ACONST.GENERATE_LOG)	logger.info(templatesql.getQuery());

		if(templatesql.getTableResultset().getRowCount() > 0) state = true;
		else return state;

		tu.applyObjectRuleForDelete("Product",ACONST.ACTION_DELETE,ACONST.RULE_AFTER,getParentobjid());
		EventListener.registerPostDeleteEvent("Product", getParentobjid());

		return state;
	}
/********************************************************************************************************************************************/
	//
	//  MainData Insert
	//  input    main xml data and Master-Detail(M-M) test matrix xml data
	//

	public boolean DogetPostInsert() {
		boolean state = false;
		String templatesql = null;
		String currentsql = "";
		TemplateQuery templatesql$ = new TemplateQuery();

		//  MainData Insert
		if(!tu.isEmptyValue(getMainxml())) {
			templatesql = templatesql$.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());  
			 maindata = templatesql$.getTableData();
			tu.applyObjectRule("Product",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
	        EventListener.registerPreInsertEvent("Product", maindata);
		}

		
		// In case of null parent is duplicate and abort Transaction
		if (templatesql == null) {
			if (ACONST.GENERATE_LOG)	logger.info(" WARNING: Parent record exists! Duplicate record");
			return state;
		}
	//  assign parent parent object ID
		if (ACONST.GENERATE_LOG)	logger.info ("parent ObjId=" + templatesql$.getObjId());
		setParentobjid(templatesql$.getObjId());

        //  Master-Detail(M-M) Insert
            if(!tu.isEmptyValue(getTestmatrixxml())) {
        	templatesql+=templatesql$.makeBulkSQL(false,getTestmatrixxml(),"TestMatrix2Product",getUsername(),getGroupuser());  
 		    testmatrixdata = templatesql$.getTableData();
 			tu.applyObjectRule("Testmatrix",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,testmatrixdata);		

  	        EventListener.registerPreInsertEvent("TestMatrix", testmatrixdata);
        }	
       
		templatesql$.setQuery(templatesql + "\t\t end;");
		if (ACONST.GENERATE_LOG)	logger.info(templatesql$.getQuery());

		if(templatesql$.getTableResultset().getRowCount() > 0) state = true;
		else return state;
		currentsql="";
		if(!currentsql.equals(""))	currentsql="\n\t begin"+currentsql+"\n\t end;";
		if(!currentsql.equals("")) tu.executeQuery(currentsql);
		
		tu.applyObjectRule("Product",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,maindata);
            tu.applyMTMRelation("Product","Product",getParentobjid());

    	    EventListener.registerPostInsertEvent("Product", maindata);
  		tu.applyObjectRule("Testmatrix",ACONST.ACTION_INSERT,ACONST.RULE_AFTER,testmatrixdata);
                tu.applyMTMRelation("testmatrix","Product",getParentobjid());
    	        EventListener.registerPostInsertEvent("TestMatrix", testmatrixdata);

    	return state;

	}

/********************************************************************************************************************************************/
}
