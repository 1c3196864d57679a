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

import com.welterio.bean.FeaturemapImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 *	FeaturemapDao class for main table table_Featuremap.
 */
public class FeaturemapDao extends FeaturemapImpl {

	Map <String, Cookie> cookies;
	Map <String, String> userdata;
//	child tables of Featuremap
	private String[] childtabs={""};

	public FeaturemapDao(UriInfo ui, HttpHeaders hh) throws AuthenticationException {
		setObject("Featuremap");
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
		this.admingroup=userdata.get("admingroup");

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
				setSearchdata(ui.getQueryParameters().getFirst("filters"));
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
//		non-admin users only search within their own group
		if(!TemplateUtility.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup)) {
			setSearchdata(getSearchdata().concat(Character.toString('\u0002'))
			.concat("groupuser")
			.concat(Character.toString('\u0001'))
			.concat("=")
			.concat(Character.toString('\u0001'))
			.concat(getGroupuser()));
		}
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
			if(item.toLowerCase().contains("<featuremap>")) {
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
	public Rows getFeaturemapSummaryRows() {
		TemplateTable tt= DogetPostSelect(summarycol,summarysqldatatype,FeaturemapFilter, false);
		ArrayList<String> chartSelect=tu.getChartSelectColumns("Featuremap");
		Rows rows=tu.getXMLSummaryRows(tt, summarycolcaption);

		ArrayList<Userdata> userdata=rows.getUserdata();
		userdata.add(new Userdata("charts", chartSelect));
		for(String col:chartSelect) {
			ArrayList<String> chartjson=tu.getChartPropertyJSON("Featuremap", tt, col);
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


	private String[] maincol={"objid","","","name","isactive"};
	private String[] maincolcaption={"","FeatureGroup","Feature","Name","Is Active"};
	private String[] mainsqldatatype={DataType.VARCHAR,DataType.INTEGER,DataType.INTEGER,DataType.VARCHAR,DataType.VARCHAR};
	private String[] mainformfields={"input","input","input","input","combo"};
	private String[] maindatadomain={"Int_t","Int_t","Int_t","Name_t","Boolean_t"};
	private String[] propFeaturemaplist={"isactive"};
	private String[] codeFeaturemaplist={};
	private String[] relationFeaturemaplist={"",""
	};

	public Rows getFeaturemapRows() {
		TemplateTable tt= DogetPostSelect(maincol,mainsqldatatype,FeaturemapFilter, false);
		Rows rows=tu.getXMLRows(tt,"Featuremap",codeFeaturemaplist,propFeaturemaplist,relationFeaturemaplist, maincolcaption,maindatadomain,getGroupuser());
		return rows;
	}
	public  Items getFeaturemapForm() {
		TemplateTable tt= DogetPostSelect(maincol,mainsqldatatype,FeaturemapFilter, true);
		Items rows=tu.getXMLForm(tt, "Featuremap", codeFeaturemaplist,propFeaturemaplist, relationFeaturemaplist, maincolcaption, maindatadomain,mainformfields,getGroupuser(),getRelationFilters());
		return rows;
	}
	public Rows getFeaturemapRowModified() {
		Rows rows=tu.getXMLRows(maindata,"Featuremap",codeFeaturemaplist,propFeaturemaplist,relationFeaturemaplist, maincolcaption,maindatadomain,getGroupuser());
		return rows;
	}
	public Rows getFeaturemapRowUpdated() {
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String sql="update table_Featuremap set "+updatedata.getSet()+" where objid=? and groupuser=?";
		Rows rows;
		if(tu.getResultSet(sql, updatedata.getValues()).getRowCount()>0) {
			rows=tu.getDeletedRows(this.getParentobjid());
		}else {
			rows=tu.getDeletedRows("-1");
		}
		return rows;
	}
	public Rows getFeaturemapRowDeleted() {
		Rows rows;
		if(DogetPostDelete(childtabs)) {
			rows=tu.getDeletedRows(this.getParentobjid());
		}else {
			rows=tu.getDeletedRows("-1");
		}
		return rows;
	}

	public void postFeaturemapContainer() throws DaoException {
		if(!TemplateUtility.isEmptyValue(getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",this.getClass().getName());
		}
	}

	public Rows getFeaturemapByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		String fil=" groupuser='"+getGroupuser()+"'";
		if(!TemplateUtility.isEmptyValue(getFilters()))
			fil=fil+" and ("+filterdata.getWhere()+")";
		String sql="select * from table_Featuremap"+" where "+fil;
		TemplateTable tt = tu.getResultSet(sql, filterdata.getValues());
		return tu.getXMLFilterRows(tt,"Featuremap",codeFeaturemaplist,propFeaturemaplist,relationFeaturemaplist,maincol,maincolcaption,maindatadomain,getGroupuser());
	}
}
