/*
 * Bean for one stored object type that turns its own request state (object name, parent id, search
 * text, XML payload, user and paging values) into generated queries through TemplateQuery and
 * returns the results as TemplateTable objects. Callers fill the fields through the setters first,
 * then call a select, child-select, delete or insert method, and each of these reads the fields
 * instead of taking them as arguments. Every operation is bracketed by EventListener pre and post
 * calls keyed by "Installlicense", and delete and insert also apply object rules through the
 * shared TemplateUtility. Insert writes the new id into parentobjid, so a later select or delete
 * on the same instance targets the inserted record.
 */
package com.welterio.bean;

import cms.service.app.ApplicationConstants;
import cms.service.event.EventListener;
import cms.service.template.TemplateQuery;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InstalllicenseImpl
{
    protected static Log logger = LogFactory.getLog(InstalllicenseImpl.class);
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
     * Rows per page, default 30; read only by DogetPostSelect when page is above zero.
     */
    protected int pagesize = 30;
    /**
     * Page numbers start at one; the default 0, or any negative value, leaves the query unpaged.
     */
    protected int page;

    /**
     * DogetPostSelect and DogetPostInsert both write this field, so on a shared instance whichever
     * ran last leaves its table here.
     */
    protected TemplateTable maindata = new TemplateTable();

// xml
    protected String mainxml;

	public String InstalllicenseFilter = "";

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

    /**
     * A non-empty parentobjid selects the single record with that ObjId, otherwise searchdata is
     * parsed into search terms; a non-empty query_mod switches both cases to the object-filter
     * builders. withform is forwarded only when true.
     */
    public TemplateTable DogetPostSelect(String[] sql, String[] custom_sql, String query_mod, boolean withform)
    {
        String sSQL = "";

        TemplateQuery tq = new TemplateQuery();
        // The pre-query event fires before any query is built and the post-query event only after
        // the result is read, both with the same sql and custom_sql arrays.
        EventListener.registerPreQueryParent("Installlicense", sql, custom_sql);

        tq.setUserName(getUsername());

    	if (withform)
    		tq.setIsForm(withform);
    	
    	if (tu.isEmptyValue(query_mod))
    	{
	        if (!tu.isEmptyValue(getParentobjid()))
	        {
	            tq.makeTableSelect(getObject(), "ObjId", "=", getParentobjid(), sql, custom_sql);
	        }
	        else
	        {
	            tq.makeSQL(getObject(), tq.getArrayData(getSearchdata()), sql, custom_sql);
	        }
    	}
    	else
    	{
    		if (!tu.isEmptyValue(getParentobjid()))
            {
                tq.makeTableSelectObjectFilter(getObject(), "ObjId", "=", getParentobjid(), sql, custom_sql, query_mod);
            }
            else
            {
                tq.makeObjectFilterSQL(getObject(), tq.getArrayData(getSearchdata()), sql, custom_sql, query_mod);
            }
    	}
        
        if (ACONST.GENERATE_LOG)
            logger.info(tq.getQuery());
        
        // Example: page 3 with pagesize 30 gives start row 60 and 30 rows; page 0 skips both calls
        // and returns every matching row.
        if (getPage() > 0)
        {
            tq.setStartRow((getPage()-1) * getPagesize());
            tq.setNumRows(getPagesize());
        }
        
        maindata = tq.getTableResultset();

        EventListener.registerPostQueryParent("Installlicense", sql, custom_sql);

        return maindata;
    }

    /**
     * Chooses the object-filter child builder when query_mod is non-empty and returns a fresh
     * table, leaving maindata untouched.
     */
    public TemplateTable DogetPostSelectChild(String parent, String child, String relation, String[] sql, String[] custom_sql, String query_mod)
    {
        String xmlstring = "";
        TemplateTable ttt = new TemplateTable();

        TemplateQuery tq = new TemplateQuery();
        EventListener.registerPreQueryChild("Installlicense", parent, relation, child, sql, custom_sql);

        String sSQL;
        
        if (tu.isEmptyValue(query_mod))
        	sSQL = tq.makeChildSql(getObject(), parent, child, relation, sql, custom_sql);
        else
        	sSQL = tq.makeChildObjectFilterSql(getObject(), parent, child, relation, sql, custom_sql, query_mod);
        
        tq.setQuery(sSQL);
        ttt = tq.getTableResultset();
        if (ACONST.GENERATE_LOG)
            logger.info(tq.getQuery());

        // The post-query child event fires only when rows came back, while the pre-query event
        // always fires.
        if (ttt.getRowCount() > 0)
        {
            EventListener.registerPostQueryChild("Installlicense", parent, relation, child, sql, custom_sql);
        }

        return ttt;
    }

    /**
     * Deletes the record whose id is in parentobjid. An empty generated statement returns false
     * with no rules or events; otherwise the start-stage rule and pre-delete event run first, and
     * the completion rule and post-delete event run only when the statement returns at least one
     * row.
     */
    public boolean DogetPostDelete(String[] custom_sql)
    {
        boolean ok = false;

        TemplateQuery tq = new TemplateQuery();
        String sSQL = tq.removeSql("Installlicense", getParentobjid(), custom_sql);

        if (!tu.isEmptyValue(sSQL))
        {
            tu.applyObjectRuleForDelete("Installlicense", ACONST.CHANGE___TYPE_DELETE, ACONST.STATE_ON_START, getParentobjid());
            EventListener.registerPreDeleteEvent("Installlicense", getParentobjid() );

            tq.setQuery(sSQL);
            if (ACONST.GENERATE_LOG)
                logger.info(tq.getQuery());

            ok = (tq.getTableResultset().getRowCount() > 0);
            if (ok)
            {
                tu.applyObjectRuleForDelete("Installlicense", ACONST.CHANGE___TYPE_DELETE, ACONST.STATE_ON_COMPLETE, getParentobjid());
                EventListener.registerPostDeleteEvent("Installlicense", getParentobjid());
            }
        }
        return ok;
    }

    /**
     * Nothing is built when mainxml is empty; a null statement logs a duplicate warning and
     * returns false before parentobjid changes.
     */
    public boolean DogetPostInsert()
    {
        boolean ok = false;
        String sSQL = null;
        String custom_sql = "";

        TemplateQuery tq = new TemplateQuery();

        if (!tu.isEmptyValue(getMainxml()))
        {
            sSQL = tq.makeBulkSQL(true, getMainxml(), "", getUsername(), getGroupuser());
            maindata = tq.getTableData();
            tu.applyObjectRule("Installlicense", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_START, maindata);
            EventListener.registerPreInsertEvent("Installlicense", maindata);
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
        // The new id becomes parentobjid before the statement runs, so applyMTMRelation below
        // receives it.
        setParentobjid(tq.getObjId());

        // A trailing end; is appended to the generated text before it runs.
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

            // Completion rule, relation handling and post-insert event run only when the insert
            // returned at least one row, using the maindata parsed from the XML.
            tu.applyObjectRule("Installlicense", ACONST.CHANGE___TYPE_INSERT, ACONST.STATE_ON_COMPLETE, maindata);
            tu.applyMTMRelation("Installlicense", "Installlicense", getParentobjid());
            EventListener.registerPostInsertEvent("Installlicense", maindata);
        }

        return ok;
    }
}
