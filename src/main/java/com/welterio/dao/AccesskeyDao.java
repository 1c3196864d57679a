/*
 * Serves REST requests for the Accesskey object. The constructor reads a request's path and query
 * parameters into the inherited AccesskeyImpl state, verifies the token, and fixes the parent id,
 * user, group, paging and filters that later methods read. A failed constructor therefore leaves
 * nothing to call. The list, form and summary methods select through DogetPostSelect and convert
 * results into dhtmlx Rows or form Items. The update and filter methods build their SQL here.
 * Delete goes through DogetPostDelete, and insert goes through DogetPostInsert once setPostXml has
 * stored the posted XML.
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

import com.welterio.bean.AccesskeyImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class AccesskeyDao extends AccesskeyImpl {

 Map<String, Cookie> cookies;
 /**
  * Map returned by ServiceManager.verifyUserToken, which supplies username, groupuser and
  * admingroup.
  */
 Map<String, String> userdata;

     private String[] childtabs = {""};
     /**
      * maincol, maincolcaption, mainsqldatatype, mainformfields and maindatadomain are parallel
      * arrays: index i of each describes the same column, so all five need the same change when a
      * column is added or removed. Index 1 has an empty column name.
      */
     private String[] maincol = {"objid", "", "name", "keyvalue", "description", "status"};
     private String[] maincolcaption = { "", "CloudProvider", "Key Name", "Secret Key", "Description", "Status"};
     private String[] mainsqldatatype = {DataType.VARCHAR, DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR};
     private String[] mainformfields = new String[]{"input", "input", "input", "password", "input", "input"};
     private String[] maindatadomain = new String[]{"Int_t", "Int_t", "Name_t", "String200_t", "String300_t", "Status_t"};

     /**
      * Single column, caption and type used by getAccesskeySummaryRows.
      */
     private String[] summarycol = {"name"};
     private String[] summarycolcaption = {"Name"};
     private String[] summarysqldatatype = {DataType.VARCHAR};

     /**
      * Passed to TemplateUtility as the property, code and relation lists for rows, forms and
      * filter results.
      */
     private String[] propAccesskeylist = {"status"};
     private String[] codeAccesskeylist = new String[]{};
     private String[] relationAccesskeylist = {""};





 //////////////////////////////////////////////////// Constructor ///////////////////////////
     public  AccesskeyDao(UriInfo ui, HttpHeaders hh) throws AuthenticationException {

              setObject("Accesskey");

//////////////// Start Authentication  ///////////////////////////////////////////////////////////////////////
     ApplicationConstants.GENERATE_LOG=!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("generate_log"));

		// With a path id the later selects target that record. Without one, searchdata starts
		// empty and may be filled from filters below.
		if (!TemplateUtility.isEmptyValue(ui.getPathParameters().getFirst("id"))) {
			setParentobjid(ui.getPathParameters().getFirst("id").replace("",""));
		} else {
			setSearchdata("");
		} // Send search parameter


		// Without a token, userdata stays null and the check below throws AuthenticationException.
		// A token that verifyUserToken answers with null or an empty map fails the same way.
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("token"))) {
			setToken(ui.getQueryParameters().getFirst("token"));
	    userdata=ServiceManager.verifyUserToken(getToken());
		}

		if (userdata==null || userdata.isEmpty()) {
		   throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
		}

		   // User and group come from the verified token, not from request parameters, and
		   // admingroup decides below whether group limits apply.
		   groupuser = userdata.get("groupuser");
		   username = userdata.get("username");
		   admingroup = userdata.get("admingroup");

		// pagesize and page have to be integers, because any other text makes Integer.parseInt
		// throw NumberFormatException out of the constructor.
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("pagesize"))) {
			setPagesize(Integer.parseInt(ui.getQueryParameters().getFirst("pagesize")));
		}

		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("page"))) {
			setPage(Integer.parseInt(ui.getQueryParameters().getFirst("page"))); // For Pagination
		}


		// The client address is read from a query parameter with this name, not from request
		// headers.
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("X-Forwarded-For"))) {
			setClientip(ui.getQueryParameters().getFirst("X-Forwarded-For"));
		}


		// filters is always stored for getAccesskeyByFilter. It is also copied into searchdata,
		// replacing any earlier value, when it contains the character with code 1.
		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("filters"))) {
			setFilters(ui.getQueryParameters().getFirst("filters")); // Pass the additional filter for query properties
			if (ui.getQueryParameters().getFirst("filters").contains(Character.toString((char)1))){
				setSearchdata(ui.getQueryParameters().getFirst("filters"));
			}
		}

		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("relationfilter"))) {
			setRelationFilters(ui.getQueryParameters().getFirst("relationfilter"));
		}

		if (!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("data"))) {
			setData(ui.getQueryParameters().getFirst("data"));
		}



		  	// Runs only when the generate_log query parameter was non-empty, since the static flag
		  	// was set from it above.
		  	if (ApplicationConstants.GENERATE_LOG) {
		      logger.info("getPathParameters="+ui.getPathParameters().values());
		      logger.info("getQueryParameters="+ui.getQueryParameters().values());
		      logger.info("User Data="+userdata.toString());
		  	}


		 cookies = hh.getCookies();

		//////// Prepare search query
		if ((!TemplateUtility.isEmptyValue(getSearchdata())) && (!groupuser.equals(admingroup))) {
		 // Appends a group term for non-admin users: character 2, then groupuser, "=" and the
		 // user's group joined by character 1. For group g1 the text gains character 2 +
		 // "groupuser" + character 1 + "=" + character 1 + "g1", and admin users keep their search
		 // data unchanged.
		 setSearchdata(getSearchdata()+Character.toString((char)2)+"groupuser"+Character.toString((char)1)+"="+Character.toString((char)1)+getGroupuser());
		}


   }


    //////////////////////////////////////////////////// Constructor Ends ///////////////////////////


     public void setPostXml(String xml) throws DaoException {
        String[] listcontainer = null;
        String tempmainxml = "";
         // Rejects empty XML and XML without any header. Splitting on "<?xml" then yields one
         // piece per header, plus a first piece holding whatever came before the first header.
         if (TemplateUtility.isEmptyValue(xml)) throw new DaoException("ERROR: Post XML Is null or empty");
         if (!xml.contains("<?xml"))  throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
         listcontainer = xml.split(("<\\?xml"));
          for (String temp: listcontainer) {
        	   tempmainxml=""; //reset
          	 	// Only pieces containing "<accesskey>" in any letter case are kept, and the header
          	 	// removed by the split is restored after any leftover "<?" is stripped. setMainxml
          	 	// runs for each match, so with two Accesskey entities the last one is what
          	 	// remains.
          	 	if(temp.toLowerCase().contains("<accesskey>")) {
          	 		tempmainxml = temp.replace("<?","");
          	 		tempmainxml = "<?xml"+tempmainxml;
              setMainxml(tempmainxml);
              if (ApplicationConstants.GENERATE_LOG) logger.info("Setting Main XML="+getMainxml());
          	 	}
          }

  }

  /////////////////////////// Post Actions for Entity REST Services //////////////

    public Rows getAccesskeySummaryRows(){
    	
      Rows rows = new Rows();
       TemplateTable maindata = new TemplateTable();
      maindata = DogetPostSelect(summarycol, summarysqldatatype, AccesskeyFilter, false);
      ArrayList<String> charts = tu.getChartSelectColumns("Accesskey");
      rows = tu.getXMLSummaryRows(maindata,summarycolcaption);
      ArrayList userdt = rows.getUserdata();
      userdt.add(new Userdata("charts",charts));

      // Each chart column adds two userdata entries, colname.chart and colname.data, holding
      // elements 0 and 1 of the list from getChartPropertyJSON, each wrapped in a one-element
      // list. A list shorter than two throws IndexOutOfBoundsException.
      for (String colname : charts) {
    	  ArrayList data = tu.getChartPropertyJSON("Accesskey",maindata, colname);
    	  ArrayList list=new ArrayList();
    	  list.add(data.get(0));
    	  userdt.add(new Userdata(colname+".chart",list));
 		  list=new ArrayList();
 		  list.add(data.get(1));
 		  userdt.add(new Userdata(colname+".data",list));
     
      }

      rows.setUserdata(userdt);

      return rows;
  }

    public Rows getAccesskeyRows(){
    	Rows row = new Rows();
      TemplateTable maindata = new TemplateTable();

      maindata = DogetPostSelect(maincol, mainsqldatatype, AccesskeyFilter, false);

      row = tu.getXMLRows(maindata,"Accesskey", codeAccesskeylist, propAccesskeylist, relationAccesskeylist, maincolcaption, maindatadomain, getGroupuser());
      return row;
   }

    public Items getAccesskeyForm() {
    	Items items = new Items();
      TemplateTable maindata = new TemplateTable();

        maindata = DogetPostSelect(maincol,mainsqldatatype, AccesskeyFilter, true);

      items = tu.getXMLForm(maindata, "Accesskey", codeAccesskeylist, propAccesskeylist,  relationAccesskeylist , maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
      return items;
  }

    public Rows getAccesskeyRowModified() {
    	Rows row = new Rows();
      // Runs no query and converts the maindata field rather than a local table, so its content
      // depends on what earlier calls on this instance left in that field.
      row = tu.getXMLRows(maindata,"Accesskey", codeAccesskeylist, propAccesskeylist, relationAccesskeylist, maincolcaption, maindatadomain, getGroupuser());
      return row;
  }

    public Rows getAccesskeyRowUpdated() {
        // UpdateData builds the SET clause from the data parameter, parent id and group. The where
        // clause limits the update to the record id and the caller's group, and
        // updatedata.getValues() supplies every value passed with the SQL.
        UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
        String sql="update table_Accesskey"+" set "+updatedata.getSet()+" where objid=?"+" and groupuser=?";
        TemplateTable tmptable = new TemplateTable();
        Rows row = new Rows();
        tmptable = tu.getResultSet(sql, updatedata.getValues());
        // A row count above zero reports the record id through getDeletedRows, and otherwise "-1"
        // is reported, the same convention getAccesskeyRowDeleted uses.
        if (tmptable.getRowCount() > 0 )  row =  tu.getDeletedRows(getParentobjid());
        else row =  tu.getDeletedRows("-1");

        return row;
    }

    public Rows getAccesskeyRowDeleted() {
    	Rows row = new Rows();
        // childtabs holds a single empty name, and a false result from the delete is reported as
        // "-1".
        if (DogetPostDelete(childtabs)) {
            row =  tu.getDeletedRows(getParentobjid());
        } else {
            row =  tu.getDeletedRows("-1");
        }
       return row;
    }


    public void postAccesskeyContainer() throws DaoException {
     // The order matters here: with no stored XML, DogetPostInsert is never called and the
     // DaoException is thrown at once.
     if (TemplateUtility.isEmptyValue(getMainxml()) || !DogetPostInsert())
    	 throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
   }


    /////////////////////// FILTER BASED METHODS //////////////////////////////


    public Rows getAccesskeyByFilter(){
    	FilterData filterdata = new FilterData(getFilters());
    	Rows row = new Rows();
      TemplateTable maindata = new TemplateTable();
      // Three cases decide the where clause. For a non-admin with filters, group g1 gives
      // "groupuser='g1' and (" + the filter's where + ")". An admin, whose group equals admingroup
      // ignoring case, gets the filter's where alone with no group limit. An empty admingroup, or
      // a non-admin without filters, keeps just "groupuser='g1'". filterdata.getValues() is passed
      // alongside the SQL.
      String qualifier = " groupuser="+"'"+getGroupuser()+"'";
      if (!TemplateUtility.isEmptyValue(getFilters()) && (!TemplateUtility.isEmptyValue(admingroup)) && (!admingroup.equalsIgnoreCase(getGroupuser()))) qualifier = qualifier +" and ("+ filterdata.getWhere()+")";
      if ((!TemplateUtility.isEmptyValue(admingroup)) && (admingroup.equalsIgnoreCase(getGroupuser()))) qualifier = filterdata.getWhere();
      String sql ="select * from table_Accesskey where "+qualifier;
      maindata = tu.getResultSet(sql, filterdata.getValues());

      row = tu.getXMLFilterRows(maindata,"Accesskey", codeAccesskeylist, propAccesskeylist, relationAccesskeylist, maincol, maincolcaption, maindatadomain, getGroupuser());


      return row;
  }




}
