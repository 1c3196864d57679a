/*
 * Serves one REST request for test-run chart records, reading inherited state that the constructor
 * fills in. The constructor verifies the token query parameter and fails unless it yields user
 * data, then copies paging, filter and data parameters into that state. Reads pass index-aligned
 * column arrays to DogetPostSelect and hand the resulting table to tu calls returning Rows or
 * Items. The update and filter queries shown here are limited to the caller's group. Posting needs
 * setPostXml before postTestrunchartContainer.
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

import com.welterio.bean.TestrunchartImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 * Data access object for the Testrunchart entity.
 * @see com.welterio.bean.TestrunchartImpl
 */
public class TestrunchartDao extends TestrunchartImpl {
	Map<String, Cookie> cookies;
	/**
	 * Claims from ServiceManager.verifyUserToken; stays null when the request has no token, which
	 * makes the constructor throw.
	 */
	Map<String, String> userdata;
	/**
	 * A single empty entry, passed to DogetPostDelete by getTestrunchartRowDeleted.
	 */
	private String[] childtabs =  new String[] {""};
	/**
	 * The five main arrays are index-aligned with nine entries each: entry i of maincol is
	 * described by entry i of the caption, SQL type, form field and data domain arrays, so a
	 * column is added or removed at the same position in all five.
	 */
	private String[] maincol =  new String[] {"objid","","name","total","pass","fail","pctpass","pctfail","days"};
	private String[] maincolcaption =  new String[] {"","TestRun","Name","Total","Pass","Fail","Pass (%)","Fail (%)","Days"};
	private String[] mainsqldatatype =  new String[] {DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.INTEGER,DataType.INTEGER,DataType.INTEGER,DataType.INTEGER};
	private String[] mainformfields =  new String[] {"input","input","input","input","input","input","input","input","input"};
	private String[] maindatadomain =  new String[] {"Int_t","Int_t","Name_t","Int_t","Int_t","Int_t","Int_t","Int_t","Int_t"};
	private String[] summarycol =  new String[] {"name"};
	private String[] summarycolcaption =  new String[] {"Name"};
	private String[] summarysqldatatype =  new String[] {DataType.VARCHAR};
	private String[] propTestrunchartlist =  new String[] {};
	private String[] codeTestrunchartlist =  new String[] {};
	/**
	 * One relation entry of colon-separated parts whose last part embeds SQL: summary rows with
	 * rundate later than sysdate-60, grouped by matrix name, the first ten characters of runid,
	 * test run and group, newest rundate first.
	 */
	private String[] relationTestrunchartlist =  new String[] {"testrun:testrunchart2testrun:hiddin:table_summaryreport s,table_testmatrix m@m.objid=s.summaryreport2testmatrix and rundate>sysdate-60 group by m.name, substr(s.runid,0,10), s.summaryreport2testrun,s.groupuser order by rundate desc"};

	/**
	 * This Dao Constructor Construct an entity Object using the provided URI information and HTTP Header information from the container.
	 * @param info
	 * @param headers
	 * @throws AuthenticationException
	 */
	public TestrunchartDao(UriInfo info,HttpHeaders headers) throws AuthenticationException {
		super();
		setObject("Testrunchart");
		// GENERATE_LOG is a static field reassigned on every construction (true only when
		// generate_log is present), and the logging below and in setPostXml reads it.
		ApplicationConstants.GENERATE_LOG = !tu.isEmptyValue(info.getQueryParameters().getFirst("generate_log"));
		if(!tu.isEmptyValue(info.getPathParameters().getFirst("id"))){
			setParentobjid(info.getPathParameters().getFirst("id").replace("", ""));
		} else {
			// Without an id the search data starts empty, and only a filters value holding the
			// 0x01 separator can fill it below.
			setSearchdata("");
		}
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("token"))){
			setToken(info.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(getToken());
		} 
		// This check must precede the three assignments below, which read the verified token's
		// map.
		if(userdata ==null || userdata.isEmpty()) throw new AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken());
		groupuser = userdata.get("groupuser");
		username = userdata.get("username");
		admingroup = userdata.get("admingroup");
		// Integer.parseInt throws NumberFormatException for a non-numeric pagesize or page, and
		// nothing here catches it.
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("pagesize"))) setPagesize(Integer.parseInt(info.getQueryParameters().getFirst("pagesize")));
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("page"))) setPage(Integer.parseInt(info.getQueryParameters().getFirst("page")));
		if(!tu.isEmptyValue(info.getQueryParameters().getFirst("X-Forwarded-For"))) setClientip(info.getQueryParameters().getFirst("X-Forwarded-For"));
		// The raw filters string is always kept for getTestrunchartByFilter; it becomes search
		// data only when it contains 0x01, the field/operator/value separator of the search format
		// built at the end of this constructor.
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
		// The first piece is any text before the first header (empty when the body starts with
		// one); "<?xml" is removed from each later piece, so " version='1.0'?><testrunchart>…" is
		// one piece.
		String[] xmlstrings = postXml.split("<\\?xml");
		for (String xmlstr: xmlstrings ) {
			String unusedxml ="";
			// Only pieces with a testrunchart element, matched case-insensitively, are kept; each
			// match overwrites mainxml, so the last one wins.
			if(xmlstr.toLowerCase().contains("<testrunchart>")){
				xmlstr = xmlstr.replace("<?", "");
				this.setMainxml("<?xml"+xmlstr);
				if(ApplicationConstants.GENERATE_LOG){
					logger.info("Setting Main XML="+this.getMainxml());
				}
			}
		}
	}

	public Rows getTestrunchartSummaryRows() {
		TemplateTable t = DogetPostSelect(summarycol, summarysqldatatype,this.TestrunchartFilter,false);
		ArrayList<String> chartcols = tu.getChartSelectColumns("Testrunchart");
		Rows xmlrows = tu.getXMLSummaryRows(t,summarycolcaption);
		ArrayList<Userdata> userdata = xmlrows.getUserdata();
		// "charts" lists the chart names; each name then adds name.chart with element 0 and
		// name.data with element 1 of getChartPropertyJSON, so a chart named pass adds pass.chart
		// and pass.data.
		userdata.add(new Userdata("charts",chartcols));
		for(String chart : chartcols){
			ArrayList<String> cs = tu.getChartPropertyJSON("Testrunchart", t, chart);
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


	public Rows getTestrunchartRows() {
		TemplateTable t = DogetPostSelect(maincol, mainsqldatatype, TestrunchartFilter, false);
		return tu.getXMLRows(t,"Testrunchart",codeTestrunchartlist,propTestrunchartlist,relationTestrunchartlist,maincolcaption,maindatadomain,getGroupuser());
	}


	public Items getTestrunchartForm() {
		// Same select as getTestrunchartRows but with the flag set to true; the form call also
		// receives the form field types and the relation filters.
		TemplateTable t = DogetPostSelect(maincol, mainsqldatatype, TestrunchartFilter, true);
		return tu.getXMLForm(t,"Testrunchart",codeTestrunchartlist,propTestrunchartlist,relationTestrunchartlist,maincolcaption,maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
	}


	public Rows getTestrunchartRowModified() {
		// No query runs here; the inherited maindata table is passed as it stands when called.
		return tu.getXMLRows(maindata, "Testrunchart",codeTestrunchartlist,propTestrunchartlist,relationTestrunchartlist,maincolcaption,maindatadomain,getGroupuser());
	}


	public Rows getTestrunchartRowUpdated() {
		// The where clause's two placeholders come after the SET values, so the values list must
		// end with the parent objid and then the group.
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String usql ="update table_Testrunchart set "+ updatedata.getSet() +" where objid=? and groupuser=?";
		// A positive row count yields rows for the parent objid; otherwise "-1" is used in its
		// place. The delete below follows the same pattern.
		if(tu.getResultSet(usql, updatedata.getValues()).getRowCount()>0)
			return tu.getDeletedRows(getParentobjid());
		else
			return tu.getDeletedRows("-1");
	}


	public Rows getTestrunchartRowDeleted() {
		if(DogetPostDelete(childtabs))
			return tu.getDeletedRows(getParentobjid());
		else
			return tu.getDeletedRows("-1");
	}


	/**
	 * @throws DaoException
	 */
	public void postTestrunchartContainer() throws DaoException {
		// setPostXml must run first; mainxml is empty when it found no testrunchart piece. Both
		// failures use the same message.
		if(tu.isEmptyValue(getMainxml()))
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
		if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
	}

	public Rows getTestrunchartByFilter(){
		FilterData filterdata = new FilterData(getFilters());
		String usql ="select * from table_Testrunchart where "+" groupuser='"+ getGroupuser() +"'"; //initial search
		// Parentheses keep an OR in the filter clause from widening the result past the group
		// restriction; with no filters the base query runs alone.
		if(!tu.isEmptyValue(getFilters())) usql = usql+" and ("+filterdata.getWhere()+")";
		TemplateTable t = tu.getResultSet(usql, filterdata.getValues());
    	return tu.getXMLFilterRows(t, "Testrunchart",codeTestrunchartlist,propTestrunchartlist,relationTestrunchartlist,maincol,maincolcaption,maindatadomain,getGroupuser());
	}

}
