/*
 * Holds the query, insert and delete operations for "Createscript" records. Callers first set
 * request attributes through the setters, such as object, parentobjid, searchdata, page, pagesize,
 * username and mainxml. They then call one of the four DogetPost methods. Each method builds a
 * fresh TemplateQuery, runs it, and fires EventListener hooks before and after. maindata is shared
 * between calls: a select stores its result there, and an insert replaces it with the parsed input
 * data. parentobjid is the record key for select and delete, and insert overwrites it with the new
 * ObjId, so later calls on the same instance target that record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Query, insert and delete operations for the Createscript object bean
 */
public class CreatescriptImpl 
{
	/**
	 * The logger, constants and utility are static, so every instance shares them.
	 */
	protected static Log logger = LogFactory.getLog(CreatescriptImpl.class);	
	protected static ApplicationConstants ACONST = new ApplicationConstants();
	protected static TemplateUtility tu = new TemplateUtility();
	/**
	 * Holds the last parent result set or the parsed insert data, depending on which method ran
	 * last.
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
	protected String admingroup;	
	/**
	 * Rows per page when paging is on; it defaults to 30.
	 */
	protected int pagesize = 30;
	/**
	 * Page numbers start at 1; 0, the default, or any negative value turns paging off.
	 */
	protected int page;
	protected String mainxml;
	public String CreatescriptFilter = "";
/**
 * Getter and setter methods for the attributes of CreatescriptImpl
 */
	public void setObject(String vobject)
	{ object = vobject; }
	public String getObject()
	{ return object; }

	public void setFilters(String vfilter)
	{ filters = vfilter; }
	public String getFilters()
	{ return filters; }

	public void setData(String vdata)
	{ data = vdata; }
	public String getData()
	{ return data; }

	public void setRelationFilters(String vrelationfilter)
	{ relationfilter = vrelationfilter; }
	public String getRelationFilters()
	{ return relationfilter; }
	
	public void setClientip(String vclientip)
	{ clientip = vclientip; }
	public String getClientip()
	{ return clientip; }
	
	public void setPagesize(int vpagesize)
	{ pagesize = vpagesize; }
	public int getPagesize()
	{ return pagesize; }
	
	public void setPage(int vpage)
	{ page = vpage; }
	public int getPage()
	{ return page; }
	
	public void setToken(String vtoken)
	{ token = vtoken; }
	public String getToken()
	{ return token; }
	
	public void setUsername(String vusername)
	{ username = vusername; }
	public String getUsername()
	{ return username; }
	
	public void setMainxml(String vxml)
	{ mainxml = vxml; }
	public String getMainxml()
	{ return mainxml; }
	
	public void setGroupuser(String vgroupuser)
	{ groupuser = vgroupuser; }
	public String getGroupuser()
	{ return groupuser; }
	
	public void setSearchdata(String vsearchdata)
	{ searchdata = vsearchdata; }
	public String getSearchdata()
	{ return searchdata; }
	
	public void setParentobjid(String vparentobjid)
	{ parentobjid = vparentobjid; }
	public String getParentobjid()
	{ return parentobjid; }
	
	// @attributes: columns,types,filter
	public TemplateTable DogetPostSelect(String[] cols, String[] types, String filter, boolean isform)
	{
		TemplateQuery query = new TemplateQuery();
/// EventListener
		EventListener.registerPreQueryParent("Createscript", cols, types);
		query.setUserName(getUsername());		
		if (isform) query.setIsForm(isform);
		// Chooses one of four builders. A non-empty parentobjid fetches a single record by ObjId;
		// otherwise searchdata drives the search. A non-empty filter switches to the object-filter
		// variant of either.
		if (tu.isEmptyValue(filter)) 
		{
			if (!tu.isEmptyValue(getParentobjid()))
			{
				query.makeTableSelect(getObject(),"ObjId","=", getParentobjid(), cols, types);
			}
			else
			{
				// searchdata is parsed into an array by getArrayData before the SQL is built.
				query.makeSQL(getObject(), query.getArrayData(getSearchdata()), cols, types);
		}
		}
		else
		{
			if (!tu.isEmptyValue(getParentobjid()))
			{
				query.makeTableSelectObjectFilter(getObject(),"ObjId","=",getParentobjid(),cols, types, filter);
			}
			else
			{
				query.makeObjectFilterSQL(getObject(), query.getArrayData(getSearchdata()), cols, types, filter);
		}
		}
		if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		// For example, page 3 with pagesize 30 gives start row (3-1)*30 = 60 and 30 rows.
		if (getPage() > 0)
		{
			query.setStartRow(((getPage() -1) * getPagesize()));
			query.setNumRows(getPagesize());
		}
		// Runs the query and also keeps the result in maindata.
		maindata = query.getTableResultset();
/// EventListener
		EventListener.registerPostQueryParent("Createscript", cols, types);
		return maindata;
	}
	// @attributes: columns,types,filter
	public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] cols, String[] types, String filter)
	{
		TemplateTable childdata = new TemplateTable();
		TemplateQuery query = new TemplateQuery();
/// EventListener
			EventListener.registerPreQueryChild("Createscript", childobject, parentid, field, cols, types);
			// Unlike the parent select, the child builders return the SQL as a string, which has
			// to be set on the query before it runs.
			String sql = "";
			if (tu.isEmptyValue(filter))
			{
				sql = query.makeChildSql(getObject(), childobject, field, parentid, cols, types);
			}
			else
			{
				sql = query.makeChildObjectFilterSql(getObject(), childobject, field, parentid, cols, types, filter);
			}
			query.setQuery(sql);
			childdata = query.getTableResultset();
			if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
			// The post-child hook fires only when rows come back, whereas the parent post hook
			// always fires.
			if (childdata.getRowCount() > 0)
			{
/// EventListener
				EventListener.registerPostQueryChild("Createscript", childobject, parentid, field, cols, types);
			}			
		return childdata;
	}	
	/**
	 * Deletes the record keyed by parentobjid along with the given child tables. It returns true
	 * only when the statement returns at least one row.
	 */
	public boolean DogetPostDelete(String[] childtables)
	{
		boolean okdelete=false;
		TemplateQuery query = new TemplateQuery();
		String sql = query.removeSql("Createscript", getParentobjid(), childtables);
		// An empty SQL string skips the rules and hooks and returns false.
		if (!tu.isEmptyValue(sql))
		{
/// EventListener
			tu.applyObjectRuleForDelete("Createscript", ACONST.ACTION_DELETE, ACONST.RULE_BEFORE, getParentobjid());
			EventListener.registerPreDeleteEvent("Createscript", getParentobjid());
			query.setQuery(sql);
			if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
			// The after-delete rule and post-delete event run only on success, so a failed delete
			// fires only the before hooks.
			if (query.getTableResultset().getRowCount() > 0)
			{
/// EventListener
				tu.applyObjectRuleForDelete("Createscript", ACONST.ACTION_DELETE, ACONST.RULE_AFTER, getParentobjid());
				EventListener.registerPostDeleteEvent("Createscript", getParentobjid());
				okdelete=true;
			}
		}
		return okdelete;
	}
	
	/**
	 * Inserts the record described by mainxml, then applies rules, many-to-many relations and the
	 * insert events.
	 */
	public boolean DogetPostInsert()
	{
		boolean okinsert=false;
		String parentwrk=null;
		TemplateQuery query = new TemplateQuery();
		// An empty mainxml leaves parentwrk null, so it ends in the same branch as a null
		// makeBulkSQL result and logs the duplicate warning.
		if (!tu.isEmptyValue(getMainxml()))
		{
			parentwrk = query.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
			// maindata is replaced with the parsed table data before the before-insert rule sees
			// it.
			maindata = query.getTableData();
/// EventListener
			tu.applyObjectRule("Createscript", ACONST.ACTION_INSERT, ACONST.RULE_BEFORE, maindata);
			EventListener.registerPreInsertEvent("Createscript", maindata);
		}
		if (parentwrk == null)
		{
			if (ACONST.GENERATE_LOG) logger.info(" WARNING: Parent record exists! Duplicate record");
		}
		else
		{
		if (ACONST.GENERATE_LOG) logger.info("parent ObjId=" + query.getObjId());
		// parentobjid is set before the statement runs, so it keeps the new ObjId even if
		// execution returns no rows.
		setParentobjid(query.getObjId());
			parentwrk = parentwrk + "\t\t end;";
		query.setQuery(parentwrk);
		if (ACONST.GENERATE_LOG) logger.info(query.getQuery());
		// Insert success means a non-empty result. Only then do the after rule, the many-to-many
		// relations (using the new ObjId) and the post-insert event run, in that order.
		if (query.getTableResultset().getRowCount() > 0)
		{
				parentwrk = "";
		okinsert=true;
		String proc = parentwrk.equals("") ? "" : "\n\t begin" + parentwrk + "\n\t end;";
		if (!proc.equals("")) tu.executeQuery(proc);
/// EventListener
				tu.applyObjectRule("Createscript", ACONST.ACTION_INSERT, ACONST.RULE_AFTER, maindata);
/// Apply many-to-many relations
				tu.applyMTMRelation("Createscript", "Createscript", getParentobjid());
			EventListener.registerPostInsertEvent("Createscript", maindata);
		}
		}
		return okinsert;
	}
} // end
