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

import com.welterio.bean.CloudimageImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class CloudimageDao extends CloudimageImpl {
	Map<String, Cookie> cookies;
	Map<String, String> userdata;
	
	private String deletetabs[] = {"cloudimage,"};
	private String childtabs[] = {""};
	private String childtabnames[] = {""};
	private String maincol[] = {"objid","name","cloudname","imageid","owner","region","artifact","ostype","status"};
	private String maincolcaption[] = {"","Image Name","Cloud Name","Image Id","Owner","Region","Artifact Name","","Status"};
	private String mainsqldatatype[] = {DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};
	private String mainformfields[] = {"input","input","input","input","input","input","input","input","input"};
	private String maindatadomain[] = {"Int_t","Name_t","Name_t","String100_t","String100_t","String50_t","String200_t","Type_t","Status_t"};
	private String maincolsearch[] = {"#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,,"};
	private String summarycol[] = {"name"};
	private String summarycolcaption[] = {"Name"};
	private String summarysqldatatype[] = {DataType.VARCHAR};
	private String summarydatadomain[] = {"Name_t"};
	private String reportcol[] = {"objid","name","cloudname","imageid","owner","region","artifact"};
	private String reportcolcaption[] = {"","Image Name","Cloud Name","Image Id","Owner","Region","Artifact Name"};
	private String reportsqldatatype[] = {DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};
	private String reportdatadomain[] = {"","Name_t","Name_t","String100_t","String100_t","String50_t","String200_t"};
	private String searchcol[] = {"objid","name","cloudname","imageid","owner","region","artifact"};
	private String searchcolcaption[] = {"","Image Name","Cloud Name","Image Id","Owner","Region","Artifact Name"};
	private String searchcoltype[] = {"integer","text","text","text","text","text","text"};
	private String searchdatadomain[] = {"","Name_t","Name_t","String100_t","String100_t","String50_t","String200_t"};
	private String propCloudimagelist[] = {"ostype","status"};
	private String codeCloudimagelist[] = {};
	private String relationCloudimagelist[] = {};
	

	public CloudimageDao(UriInfo uriInfo, HttpHeaders hr) throws AuthenticationException {
		setObject("Cloudimage");
		
		ApplicationConstants.GENERATE_LOG = !TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
		
		if (!TemplateUtility.isEmptyValue(uriInfo.getPathParameters().getFirst("id"))) {
			setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("", ""));
		} else {
			setSearchdata("");
		}

		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("token"))) {
			setToken(uriInfo.getQueryParameters().getFirst("token"));
			userdata = ServiceManager.verifyUserToken(getToken());
		} 
		
		if (userdata == null || userdata.isEmpty()) {
			throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken());
		} else {
			groupuser = userdata.get("groupuser");
			username = userdata.get("username");
			admingroup = userdata.get("admingroup");
		}
		
		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize"))) {
			setPagesize(Integer.parseInt(uriInfo.getQueryParameters().getFirst("pagesize")));
		}

		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("page"))) {
			setPage(Integer.parseInt(uriInfo.getQueryParameters().getFirst("page")));
		}

		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"))) {
			setClientip(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"));
		}

		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters"))) {
			setFilters(uriInfo.getQueryParameters().getFirst("filters"));

			if (uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001'))) {
				setSearchdata(uriInfo.getQueryParameters().getFirst("filters"));
			}
		}
			
		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter"))) {
			setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
		}

		if (!TemplateUtility.isEmptyValue(uriInfo.getQueryParameters().getFirst("data"))) {
			setData(uriInfo.getQueryParameters().getFirst("data"));
		}
		
		

		if (ApplicationConstants.GENERATE_LOG) {
			logger.info("getPathParameters=" + uriInfo.getPathParameters().values());
			logger.info("getQueryParameters=" + uriInfo.getQueryParameters().values());
			logger.info("User Data=" + userdata.toString());
		}

		cookies = hr.getCookies();
		
		if (!TemplateUtility.isEmptyValue(getSearchdata()) && !groupuser.equals(admingroup) ) {
			setSearchdata(getSearchdata() + '\u0002' + "groupuser" + '\u0001' + "=" + '\u0001' + getGroupuser());
		}
	}

	public void setPostXml(String postXml) throws DaoException {
		if (TemplateUtility.isEmptyValue(postXml)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		} else if (!postXml.contains("<?xml")) {
			throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		} else {
			String arrxml[] = postXml.split("<\\?xml");

			for (String xmlfile : arrxml) {
				String creatediffxml = "";
				
				if (xmlfile.toLowerCase().contains("<cloudimage>")) {
					xmlfile = xmlfile.replace("<?", "");
					setMainxml("<?xml" + xmlfile);
					
					if (ApplicationConstants.GENERATE_LOG) 
						logger.info("Setting Main XML=" + getMainxml());
				}
				 
			}//End of for XMl Docs
		}//End of else-Valid XML
	}

	public Rows getCloudimageSummaryRows() {
		TemplateTable ccSuperSet = DogetPostSelect(summarycol, summarysqldatatype, CloudimageFilter, false);
		
		//Chart generation
		ArrayList chartselectcolumns = tu.getChartSelectColumns("Cloudimage");
		Rows rows = tu.getXMLSummaryRows(ccSuperSet, summarycolcaption);
		ArrayList udata = rows.getUserdata();
		
		udata.add(new Userdata("charts", chartselectcolumns));
		for(Iterator iter = chartselectcolumns.iterator();iter.hasNext();) {
			String chartst = (String)iter.next();
			ArrayList chartjson = tu.getChartPropertyJSON("Cloudimage", ccSuperSet, chartst);
			ArrayList chartjsonarr = new ArrayList();
			chartjsonarr.add(chartjson.get(0));
			Userdata userdata = new Userdata(chartst + ".chart", chartjsonarr);
			udata.add(userdata);
			chartjsonarr = new ArrayList();
			chartjsonarr.add(chartjson.get(1));
			userdata = new Userdata(chartst + ".data", chartjsonarr);
			udata.add(userdata);
		}
		rows.setUserdata(udata);
		return rows;
	}

	public Rows getCloudimageRows() {
		TemplateTable ccSuperSet = DogetPostSelect(maincol, mainsqldatatype, CloudimageFilter, false);

		Rows rows = tu.getXMLRows(ccSuperSet, "Cloudimage", codeCloudimagelist, propCloudimagelist, relationCloudimagelist, maincolcaption, maindatadomain, getGroupuser());
		return rows;
	}

	
	public Items getCloudimageForm() {
		TemplateTable ccSuperSet = DogetPostSelect(maincol, mainsqldatatype, CloudimageFilter, true);

		Items items = tu.getXMLForm(ccSuperSet, "Cloudimage", codeCloudimagelist, propCloudimagelist, relationCloudimagelist, maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
		
		return items;
	}

	public Rows getCloudimageRowModified() {
		Rows rows = tu.getXMLRows(maindata, "Cloudimage", codeCloudimagelist, propCloudimagelist, relationCloudimagelist, maincolcaption, maindatadomain, getGroupuser());

		return rows;
	}
	
	public Rows getCloudimageRowUpdated() {
		Rows rows;
		
		UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
		String upsql = "update table_Cloudimage set " + updatedata.getSet() + " where objid=? and groupuser=?";
		TemplateTable updateset = tu.getResultSet(upsql, updatedata.getValues());
		if (updateset.getRowCount() > 0) {
			rows = tu.getDeletedRows(getParentobjid());
		} else {
			rows = tu.getDeletedRows("-1");
		}

		return rows;
	}
	
	public Rows getCloudimageRowDeleted() {
		Rows rows;

		if (DogetPostDelete(childtabs)) {
			rows = tu.getDeletedRows(getParentobjid());
		} else {
			rows = tu.getDeletedRows("-1");
		}

		return rows;
	}


	public void postCloudimageContainer() throws DaoException {
		if (!TemplateUtility.isEmptyValue(getMainxml())) {
			if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		} else {
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
		}
	}


	public Rows getCloudimageByFilter() {
		FilterData filterdata = new FilterData(getFilters());
		String filters = " groupuser='" + getGroupuser() + "'";
		
		if (!TemplateUtility.isEmptyValue(getFilters()) && !TemplateUtility.isEmptyValue(admingroup) &&  !admingroup.equalsIgnoreCase(getGroupuser())) {
			filters = filters + " and (" + filterdata.getWhere()+")";
		} else if(!TemplateUtility.isEmptyValue(admingroup) &&  admingroup.equalsIgnoreCase(getGroupuser())) {
			filters =  filterdata.getWhere();
		}
		String sql = "select * from table_Cloudimage where " + filters;
		TemplateTable ccSuperSet = tu.getResultSet(sql, filterdata.getValues());
		Rows rows = tu.getXMLFilterRows(ccSuperSet, "Cloudimage", codeCloudimagelist, propCloudimagelist,  relationCloudimagelist, maincol, maincolcaption, maindatadomain, getGroupuser());

		return rows;
	}
	   
}
