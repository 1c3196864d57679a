/*
 * Serves one REST request for test scenario records. The constructor checks the request token,
 * takes group and user from the verified claims and stores paging, filter and data parameters.
 * Later calls select with parallel column arrays through DogetPostSelect and pass the table, with
 * the isautomated property list, to tu calls that return Rows or Items. Update, delete and filter
 * lookups depend on the parent objid and group set during construction. A post needs setPostXml to
 * fill mainxml before postTestscenerioContainer inserts it.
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

import com.welterio.bean.TestscenerioImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 * Data access object for the Testscenerio entity.
 * @see com.welterio.bean.TestscenerioImpl
 */
public class TestscenerioDao extends TestscenerioImpl {
	Map<String, Cookie> cookies;
	/**
	 * Verified token claims; null unless a token parameter is supplied, in which case the
	 * constructor fails.
	 */
	Map<String, String> userdata;
	private String[] deletetabs =  new String[] {""};
	/**
	 * The only tab list passed to DogetPostDelete here, with one empty entry.
	 */
	private String[] childtabs =  new String[] {""};
	private String[] childtabnames =  new String[] {""};
	/**
	 * The five main arrays line up position by position, fifteen entries each. Entries 1 and 14
	 * have empty column names but the captions FeatureRun and Test Run.
	 */
	private String[] maincol =  new String[] {"objid","","name","runname","description","stepdetail","exampledata","isautomated","testcount","executed","passed","failed","inprogress","defect",""};
	private String[] maincolcaption =  new String[] {"","FeatureRun","Name","Run Name","Description","Steps","Example Data","Is Automated","Test Count","Test Executed","Test Passed","Test Failed","In Progress","Test Defect","Test Run"};
	private String[] mainsqldatatype =  new String[] {DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.INTEGER,DataType.INTEGER,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR};
	/**
	 * Index 7 (Is Automated) and index 14 (Test Run) are combos; the other thirteen fields are
	 * plain inputs.
	 */
	private String[] mainformfields =  new String[] {"input","input","input","input","input","input","input","combo","input","input","input","input","input","input","combo"};
	/**
	 * The two combo positions use the Boolean_t domain, while the text columns range from Name_t
	 * to String4000_t.
	 */
	private String[] maindatadomain =  new String[] {"Int_t","Int_t","Name_t","Name_t","String300_t","String4000_t","String4000_t","Boolean_t","Int_t","Int_t","Int_t","Int_t","Int_t","Int_t","Boolean_t"};
	private String[] maincolsearch =  new String[] {"#text_filter,#select_filter,#text_filter,#text_filter,,#text_filter,#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#select_filter"};
	/**
	 * One-column summary set (name), used only by getTestscenerioSummaryRows.
	 */
	private String[] summarycol =  new String[] {"name"};
	private String[] summarycolcaption =  new String[] {"Name"};
	private String[] summarysqldatatype =  new String[] {DataType.VARCHAR};
	private String[] summarydatadomain =  new String[] {"Name_t"};
	private String[] reportcol =  new String[] {"objid","name","runname"};
	private String[] reportcolcaption =  new String[] {"","Name","Run Name"};
	private String[] reportsqldatatype =  new String[] {DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};
	private String[] reportdatadomain =  new String[] {"","Name_t","Name_t"};
	private String[] searchcol =  new String[] {"objid","name","runname","stepdetail","exampledata","isautomated","testcount","executed","passed","defect","","failed","inprogress"};
	private String[] searchcolcaption =  new String[] {"","Name","Run Name","Steps","Example Data","Is Automated","Test Count","Test Executed","Test Passed","Test Defect","Test Run","Test Failed","In Progress"};
	private String[] searchcoltype =  new String[] {"integer","text","text","text","text","select","integer","integer","integer","integer","select","integer","integer"};
	private String[] searchdatadomain =  new String[] {"","Name_t","Name_t","String4000_t","String4000_t","Boolean_t","Int_t","Int_t","Int_t","Int_t","Boolean_t","Int_t","Int_t"};
	/**
	 * isautomated is the only property entry; it goes to every rows, form and filter call, while
	 * the code list is empty and the relation list holds one empty entry.
	 */
	private String[] propTestsceneriolist =  new String[] {"isautomated"};
	private String[] codeTestsceneriolist =  new String[] {};
	private String[] relationTestsceneriolist =  new String[] {""};

	/**
	 * This Dao Constructor Construct an entity Object using the provided URI information and HTTP Header information from the container.
	 * @param info
	 * @param headers
	 * @throws AuthenticationException
	 */
	public TestscenerioDao(UriInfo info,HttpHeaders headers) throws AuthenticationException {
		super();
		setObject("Testscenerio");
		// Static flag, reset on each construction to whether generate_log is present; it controls
		// every logging block below and in setPostXml.
		ApplicationConstants.GENERATE_LOG = !tu.isEmptyValue(info.getQueryParameters().getFirst("generate_log"));
		if(!tu.isEmptyValue(info.getPathParameters().getFirst("id"))){
			setParentobjid(info.getPathParameters().getFirst("id").replace("", ""));
		} else {
			setSearchdata("");
		}
		// The only place userdata is assigned; with no token it remains null and the following
		// check throws.
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("token"))){
			setToken(info.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(getToken());
		} 
		if(userdata ==null || userdata.isEmpty()) throw new AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken());
		// The group, user and admin-group values come from the token claims, so they are only
		// available after the check above passes.
		groupuser = userdata.get("groupuser");
		username = userdata.get("username");
		admingroup = userdata.get("admingroup");
		// A non-numeric page or pagesize value throws NumberFormatException out of the
		// constructor.
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("pagesize"))) setPagesize(Integer.parseInt(info.getQueryParameters().getFirst("pagesize")));
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("page"))) setPage(Integer.parseInt(info.getQueryParameters().getFirst("page")));
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("X-Forwarded-For"))) setClientip(info.getQueryParameters().getFirst("X-Forwarded-For"));
		// Filters are always stored; they also become search data when they contain 0x01, the
		// separator between field, operator and value.
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("filters"))){
			setFilters(info.getQueryParameters().getFirst("filters"));
			if(info.getQueryParameters().getFirst("filters").contains(Character.toString((char) 0x01)))
				setSearchdata(info.getQueryParameters().getFirst("filters"));
		}
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("relationfilter")))
			setRelationFilters(info.getQueryParameters().getFirst("relationfilter"));
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("data")))
			setData(info.getQueryParameters().getFirst("data"));
		if(ApplicationConstants.GENERATE_LOG){
			logger.info("getPathParameters="+info.getPathParameters().values());
			// the token is left out of the logged query parameters
			Map<String, List<String>> loggedParams = new HashMap<String, List<String>>(info.getQueryParameters());
			loggedParams.remove("token");
			logger.info("getQueryParameters="+loggedParams.values());
			logger.info("User Data="+userdata.toString());
		}
		cookies = headers.getCookies();
		if(!tu.isEmptyValue(this.getSearchdata()) && !groupuser.equals(admingroup))
			setSearchdata(this.getSearchdata()+(char)0x02+"groupuser"+(char)0x01+"="+(char)0x01+this.getGroupuser());
	}
	/**
	 * @throws DaoException
	 */
	public void setPostXml(String postXml) throws DaoException{
		if(tu.isEmptyValue(postXml)) throw new DaoException("ERROR: Post XML Is null or empty");
		if(!postXml.contains("<?xml")) throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		// The split removes each "<?xml" and keeps text before the first header as an extra,
		// usually empty, first piece.
		String[] xmlstrings = postXml.split("<\\?xml");
		for (String xmlstr: xmlstrings ) {
			String unusedxml ="";
			// Pieces are kept only when they contain a testscenerio element in any letter case; a
			// later match replaces an earlier one in mainxml.
			if(xmlstr.toLowerCase().contains("<testscenerio>")){
				// Other "<?" sequences are stripped from the piece before "<?xml" is put back at
				// its front.
				xmlstr = xmlstr.replace("<?", "");
				this.setMainxml("<?xml"+xmlstr);
				if(ApplicationConstants.GENERATE_LOG){
					logger.info("Setting Main XML="+this.getMainxml());
				}
			}
		}
	}

	public Rows getTestscenerioSummaryRows() {
		TemplateTable t = DogetPostSelect(summarycol, summarysqldatatype,this.TestscenerioFilter,false);
		ArrayList<String> chartcols = tu.getChartSelectColumns("Testscenerio");
		Rows xmlrows = tu.getXMLSummaryRows(t,summarycolcaption);
		// This local list belongs to the returned rows and is unrelated to the userdata field
		// holding token claims.
		ArrayList<Userdata> userdata = xmlrows.getUserdata();
		// After "charts", each chart name adds two entries, name.chart and name.data, holding
		// elements 0 and 1 of getChartPropertyJSON.
		userdata.add(new Userdata("charts",chartcols));
		for(String chart : chartcols){
			ArrayList<String> cs = tu.getChartPropertyJSON("Testscenerio", t, chart);
			ArrayList<String> chartjson = new ArrayList<String>();
			chartjson.add(cs.get(0));
			userdata.add(new Userdata(chart+".chart",chartjson));
			ArrayList<String> datajson = new ArrayList<String>();
			datajson.add(cs.get(1));
			userdata.add(new Userdata(chart+".data",datajson));
		}
		xmlrows.setUserdata(userdata);
		return xmlrows;
	}


	public Rows getTestscenerioRows() {
		// All fifteen main columns are selected with the inherited filter, with the flag set to
		// false.
		TemplateTable t = DogetPostSelect(maincol, mainsqldatatype, TestscenerioFilter, false);
		return tu.getXMLRows(t,"Testscenerio",codeTestsceneriolist,propTestsceneriolist,relationTestsceneriolist,maincolcaption,maindatadomain,getGroupuser());
	}


	public Items getTestscenerioForm() {
		// The form differs from the rows call in its true flag and in also receiving the form
		// field types and the relation filters.
		TemplateTable t = DogetPostSelect(maincol, mainsqldatatype, TestscenerioFilter, true);
		return tu.getXMLForm(t,"Testscenerio",codeTestsceneriolist,propTestsceneriolist,relationTestsceneriolist,maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
	}


	public Rows getTestscenerioRowModified() {
		// Passes the inherited maindata table as it stands; no select runs here.
		return tu.getXMLRows(maindata, "Testscenerio",codeTestsceneriolist,propTestsceneriolist,relationTestsceneriolist,maincolcaption,maindatadomain,getGroupuser());
	}


	public Rows getTestscenerioRowUpdated() {
		// The parent objid and group fill the two where-clause placeholders after the SET values
		// taken from the data parameter.
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String usql ="update table_Testscenerio set "+ updatedata.getSet() +" where objid=? and groupuser=?";
		// A positive row count returns rows for the parent objid; otherwise "-1" is used in its
		// place.
		if(tu.getResultSet(usql, updatedata.getValues()).getRowCount()>0)
			return tu.getDeletedRows(getParentobjid());
		else
			return tu.getDeletedRows("-1");
	}


	public Rows getTestscenerioRowDeleted() {
		// Success from DogetPostDelete returns the parent objid, failure the "-1" id.
		if(DogetPostDelete(childtabs))
			return tu.getDeletedRows(getParentobjid());
		else
			return tu.getDeletedRows("-1");
	}


	/**
	 * @throws DaoException
	 */
	public void postTestscenerioContainer() throws DaoException {
		// An empty mainxml means setPostXml was not called or found no testscenerio piece, and the
		// post stops with the same message used for an insert failure.
		if(tu.isEmptyValue(getMainxml()))
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
		if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
	}

	public Rows getTestscenerioByFilter(){
		FilterData filterdata = new FilterData(getFilters());
		// Every filter query starts restricted to the caller's group.
		String usql ="select * from table_Testscenerio where "+" groupuser='"+ getGroupuser() +"'"; //initial search
		// The filter clause is parenthesised so its conditions narrow the group restriction rather
		// than escaping it; without filters only the group restriction applies.
		if(!tu.isEmptyValue(getFilters())) usql = usql+" and ("+filterdata.getWhere()+")";
		TemplateTable t = tu.getResultSet(usql, filterdata.getValues());
    	// Unlike the other row calls, this one also receives maincol.
    	return tu.getXMLFilterRows(t, "Testscenerio",codeTestsceneriolist,propTestsceneriolist,relationTestsceneriolist,maincol,maincolcaption,maindatadomain,getGroupuser());
	}

}
