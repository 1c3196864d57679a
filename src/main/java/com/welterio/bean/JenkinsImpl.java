/*
 * Bean for a parent object type with a test-matrix child that turns its request state (object
 * name, parent id, search text, XML payloads, user and paging values) into generated queries
 * through TemplateQuery and returns TemplateTable results. Callers set fields through the setters,
 * then call a select, child-select, delete or insert method, and these read those fields instead
 * of arguments. Each operation raises EventListener pre and post calls keyed by "Jenkins", and
 * delete and insert also apply object rules through the shared TemplateUtility. Insert builds the
 * parent and optional test-matrix rows into one statement, then stores the new id in parentobjid
 * for later calls on the same instance.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JenkinsImpl
{
    protected static Log logger = LogFactory.getLog(JenkinsImpl.class);
    protected static ApplicationConstants ACONST = new ApplicationConstants();
    protected static TemplateUtility tu = new TemplateUtility();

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
     * Rows per page, default 30; read only when page is above zero.
     */
    protected int pagesize = 30;
    protected int page;

    /**
     * Shared by the summary select and the insert, so whichever ran last leaves its table here.
     */
    protected TemplateTable maindata = new TemplateTable();

// xml
    protected String mainxml;

    /**
     * XML for test-matrix rows inserted along with the parent; when it is empty, no child rows are
     * built.
     */
    protected String testmatrixxml;
 
    protected String testmatrixdeleteid;

    /**
     * Child rows parsed during insert; starts empty and is not reset between inserts on the same
     * instance.
     */
    protected TemplateTable testmatrixdata = new TemplateTable();

    public void setObject(String object)
    {
        this.object = object;
    }

    public String getObject()
    {
        return object;
    }

    public void setFilters(String filters)
    {
        this.filters = filters;
    }

    public String getFilters()
    {
        return filters;
    }

     public void setData(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }

    public void setRelationFilters(String relationfilter)
    {
        this.relationfilter = relationfilter;
    }

    public String getRelationFilters()
    {
        return relationfilter;
    }

    public void setClientip(String clientip)
    {
        this.clientip = clientip;
    }

    public String getClientip()
    {
        return clientip;
    }

    public void setPagesize(int pagesize)
    {
        this.pagesize = pagesize;
    }

    public int getPagesize()
    {
        return pagesize;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public int getPage()
    {
        return page;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getToken()
    {
        return token;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getUsername()
    {
        return username;
    }

// xml
    public void setMainxml(String mainxml)
    {
        this.mainxml = mainxml;
    }

    public String getMainxml()
    {
        return mainxml;
    }
    public void setGroupuser(String groupuser)
    {
        this.groupuser = groupuser;
    }

    public String getGroupuser()
    {
        return this.groupuser;
    }

    public void setSearchdata(String searchdata)
    {
        this.searchdata = searchdata;
    }

    public String getSearchdata()
    {
        return searchdata;
    }

    public void setParentobjid(String parentobjid)
    {
        this.parentobjid = parentobjid;
    }

    public String getParentobjid()
    {
        return parentobjid;
    }

    public String getTestmatrixxml()
    {
        return testmatrixxml;
    }

    public void setTestmatrixxml(String testmatrixxml)
{
    this.testmatrixxml = testmatrixxml;
}
    public String getTestmatrixdeleteid()
{
    return testmatrixdeleteid;
}
    public void setTestmatrixdeleteid(String testmatrixdeleteid)
{
    this.testmatrixdeleteid = testmatrixdeleteid;
}

	public String JenkinsFilter = "";

	public String TestmatrixFilter = "product.name ProductName@testmatrix,product@testmatrix.testmatrix2product=product.objid";

    // Summary select query
    public TemplateTable DogetPostSelect(String[] fields, String[] types, String objfilter, boolean isform)
    {
        String sSQL = "";

        TemplateQuery tq = new TemplateQuery();
        // The pre-query event fires before the query is built and the post-query event after the
        // result is read, both with the same fields and types arrays.
        EventListener.registerPreQueryParent("Jenkins", fields, types);

        tq.setUserName(getUsername());

        // isform is forwarded only when true, so false leaves the form setting TemplateQuery
        // starts with.
        if (isform)
    		tq.setIsForm(isform);

    	// Empty objfilter selects the plain builders, and a non-empty one the object-filter
    	// builders. A non-empty parentobjid always wins over searchdata.
    	if (tu.isEmptyValue(objfilter))
    	{
	        if (!tu.isEmptyValue(getParentobjid()))
	        {
	            tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), fields, types);
	        }
	        else
	        {
	            tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), fields, types);
	        }
    	}
    	else
    	{
    		if (!tu.isEmptyValue(getParentobjid()))
            {
                tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), fields, types, objfilter);
            }
            else
            {
                tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), fields, types, objfilter);
            }
    	}

        if (ACONST.GENERATE_LOG)
            logger.info(tq.getQuery());

        // Example: page 2 with pagesize 30 starts at row 30 and fetches 30 rows; page 0 or below
        // fetches all matching rows.
        if (getPage() > 0)
        {
            tq.setStartRow((getPage()-1) * getPagesize());
            tq.setNumRows(getPagesize());
        }

        maindata = tq.getTableResultset();

        EventListener.registerPostQueryParent("Jenkins", fields, types);

        return maindata;
    }

    // child select query
    public TemplateTable DogetPostSelectChild(String childobject, String field, String parentid, String[] fields, String[] types, String objfilter)
    {
        String xmlstring = "";
        TemplateTable childdata = new TemplateTable();

        TemplateQuery tq = new TemplateQuery();
        // The pre-query child event always fires; the matching post event below fires only when at
        // least one row is returned.
        EventListener.registerPreQueryChild("Jenkins", childobject, parentid, field, fields, types);

        String sSQL;
        
        if (tu.isEmptyValue(objfilter))
        	sSQL = tq.makeChildSql(getObject(), childobject, field, parentid, fields, types);
        else
        	sSQL = tq.makeChildObjectFilterSql(getObject(), childobject, field, parentid, fields, types, objfilter);

        tq.setQuery(sSQL);
        // The child result is returned directly and never stored in maindata.
        childdata = tq.getTableResultset();
        if (ACONST.GENERATE_LOG)
            logger.info(tq.getQuery());

        if (childdata.getRowCount() > 0)
        {
            EventListener.registerPostQueryChild("Jenkins", childobject, parentid, field, fields, types);
        }

        return childdata;
    }

    // delete object and child
    public boolean DogetPostDelete(String[] childtables)
    {
        boolean ok = false;

        TemplateQuery tq = new TemplateQuery();
        // childtables goes to the delete builder with parentobjid; an empty generated statement
        // ends the method with false, and no rules or events run.
        String sSQL = tq.removeSql("Jenkins", getParentobjid(), childtables);

        if (!tu.isEmptyValue(sSQL))
        {
            tu.applyObjectRuleForDelete("Jenkins", ACONST.CHANGE___TYPE_DELETE, ACONST.STATE_ON_START, getParentobjid());
            EventListener.registerPreDeleteEvent("Jenkins", getParentobjid() );

            tq.setQuery(sSQL);
            if (ACONST.GENERATE_LOG)
                logger.info(tq.getQuery());

            // Success means the delete returned at least one row; only then do the completion rule
            // and post-delete event run.
            ok = (tq.getTableResultset().getRowCount() > 0);
            if (ok)
            {
                tu.applyObjectRuleForDelete("Jenkins", ACONST.CHANGE___TYPE_DELETE, ACONST.STATE_ON_COMPLETE, getParentobjid());
                EventListener.registerPostDeleteEvent("Jenkins", getParentobjid());
            }
        }
        return ok;
    }

    // insert object and relation child
    public boolean DogetPostInsert()
    {
        boolean ok = false;
        String sSQL = null;

        String custom_sql = "";

        TemplateQuery tq = new TemplateQuery();

        // When mainxml is empty, sSQL stays null and the method returns false below without
        // touching parentobjid or the test-matrix XML.
        if (!tu.isEmptyValue(getMainxml()))
        {
            sSQL = tq.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
            maindata = tq.getTableData();
            tu.applyObjectRule("Jenkins", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_START, maindata);
            EventListener.registerPreInsertEvent("Jenkins", maindata);
        }

        ok = (sSQL != null);
        if (!ok)
        {
            if (ACONST.GENERATE_LOG)
                logger.info(" WARNING: Parent record exists! Duplicate record");
            return ok;
        }

        if (ACONST.GENERATE_LOG)
            logger.info("parent ObjId=" + tq.getObjId());
        // parentobjid gets the new id before the test-matrix fragment is built and before the
        // statement runs, so the applyMTMRelation calls below see it.
        setParentobjid(tq.getObjId());

        if (!tu.isEmptyValue(getTestmatrixxml()))
        {
            // The test-matrix fragment is appended to the parent's text on the same TemplateQuery,
            // so both run as one statement; maindata was already read, so getTableData now yields
            // the child rows.
            sSQL = sSQL + tq.makeBulkSQL(false, getTestmatrixxml(), "TestMatrix2Jenkins", getUsername(), getGroupuser());
            testmatrixdata = tq.getTableData();
            tu.applyObjectRule("Testmatrix", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_START, testmatrixdata);
            EventListener.registerPreInsertEvent("TestMatrix", testmatrixdata);
        }

        // One trailing end; closes the combined text, and the row count of this single run decides
        // success for parent and child rows alike.
        tq.setQuery(sSQL + "\t\t end;");
        if (ACONST.GENERATE_LOG)
            logger.info(tq.getQuery());

        ok = (tq.getTableResultset().getRowCount() > 0);
        if (ok)
        {
            if (!custom_sql.equals(""))
                custom_sql = "\n\t begin" + custom_sql + "\n\t end;";

            if (!custom_sql.equals(""))
                tu.executeQuery(custom_sql);

            // Parent completion rule, relation handling and post-insert event run before the
            // test-matrix ones.
            tu.applyObjectRule("Jenkins", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_COMPLETE, maindata);
            tu.applyMTMRelation("Jenkins", "Jenkins", getParentobjid());
            EventListener.registerPostInsertEvent("Jenkins", maindata);


            // These run even when no test-matrix XML was given; testmatrixdata then holds whatever
            // it held before, an empty table on first use.
            tu.applyObjectRule("Testmatrix", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_COMPLETE, testmatrixdata);
            tu.applyMTMRelation("testmatrix", "Jenkins", getParentobjid());
            EventListener.registerPostInsertEvent("TestMatrix", testmatrixdata);

        }

        return ok;
    }
}
