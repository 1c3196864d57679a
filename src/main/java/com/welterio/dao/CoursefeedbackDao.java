package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.CoursefeedbackImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

public class CoursefeedbackDao extends CoursefeedbackImpl{
	Map<String,Cookie> cookies;
	Map<String,String> userdata;
	private String deletetabs[] = new String[]{"coursefeedback,"};
	private String childtabs[] = new String[]{""};

	private String[] childtabnames = {""};
		private String[] maincol = {"objid","","name","feedback","improvement","doubt","ratings"};
		private String[] maincolcaption = {"","BookCourse","Name","Feedback","Improvement","Any Doubt","Ratings"};
		private String[] mainsqldatatype = {DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};
		private String[] mainformfields = {"input","input","input","input","input","input","input"};
		private String[] maindatadomain = {"Int_t","Int_t","String200_t","String4000_t","String4000_t","String4000_t","Type_t"};
		private String[] maincolsearch = {"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter"};
		
		private String[] summarycol = {"name"};
		private String[] summarycolcaption = {"Name"};
		private String[] summarysqldatatype = {DataType.VARCHAR};
		private String[] summarydatadomain = {"Name_t"};
		private String[] reportcol = {"objid","name","feedback","improvement","doubt","ratings"};
		private String[] reportcolcaption = {"","Name","Feedback","Improvement","Any Doubt","Ratings"};
		private String[] reportsqldatatype = {DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};
		private String[] reportdatadomain = {"","String200_t","String4000_t","String4000_t","String4000_t","Type_t"};
		private String[] searchcol = {"objid","name","feedback","improvement","doubt","ratings"};
		private String[] searchcolcaption = {"","Name","Feedback","Improvement","Any Doubt","Ratings"};
		private String[] searchcoltype = {"integer","text","text","text","text","text"};
		private String[] searchdatadomain = {"","String200_t","String4000_t","String4000_t","String4000_t","Type_t"};

	private String[] propCoursefeedbacklist = {"ratings"};
	private String[] codeCoursefeedbacklist = {};
	private String[] relationCoursefeedbacklist = {""};

	public CoursefeedbackDao(UriInfo ui,HttpHeaders hh) throws AuthenticationException {
		this.setObject("Coursefeedback");
		
		String generate_log = ui.getQueryParameters().getFirst("generate_log");
		ACONST.GENERATE_LOG = !tu.isEmptyValue(generate_log);
		String parentObjId = ui.getPathParameters().getFirst("id");
		if (!tu.isEmptyValue(parentObjId)) {
			setParentobjid(parentObjId.replace("", ""));
		}else{
			setSearchdata("");
		}
		String token = ui.getQueryParameters().getFirst("token");
		if (!tu.isEmptyValue(token)) {
			setToken(token);
			userdata = ServiceManager.verifyUserToken(getToken());
		}

		if ((userdata == null) || userdata.isEmpty()) {
			throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
		} else {
			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");
			String pagesize = ui.getQueryParameters().getFirst("pagesize");
			if (!tu.isEmptyValue(pagesize)) {
				setPagesize(Integer.parseInt(pagesize));
			}
			String cpage = ui.getQueryParameters().getFirst("page");
			if (!tu.isEmptyValue(cpage)) {
				setPage(Integer.parseInt(cpage));
			}
			String clientip = ui.getQueryParameters().getFirst("X-Forwarded-For");
			if (!tu.isEmptyValue(clientip)) {
				setClientip(clientip);
			}
			String filters = ui.getQueryParameters().getFirst("filters");
			if (!tu.isEmptyValue(filters)) {
				setFilters(filters);
				if (ui.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1)))
				setSearchdata(ui.getQueryParameters().getFirst("filters"));
			}
			String relationfilter = ui.getQueryParameters().getFirst("relationfilter");
			if (!tu.isEmptyValue(relationfilter)) {
				setRelationFilters(relationfilter);
			}
			String data = ui.getQueryParameters().getFirst("data");
			if (!tu.isEmptyValue(data)) {
				setData(data);
			}
			if (ACONST.GENERATE_LOG) {
				// the token is left out of the logged query parameters
				MultivaluedMap<String,String> loggedParams = new MultivaluedHashMap<String,String>(ui.getQueryParameters());
				loggedParams.remove("token");
				logger.info("getPathParameters="+ui.getPathParameters().values());
				logger.info("getQueryParameters="+loggedParams.values());
				logger.info("User Data="+ userdata.toString());
			}
			cookies = hh.getCookies();
			// non-admin searches are restricted to the user's own group
			if (!tu.isEmptyValue(getSearchdata()) && (!groupuser.equals(admingroup))) {
				setSearchdata(getSearchdata() + '\u0002' + "groupuser"+ '\u0001' + "=" + '\u0001' + getGroupuser());
			}
		}
	}

	
	public void setPostXml(String postxml) throws DaoException {
		if (tu.isEmptyValue(postxml)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		} else if (!postxml.contains("<?xml")) {
			throw new DaoException("ERROR: " + "Please provide xml document header at the begining of each entity in the POST XML body.");
		}
		String[] s = postxml.split("<\\?xml");
		for (String str : s) {
			if (str.toLowerCase().contains("<coursefeedback>")) {
				str = str.replace("<?", "");
				setMainxml("<?xml" + str);
				if (ACONST.GENERATE_LOG) {
					logger.info("Setting Main XML=" + getMainxml());
				}
			}
		}
	}
	

	
	public Rows getCoursefeedbackSummaryRows(){
		TemplateTable tt = DogetPostSelect(summarycol, summarysqldatatype, CoursefeedbackFilter, false);
		ArrayList<String> chartlist = tu.getChartSelectColumns("Coursefeedback");
		Rows xmlrows = tu.getXMLSummaryRows(tt, summarycolcaption);
		ArrayList<Userdata> al = xmlrows.getUserdata();
		al.add(new Userdata("charts",chartlist));
		for (String chartkey:chartlist){
			ArrayList<Object> cl = tu.getChartPropertyJSON("Coursefeedback", tt,chartkey);
			ArrayList<Object> chartprop = new ArrayList<Object>();
			chartprop.add(cl.get(0));
			al.add(new Userdata(chartkey+".chart",chartprop));
			ArrayList<Object> chartdata = new ArrayList<Object>();
			chartdata.add(cl.get(1));
			al.add(new Userdata(chartkey+".data",chartdata));
		}
		xmlrows.setUserdata(al);
		return xmlrows;
	}
	
	public Rows getCoursefeedbackRows(){
		TemplateTable tt = DogetPostSelect(maincol, mainsqldatatype, CoursefeedbackFilter, false);
		return tu.getXMLRows(tt, "Coursefeedback", codeCoursefeedbacklist, propCoursefeedbacklist, relationCoursefeedbacklist, maincolcaption, maindatadomain, getGroupuser());
	}

	
	public Items getCoursefeedbackForm(){
		TemplateTable tt = DogetPostSelect(maincol, mainsqldatatype, CoursefeedbackFilter, true);
		return tu.getXMLForm(tt, "Coursefeedback", codeCoursefeedbacklist, propCoursefeedbacklist, relationCoursefeedbacklist, maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
	}

	public Rows getCoursefeedbackRowModified(){
	return tu.getXMLRows(maindata, "Coursefeedback", codeCoursefeedbacklist, propCoursefeedbacklist, relationCoursefeedbacklist, maincolcaption, maindatadomain, getGroupuser());
	}
	public Rows getCoursefeedbackRowUpdated(){
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String updatesql = "update table_Coursefeedback set "+updatedata.getSet()+" where objid=? and groupuser=?";
		TemplateTable tt = tu.getResultSet(updatesql, updatedata.getValues());
		if (tt.getRowCount()>0){
			return tu.getDeletedRows(getParentobjid());
		}else{
			return tu.getDeletedRows("-1");
		}
	}

	public Rows getCoursefeedbackRowDeleted(){
		if (DogetPostDelete(childtabs)){
			return tu.getDeletedRows(getParentobjid());
		}else{
			return tu.getDeletedRows("-1");
		}
	}

	
	public void postCoursefeedbackContainer() throws DaoException{
		if (!tu.isEmptyValue(getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		} else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}
	}

	public Rows getCoursefeedbackByFilter(){
			FilterData filterdata = new FilterData(getFilters());
			String f = " groupuser='"+getGroupuser()+"'";
		if (!tu.isEmptyValue(getFilters()) && !tu.isEmptyValue(admingroup) && (!admingroup.equalsIgnoreCase(getGroupuser()))) {
			f+=" and ("+filterdata.getWhere()+")";
		}else if (!tu.isEmptyValue(admingroup) && admingroup.equalsIgnoreCase(getGroupuser())) {
			f = filterdata.getWhere();
		}
		String selectsql = "select * from table_Coursefeedback where "+f;
		TemplateTable tt = tu.getResultSet(selectsql, filterdata.getValues());
		return tu.getXMLFilterRows(tt, "Coursefeedback", codeCoursefeedbacklist, propCoursefeedbacklist, relationCoursefeedbacklist, maincol, maincolcaption, maindatadomain, getGroupuser());
	}
}
