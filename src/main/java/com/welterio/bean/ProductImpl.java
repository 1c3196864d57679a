/*
 * Holds the request state for product records, such as the object name, parent id, search text,
 * paging and XML payloads, and runs parent select, child select, delete and insert through
 * TemplateQuery. Each operation is wrapped in EventListener pre and post hooks, and delete and
 * insert also run TemplateUtility object rules before and after. The Doget methods read the fields
 * set through the setters, so those setters must be called first. DogetPostInsert writes the new
 * product id into parentobjid, and DogetPostSelect replaces maindata with its result.
 */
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
	/**
	 * The static members are shared by every instance, so all instances log through one logger and
	 * use one utility object.
	 */
	protected static Log  logger = LogFactory.getLog(ProductImpl.class);
	/**
	 * ACONST.GENERATE_LOG decides whether each method logs its generated SQL.
	 */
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
	/**
	 * This value is only used when page is above zero. It is both the number of rows per page and
	 * the stride between pages.
	 */
	protected int pagesize = 30;
	/**
	 * The default is 0, and 0 or any negative value means no paging is applied to the parent
	 * select.
	 */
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
	

	public TemplateTable DogetPostSelect(String[] fieldname, String[] types, String objectfilter, boolean isform) {
		String currentsql = "";
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryParent("Product", fieldname, types);
		query.setUserName(getUsername());
		// Only a true value is passed on. A false value leaves the query's own default in place.
		if(isform)query.setIsForm(isform);
		if(tu.isEmptyValue(objectfilter) && !tu.isEmptyValue(getParentobjid())) {
			query.makeTableSelect(getObject(),"ObjId","=",getParentobjid(),fieldname,types);
		}else if(!tu.isEmptyValue(objectfilter) && !tu.isEmptyValue(getParentobjid())) {
			query.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(),fieldname, types,objectfilter);
		}else if(tu.isEmptyValue(objectfilter)){
			query.makeSQL(getObject(), query.getArrayData(getSearchdata()), fieldname, types);
		}else if (!tu.isEmptyValue(objectfilter)){
			query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), fieldname, types, objectfilter);
		}
		if (ACONST.GENERATE_LOG)	logger.info(query.getQuery());
		// Paging is set after the SQL is built but before execution. For example, page 3 with
		// pagesize 30 gives start row (3-1)*30 = 60 and 30 rows.
		if(getPage()>0) {
			query.setStartRow((getPage()-1)*getPagesize());
			query.setNumRows(getPagesize());
		}
		
		// The result is stored in maindata as well as returned.
		maindata = query.getTableResultset();
		
		EventListener.registerPostQueryParent("Product", fieldname, types);
	return maindata;
	}
	
	/**
	 * Builds the SQL for childobject rows that are linked to parentid through field. A non-empty
	 * objectfilter selects the filtered variant of the SQL.
	 */
	public TemplateTable DogetPostSelectChild(	String childobject, String field,
			String parentid,String[] fieldname, String[] types, String objectfilter) {
		TemplateTable currentdata = new TemplateTable();
		String tmpSql = "";
		TemplateQuery query = new TemplateQuery();
		EventListener.registerPreQueryChild("Product", childobject, parentid,field,fieldname, types);
		
		if(tu.isEmptyValue(objectfilter))
		tmpSql = query.makeChildSql(getObject(), childobject, field,parentid,fieldname, types);
		else
		tmpSql = query.makeChildObjectFilterSql(getObject(), childobject,field,parentid,fieldname, types,objectfilter );

		// The SQL string from the builder is installed with setQuery before getTableResultset runs
		// it.
		query.setQuery(tmpSql);
		
		currentdata = query.getTableResultset();
				
		if (ACONST.GENERATE_LOG)	logger.info(query.getQuery());
		// The post-query child hook fires only when at least one row comes back. The parent
		// select, by contrast, fires its post hook every time.
		if(currentdata.getRowCount()>0) {
		EventListener.registerPostQueryChild("Product", childobject, parentid,field,fieldname, types);
		}
		
	return currentdata;
	}
/********************************************************************************************************************************************/
	//
	//  MainData Delete
	//  input    objid
	//
	public boolean DogetPostDelete(	String[] childtables) {
		boolean state = false;
		TemplateQuery query = new TemplateQuery();
		String psql = query.removeSql("Product",getParentobjid(),childtables);
		if (tu.isEmptyValue(psql)) return state;

		tu.applyObjectRuleForDelete("Product",ACONST.ACTION_DELETE,ACONST.RULE_BEFORE,getParentobjid());
		EventListener.registerPreDeleteEvent("Product", getParentobjid());
		query.setQuery(psql);
		if (ACONST.GENERATE_LOG)	logger.info(query.getQuery());

		// Success means the executed statement returned at least one row. With zero rows the
		// method returns false after the before-rule and pre-delete event have already run, and it
		// skips the after-rule and post event.
		if(query.getTableResultset().getRowCount() > 0) state = true;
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
		String insertsql = null;
		String currentsql = "";
		TemplateQuery query = new TemplateQuery();

		//  MainData Insert
		if(!tu.isEmptyValue(getMainxml())) {
			// The true flag marks the main record. The table data that query parsed from the XML
			// is then used for the before-rule and the pre-insert event.
			insertsql = query.makeBulkSQL(true,getMainxml(),"",getUsername(),getGroupuser());  
			 maindata = query.getTableData();
			tu.applyObjectRule("Product",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,maindata);
	        EventListener.registerPreInsertEvent("Product", maindata);
		}

		
		// In case of null parent is duplicate and abort Transaction
		if (insertsql == null) {
			if (ACONST.GENERATE_LOG)	logger.info(" WARNING: Parent record exists! Duplicate record");
			return state;
		}
	//  assign parent parent object ID
		if (ACONST.GENERATE_LOG)	logger.info ("parent ObjId=" + query.getObjId());
		// The id of the new product comes from query and is kept in parentobjid, where the
		// many-to-many relation calls below read it.
		setParentobjid(query.getObjId());

        //  Master-Detail(M-M) Insert
            if(!tu.isEmptyValue(getTestmatrixxml())) {
        	// The test matrix statements are appended to the same script, with TestMatrix2Product
        	// as the link field. This lets the product and its matrix rows run in a single
        	// execution.
        	insertsql+=query.makeBulkSQL(false,getTestmatrixxml(),"TestMatrix2Product",getUsername(),getGroupuser());  
 		    testmatrixdata = query.getTableData();
 			tu.applyObjectRule("Testmatrix",ACONST.ACTION_INSERT,ACONST.RULE_BEFORE,testmatrixdata);		

  	        EventListener.registerPreInsertEvent("TestMatrix", testmatrixdata);
        }	
       
		// A closing end; is appended to the combined script before it is executed.
		query.setQuery(insertsql + "\t\t end;");
		if (ACONST.GENERATE_LOG)	logger.info(query.getQuery());

		// A zero row count returns false before any after-rule, relation or post-insert event
		// runs.
		if(query.getTableResultset().getRowCount() > 0) state = true;
		else return state;
		currentsql="";
		if(!currentsql.equals(""))	currentsql="\n\t begin"+currentsql+"\n\t end;";
		if(!currentsql.equals("")) tu.executeQuery(currentsql);
		
		// The after-steps run for Product and then for the test matrix. The matrix steps run even
		// when no test matrix XML was given, and then use whatever testmatrixdata already holds,
		// which is an empty table unless an earlier insert on this instance filled it.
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
