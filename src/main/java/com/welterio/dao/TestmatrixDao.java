/*
 * Serves test-matrix records and their two child tables, grouprun and matrixmap, as grid rows,
 * forms and summaries, and takes POSTed XML, updates and deletes for them. The constructor reads
 * path and query parameters and verifies the token, then fills user, paging, filter and data
 * state. It throws when verification yields no user data, so every other method runs on an
 * authenticated instance. Parallel column arrays describe each table to the inherited select,
 * insert and delete helpers and to the row and form builders. setPostXml must split a POST body
 * into per-entity XML before postTestmatrixContainer can insert it.
 */
package com.welterio.dao;

import cms.service.app.ApplicationConstants;
import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;
import cms.service.template.TemplateUtility;

import com.welterio.bean.TestmatrixImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class TestmatrixDao extends TestmatrixImpl 
   { 
     Map<String, Cookie> cookies; 
     /**
      * Claims map returned by token verification; it stays null when no token parameter is sent,
      * which makes the constructor throw.
      */
     Map<String, String> userdata; 
     
     /**
      * A single comma-joined entry naming the parent table and both child tables, passed as one
      * array element to DogetPostDelete.
      */
     private String[] childtabs =
     {
   	  			"testmatrix,grouprun,matrixmap",
     };
     
     /**
      * Index-aligned with maincolcaption, mainsqldatatype, mainformfields and maindatadomain: each
      * has eleven entries, and position i in every array describes the same column. The empty
      * names at positions 1 and 2 pair with the captions Jenkins and Product and with INTEGER
      * types.
      */
     private String[] maincol =  
     {
   			"objid",				"",		"",		"name",		"productname",		"annotation",		"description",		"jenkinjob",		"jenkintoken",		"reporturl",		"groupcode",
     };
     
	 private String[] maincolcaption = 
     {
   			"",				"Jenkins",		"Product",		"Name",		"Product Name",		"Annotation Tag",		"Description",		"Job Name (CI)",		"Job Token (CI)",		"Job Report URL",		"Group",
     };
	 
	 private String[] mainsqldatatype =  
     {
   			DataType.VARCHAR,			DataType.INTEGER,			DataType.INTEGER,			DataType.VARCHAR,			DataType.VARCHAR,			DataType.VARCHAR,			DataType.VARCHAR,			DataType.VARCHAR,			DataType.VARCHAR,			DataType.VARCHAR,			DataType.VARCHAR,
     };
		  	
	 /**
	  * Form control for each main column; only groupcode, the last, is rendered as a combo.
	  */
	 private String[] mainformfields =  
     {
   			"input",				"input",			"input",		"input",		"input",		"input",		"input",		"input",			"input",			"input",			"combo",
     };
	 
	 private String[] maindatadomain =
     {
		    "Int_t",				"Int_t",			"Int_t",		"Name_t",		"Name_t",		"String50_t",		"String300_t",		"String100_t",		"String100_t",		"String300_t",		"Code_t",
     };
	     
	 /**
	  * Two-column projection for the summary grid; summarycolcaption and summarysqldatatype must
	  * keep the same length and order.
	  */
	 private String[] summarycol =  
     {
   			"name",		"productname",
     };
     
	 private String[] summarycolcaption = 
     {
   			"Name",		"Product Name",
     };
	 
	 private String[] summarysqldatatype =  
     {
   			DataType.VARCHAR,			DataType.VARCHAR,
     };
	  	    
 	        /**
 	         * These three lists are passed as the property, code and relation lists to every
 	         * main-table row, form and filter builder; the code list is empty.
 	         */
 	        private String[] propTestmatrixlist =
 	        {
     				"name",		"groupcode",
 			};

 	        private String[] codeTestmatrixlist =
 	        {
     
 			};

 	        private String[] relationTestmatrixlist =
 	        {
     				"",		"",
 			};

	/**
	 * Seven columns, aligned with the caption, type, domain and disable arrays that follow.
	 */
	private String[] groupruncol =
	{
			"objid",				"",		"",		"name",		"productname",		"startdate",		"duedate",
	};

	private String[] groupruncolcaption =
	{
			"",				"FeatureGroup",		"Product",		"Name",		"Product Name",		"Start Date",		"",
	};

	private String[] grouprunsqldatatype =
	{
			DataType.VARCHAR,			DataType.INTEGER,			DataType.INTEGER,			DataType.VARCHAR,			DataType.VARCHAR,			DataType.DATE,			DataType.DATE,
	};

	private String[] grouprundatadomain =
	{
			"Int_t",				"Int_t",			"Int_t",		"Name_t",		"Name_t",		"Date_t",		"Date_t",
	};
	private String[] grouprundisable =
	{
			"",				"",			"",		"",		"",		"",		"",
	};

	/**
	 * One comma-joined string with one grid filter per column, seven here, sent as userdata named
	 * filters; keep its count in step with groupruncol.
	 */
	private String[] groupruncolsearch =
	{
			"#text_filter,#select_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter",
	};

	/**
	 * Four columns, aligned with the caption, type, domain, disable and search arrays below.
	 */
	private String[] matrixmapcol =
	{
			"objid",				"",		"name",		"isactive",
	};

	private String[] matrixmapcolcaption =
	{
			"",				"Scenerio",		"Name",		"Is Active",
	};

	private String[] matrixmapsqldatatype =
	{
			DataType.VARCHAR,			DataType.INTEGER,			DataType.VARCHAR,			DataType.VARCHAR,
	};

	private String[] matrixmapdatadomain =
	{
			"Int_t",				"Int_t",			"Name_t",		"Boolean_t",
	};
	private String[] matrixmapdisable =
	{
			"",				"",			"",		"",
	};

	private String[] matrixmapcolsearch =
	{
			"#text_filter,#select_filter,#text_filter,#select_filter",
	};

	/**
	 * Order matters: the id path parameter sets the parent objid, and without it the search data
	 * is cleared; only after the token is verified and yields a non-empty claims map are paging,
	 * filters and data read.
	 */
	public TestmatrixDao(UriInfo uriInfo, HttpHeaders headers) throws AuthenticationException 
    {
      setObject("Testmatrix");
      // Any non-empty generate_log value turns on the logging used throughout this class.
      ACONST.GENERATE_LOG = !tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
      if(tu.isEmptyValue(uriInfo.getPathParameters().getFirst("id")) == false)
    	 setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("", ""));
      else
    	  setSearchdata(""); 
      // Without a token parameter userdata is never assigned, so the else branch below throws.
      if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("token")) == false)
      {
        setToken(uriInfo.getQueryParameters().getFirst("token"));
        userdata = ServiceManager.verifyUserToken(getToken());
      }
      if(userdata!=null && userdata.isEmpty() == false)
      {
        groupuser = userdata.get("groupuser");
        username = userdata.get("username");
        admingroup = userdata.get("admingroup");
        // pagesize and page go through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException out of the constructor.
        if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize")) == false)
          setPagesize(Integer.parseInt(uriInfo.getQueryParameters().getFirst("pagesize")));
        if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("page")) == false)
          setPage(Integer.parseInt(uriInfo.getQueryParameters().getFirst("page")));
        // X-Forwarded-For is read from the query string here, not from the request headers.
        if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For")) == false)
          setClientip(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"));
        if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters")) == false)
        {
          setFilters(uriInfo.getQueryParameters().getFirst("filters"));
          // Filters are always stored, but they are copied into search data only when they contain
          // the 0x01 separator.
          if(uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString((char) 0x01)))
            setSearchdata(uriInfo.getQueryParameters().getFirst("filters"));
        }
        if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter")) == false)
            setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
        if(tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("data")) == false)
            setData(uriInfo.getQueryParameters().getFirst("data"));
        if(ACONST.GENERATE_LOG)
        {
          logger.info("getPathParameters="+uriInfo.getPathParameters().values());
          logger.info("getQueryParameters="+uriInfo.getQueryParameters().values());
          logger.info("User Data="+userdata.toString());
        }
  
        cookies = headers.getCookies();
        // For non-admin users with any search data, a group condition is appended: 0x02 separates
        // conditions and 0x01 separates field, operator and value, so search data S for group g
        // becomes S, 0x02, groupuser, 0x01, =, 0x01, g. A user whose groupuser equals admingroup
        // keeps the search data unchanged. groupuser must be present in the claims, or equals
        // throws NullPointerException.
        if(tu.isEmptyValue(getSearchdata()) == false && 
            groupuser.equals(admingroup)==false)
        {
          setSearchdata(getSearchdata()+Character.toString((char) 0x02)+"groupuser"+Character.toString((char) 0x01)+"="+Character.toString((char) 0x01)+getGroupuser());
        }
      }
      else
        throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
    }
	
	/**
	 * Splitting on the XML declaration gives one chunk per entity, plus any text before the first
	 * declaration. Each chunk is routed by its root tag, matched case-insensitively and tested in
	 * the order testmatrix, grouprun, matrixmap. The declaration prefix is restored before the
	 * chunk is stored. A later chunk of the same kind replaces an earlier one, and chunks matching
	 * no tag are dropped.
	 */
	public void setPostXml(String postbody) throws DaoException
    {
      if(tu.isEmptyValue(postbody)==true)
        throw new DaoException("ERROR: Post XML Is null or empty");
      if(postbody.contains("<?xml")==false)
        throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
  
      for (String xml: postbody.split("<\\?xml")) 
      {
        String taglist = "";

        if(xml.toLowerCase().contains("<testmatrix>"))
        {
   		 // Strips any further <? sequences from the main chunk only; the child chunks keep theirs.
   		 xml = xml.replace("<?", "");
  		 setMainxml("<?xml" + xml);
  		 if(ACONST.GENERATE_LOG)
  		 logger.info("Setting Main XML="+getMainxml());
        }
        else if(xml.toLowerCase().contains("<grouprun>"))
        {
   		 setGrouprunxml("<?xml" + xml);
  		 if(ACONST.GENERATE_LOG)
  		 logger.info("Setting Child XML="+getGrouprunxml());
        }
        else if(xml.toLowerCase().contains("<matrixmap>"))
        {
   		 setMatrixmapxml("<?xml" + xml);
  		 if(ACONST.GENERATE_LOG)
  		 logger.info("Setting Child XML="+getMatrixmapxml());
        }
      }
    }
	/**
	 * Selects the grouprun children of the parent objid taken from the path and turns them into
	 * grid rows using the captions and domains above. The per-column filter list is then appended
	 * as userdata.
	 */
	public Rows getGrouprunRows()
    {
      String[] propcol = {};
      String[] relcol = {"",""};
      String[] codecol = {};

      TemplateTable rs = DogetPostSelectChild("grouprun","" , getParentobjid(), groupruncol, grouprunsqldatatype, GrouprunFilter);
      Rows xml = tu.getXMLRows(rs,"grouprun", codecol, propcol, relcol, groupruncolcaption, grouprundatadomain, getGroupuser());
      ArrayList<Userdata> uds = xml.getUserdata();
      uds.add(new Userdata("filters",Arrays.asList(groupruncolsearch)));
      xml.setUserdata(uds);
      return xml;
    }

	public Rows getMatrixmapRows()
    {
      // isactive is passed as a property column for the matrixmap grid.
      String[] propcol = {"isactive"};
      String[] relcol = {""};
      String[] codecol = {};

      TemplateTable rs = DogetPostSelectChild("matrixmap","" , getParentobjid(), matrixmapcol, matrixmapsqldatatype, MatrixmapFilter);
      Rows xml = tu.getXMLRows(rs,"matrixmap", codecol, propcol, relcol, matrixmapcolcaption, matrixmapdatadomain, getGroupuser());
      ArrayList<Userdata> uds = xml.getUserdata();
      uds.add(new Userdata("filters",Arrays.asList(matrixmapcolsearch)));
      xml.setUserdata(uds);
      return xml;
    }

	/**
	 * For each chart returned for Testmatrix, the chart property result must hold at least two
	 * entries. The first is stored as chart.chart and the second as chart.data, so a chart x adds
	 * x.chart and x.data.
	 */
	public Rows getTestmatrixSummaryRows()
    {
      TemplateTable rs = DogetPostSelect(summarycol, summarysqldatatype, TestmatrixFilter,false);
      ArrayList<String> chartlist = tu.getChartSelectColumns("Testmatrix");
      Rows summaryrows = tu.getXMLSummaryRows(rs, summarycolcaption);
      ArrayList<Userdata> uds = summaryrows.getUserdata();
      uds.add(new Userdata("charts",chartlist));
      for(String chart: chartlist)
      {
        ArrayList<String> chartdata = tu.getChartPropertyJSON("Testmatrix",rs,chart);
        ArrayList<String> list = new ArrayList<String>();
        list.add(chartdata.get(0));
        uds.add(new Userdata(chart+".chart",list));
        list = new ArrayList<String>();
        list.add(chartdata.get(1));
        uds.add(new Userdata(chart+".data",list));
      }
      summaryrows.setUserdata(uds);
      return summaryrows;
    }


	public Rows getTestmatrixRows()
    {
      TemplateTable rs = DogetPostSelect(maincol, mainsqldatatype, TestmatrixFilter,false);
      return tu.getXMLRows(rs, "Testmatrix", codeTestmatrixlist, propTestmatrixlist, relationTestmatrixlist, maincolcaption, maindatadomain, getGroupuser());
    }

	public Items getTestmatrixForm()
	{
		// Same column set and filter as getTestmatrixRows, but the last DogetPostSelect argument
		// is true for the form and false for the grid.
		TemplateTable rs = DogetPostSelect(maincol, mainsqldatatype, TestmatrixFilter,true);
		return tu.getXMLForm(rs, "Testmatrix", codeTestmatrixlist, propTestmatrixlist, relationTestmatrixlist, maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
	}

	public Rows getTestmatrixRowModified()
    {
      // Builds rows from the inherited maindata instead of running a new select.
      return tu.getXMLRows(maindata, "Testmatrix",codeTestmatrixlist, propTestmatrixlist, relationTestmatrixlist, maincolcaption, maindatadomain, getGroupuser());
    }
	
	public Rows getTestmatrixRowUpdated()
    {
      Rows rows;
      // UpdateData turns the data parameter into the SET clause and supplies every placeholder
      // value, including the values for objid and groupuser.
      UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
      String sql = "update table_Testmatrix set "+updatedata.getSet()+" where objid=? and groupuser=?";
      // The WHERE clause matches both objid and groupuser, so only a row in the caller's group can
      // change. A positive row count echoes the objid, otherwise -1 reports that nothing was
      // updated.
      if(tu.getResultSet(sql, updatedata.getValues()).getRowCount()>0)
        rows = tu.getDeletedRows(getParentobjid());
      else
        rows = tu.getDeletedRows("-1");

      return rows;
    }
	
	public Rows getTestmatrixRowDeleted()
    {
      Rows rows;
      // Success echoes the parent objid, while -1 tells the client that nothing was deleted.
      if(DogetPostDelete(childtabs))
        rows = tu.getDeletedRows(getParentobjid());
      else
        rows = tu.getDeletedRows("-1");

      return rows;
    }

	public void postTestmatrixContainer() throws DaoException
    {
      // The short-circuit means no insert is attempted when no main testmatrix entity was posted,
      // so setPostXml must run first.
      if (tu.isEmptyValue(getMainxml()) || !DogetPostInsert())
        throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
    }

	public Rows getTestmatrixByFilter()
	{
		// FilterData is built and its values are bound even when filters are empty.
		FilterData filterdata = new FilterData(getFilters());
		String filter = " groupuser='"+getGroupuser()+"'";
		// User filters are ANDed inside parentheses, so an OR within them cannot widen the group
		// limit. For group g, if getWhere() returns name=?, the SQL is: select * from
		// table_Testmatrix where groupuser='g' and (name=?).
		if(tu.isEmptyValue(getFilters()) == false)
			filter += " and (" + filterdata.getWhere()+")";
		String sql = "select * from table_Testmatrix where "+filter;
		TemplateTable rs = tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(rs, "Testmatrix",codeTestmatrixlist, propTestmatrixlist, relationTestmatrixlist, maincol, maincolcaption, maindatadomain, getGroupuser());
	}



   }
