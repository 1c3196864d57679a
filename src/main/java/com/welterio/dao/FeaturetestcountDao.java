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

import com.welterio.bean.FeaturetestcountImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 *	FeaturetestcountDao class for main table table_Featuretestcount.
 */
public class FeaturetestcountDao extends FeaturetestcountImpl {

	Map <String, Cookie> cookies;
	Map <String, String> userdata;
//	child tables of Featuretestcount
	private String[] deletetabs={""};
	private String[] childtabs={""};
	private String[] childtabnames={""};

	public FeaturetestcountDao(UriInfo ui, HttpHeaders hh) throws AuthenticationException {
		setObject("Featuretestcount");
		ApplicationConstants.GENERATE_LOG=!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("generate_log"));
		if(!TemplateUtility.isEmptyValue(ui.getPathParameters().getFirst("id"))) {
			setParentobjid(ui.getPathParameters().getFirst("id").replace("", ""));
		}else {
			setSearchdata("");
		}
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("token"))) {
			setToken(ui.getQueryParameters().getFirst("token"));
			userdata=ServiceManager.verifyUserToken(getToken());
		}

		if(userdata==null || userdata.isEmpty()) {
			throw new AuthenticationException("Authentication Failed for user="+username+" Token ="+getToken());
		}
		this.groupuser=userdata.get("groupuser");
		this.username=userdata.get("username");

//		searches are always restricted to the user's group
		setSearchdata(getSearchdata()+"groupuser"+'\u0001'+"="+'\u0001'+getGroupuser());
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("pagesize"))) {
			setPagesize(Integer.parseInt(ui.getQueryParameters().getFirst("pagesize")));
		}
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("page"))) {
			setPage(Integer.parseInt(ui.getQueryParameters().getFirst("page")));
		}
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("X-Forwarded-For"))) {
			setClientip(ui.getQueryParameters().getFirst("X-Forwarded-For"));
		}

		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("filters"))) {
			setFilters(ui.getQueryParameters().getFirst("filters"));
			if(ui.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001'))) {
				setSearchdata(ui.getQueryParameters().getFirst("filters")+'\u0002'+"groupuser"+'\u0001'+"="+'\u0001'+getGroupuser());
			}
		}
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("relationfilter"))) {
			setRelationFilters(ui.getQueryParameters().getFirst("relationfilter"));
		}
		if(!TemplateUtility.isEmptyValue(ui.getQueryParameters().getFirst("data"))) {
			setData(ui.getQueryParameters().getFirst("data"));
		}
		if(ApplicationConstants.GENERATE_LOG) {
			logger.info("getPathParameters="+ui.getPathParameters().values());
			logger.info("getQueryParameters="+ui.getQueryParameters().values());
			logger.info("User Data=" +userdata.toString());
		}

		this.cookies=hh.getCookies();
	}

	/*
	 * Takes the POST xml body and keeps the entity whose tag matches this object as the main xml.
	 * Each entity in the body must start with its own xml document header.
	 * */
	public void setPostXml(String mainxml) throws DaoException{
		if(TemplateUtility.isEmptyValue(mainxml)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		}else if(!mainxml.contains("<?xml")) {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		}
		String itemxml="";
		for(String item: mainxml.split("<\\?xml")) {
			if(item.toLowerCase().contains("<featuretestcount>")) {
				item=item.replace("<?", "");
				this.setMainxml("<?xml".concat(item));
				if(ApplicationConstants.GENERATE_LOG)
					logger.info("Setting Main XML="+this.getMainxml());
			}
		}
	}



//	SUMMARY ROW
	private String[] summarycol={"name"};
	private String[] summarycolcaption={"Name"};
	private String[] summarysqldatatype={DataType.VARCHAR};
	private String[] summarydatadomain={"Name_t"};
	public Rows getFeaturetestcountSummaryRows() {
		TemplateTable tt= DogetPostSelect(summarycol,summarysqldatatype,FeaturetestcountFilter);
		ArrayList<String> chartSelect=tu.getChartSelectColumns("Featuretestcount");

		Rows rows=tu.getXMLSummaryRows(tt, summarycolcaption);

		ArrayList<Userdata> userdata=rows.getUserdata();
		userdata.add(new Userdata("charts", chartSelect));
		for(String col:chartSelect) {
			ArrayList<String> chartjson=tu.getChartPropertyJSON("Featuretestcount", tt, col);
			ArrayList<String> chartprop=new ArrayList<String>();
			chartprop.add(chartjson.get(0));
			userdata.add(new Userdata(col+".chart", chartprop));
			ArrayList<String> chartdata=new ArrayList<String>();
			chartdata.add(chartjson.get(1));
			userdata.add(new Userdata(col+".data", chartdata));
		}
		rows.setUserdata(userdata);
		return rows;
	}


	private String[] maincol={"objid","","name","projectname","matrixname","sceneriocount","envcount","testcount"};
	private String[] maincolcaption={"","Feature","Name","Project Name","Matrix Name","Scenerio Count","Env Count","Test Count"};
	private String[] mainsqldatatype={DataType.VARCHAR,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR};
	private String[] mainformfields={"input","input","input","input","input","input","input","input"};
	private String[] maindatadomain={"Int_t","Int_t","Name_t","Name_t","Name_t","Int_t","Int_t","Name_t"};
	private String[] maincolsearch={"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter"};
	private String[] propFeaturetestcountlist={};
	private String[] codeFeaturetestcountlist={};
	private String[] relationFeaturetestcountlist={"feature:featuretestcount2feature:hiddin:table_boarddata b, table_project p,table_scenerio s, table_testcount t@p.objid=b.feature2project and b.objid=s.scenerio2feature and s.objid=t.testcount2scenerio group by b.name,b.objid,b.sceneriocount,p.objid,p.name,t.name,t.testcount,s.groupuser"
	};

//	REPORT COLUMNS
	private String[] reportcol={"objid","name","projectname","matrixname","sceneriocount","envcount","testcount"};
	private String[] reportcolcaption={"","Name","Project Name","Matrix Name","Scenerio Count","Env Count","Test Count"};
	private String[] reportsqldatatype={DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR};
	private String[] reportdatadomain={"","Name_t","Name_t","Name_t","Int_t","Int_t","Name_t"};

//	SEARCH COLUMNS
	private String[] searchcol={"objid","name","projectname","matrixname","sceneriocount","envcount","testcount"};
	private String[] searchcolcaption={"","Name","Project Name","Matrix Name","Scenerio Count","Env Count","Test Count"};
	private String[] searchcoltype={"integer","text","text","text","text","text","text"};
	private String[] searchdatadomain={"","Name_t","Name_t","Name_t","Int_t","Int_t","Name_t"};

	public Rows getFeaturetestcountRows() {
		TemplateTable tt= DogetPostSelect(maincol,mainsqldatatype,FeaturetestcountFilter);
		Rows rows=tu.getXMLRows(tt,"Featuretestcount",codeFeaturetestcountlist,propFeaturetestcountlist,relationFeaturetestcountlist, maincolcaption,maindatadomain,getGroupuser());
		return rows;
	}
	public  Items getFeaturetestcountForm() {
		TemplateTable tt= DogetPostSelect(maincol,mainsqldatatype,FeaturetestcountFilter);
		Items rows=tu.getXMLForm(tt, "Featuretestcount", codeFeaturetestcountlist,propFeaturetestcountlist, relationFeaturetestcountlist, maincolcaption, maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
		return rows;
	}
	public Rows getFeaturetestcountRowModified() {
		Rows rows=tu.getXMLRows(maindata,"Featuretestcount",codeFeaturetestcountlist,propFeaturetestcountlist,relationFeaturetestcountlist,maincolcaption,maindatadomain,getGroupuser());
		return rows;
	}
	public Rows getFeaturetestcountRowUpdated() {
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String sql="update table_Featuretestcount set "+updatedata.getSet()+" where objid=? and groupuser=?";
		Rows rows;
		if(tu.getResultSet(sql, updatedata.getValues()).getRowCount()>0) {
			rows=tu.getDeletedRows(this.getParentobjid());
		}else {
			rows=tu.getDeletedRows("-1");
		}
		return rows;
	}
	public Rows getFeaturetestcountRowDeleted() {
		Rows rows;
		if(DogetPostDelete(childtabs)) {
			rows=tu.getDeletedRows(this.getParentobjid());
		}else {
			rows=tu.getDeletedRows("-1");
		}
		return rows;
	}

	public void postFeaturetestcountContainer() throws DaoException {
		if(!TemplateUtility.isEmptyValue(getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}
	}

	public Rows getFeaturetestcountByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		String fil=" groupuser='"+getGroupuser()+"'";
		if(!TemplateUtility.isEmptyValue(getFilters()))
			fil=fil+" and ("+filterdata.getWhere()+")";
		String sql="select * from table_Featuretestcount"+" where "+fil;
		TemplateTable tt = tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(tt,"Featuretestcount",codeFeaturetestcountlist,propFeaturetestcountlist,relationFeaturetestcountlist,maincol,maincolcaption,maindatadomain,getGroupuser());
	}
}
