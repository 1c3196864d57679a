package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.SceneriorunImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class SceneriorunDao extends SceneriorunImpl {
	
	Map<String, Cookie> cookies;
	Map<String, String> userdata;
	
	private String [] deletetabs = {
			"sceneriorun,",
			};
	
	private String [] childtabs = {
			"sceneriorun,",
			};

	private String [] childtabnames = {
			"Sceneriorun Facts,",
			};	
	
	private String [] maincol = {
			"objid",
			"",
			"",
			"",
			"name",
			"envname",
			"note",
			"status",
			"runtype",
			"executedby",
			"defectno",
			"rundate",
			};

	private String [] maincolcaption = {
			"",
			"TestScenerio",
			"TestEnv",
			"TestRun",
			"Name",
			"Env Name",
			"Note",
			"Status",
			"Run Type",
			"Executed By",
			"Defect No",
			"Run Date",
			};	
	
	private String [] mainsqldatatype = {
			DataType.VARCHAR,
			DataType.INTEGER,
			DataType.INTEGER,
			DataType.INTEGER,
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.DATE,
			};	
	private String [] mainformfields = {
			"input",
			"input",
			"input",
			"input",
			"input",
			"input",
			"input",
			"combo",
			"combo",
			"input",
			"input",
			"calendar",
			};	
	
	private String [] maindatadomain = {
			"Int_t",
			"Int_t",
			"Int_t",
			"Int_t",
			"Name_t",
			"Name_t",
			"String4000_t",
			"Status_t",
			"Type_t",
			"Name_t",
			"String50_t",
			"Date_t",
			};

	private String [] maincolsearch = {
			"#text_filter,#select_filter,#select_filter,#select_filter,#text_filter,#text_filter,#text_filter,#select_filter,#select_filter,#text_filter,#text_filter,#text_filter"
	};	
	
	private String [] summarycol = {
			"name",
			"envname",
			};

	private String [] summarycolcaption = {
			"Name",
			"Env Name",
			};	
	
	private String [] summarysqldatatype = {
			DataType.VARCHAR,
			DataType.VARCHAR,
			};	
	private String [] summarydatadomain = {
			"Name_t",
			"Name_t",
			};

	private String [] reportcol = {
			"objid",
			"envname",
			"name",
			};	
	
	private String [] reportcolcaption = {
			"",
			"Env Name",
			"Name",
			};	
	
	private String [] reportsqldatatype = {
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.VARCHAR,
			};	
	
	private String [] reportdatadomain = {
			"",
			"Name_t",
			"Name_t",
			};	
	
//Search Columns Start
	private String [] searchcol = {
			"objid",
			"envname",
			"name",
			"note",
			"status",
			"runtype",
			"executedby",
			"defectno",
			"rundate",
			};	
	
	private String [] searchcolcaption = {
			"",
			"Env Name",
			"Name",
			"Note",
			"Status",
			"Run Type",
			"Executed By",
			"Defect No",
			"Run Date",
			};	
	
	private String [] searchcoltype = {
			"integer",
			"text",
			"text",
			"text",
			"select",
			"select",
			"text",
			"text",
			"date",
			};	

	private String [] searchdatadomain = {
			"",
			"Name_t",
			"Name_t",
			"String4000_t",
			"Status_t",
			"Type_t",
			"Name_t",
			"String50_t",
			"Date_t",
			};		

//Search Columns End
		
	private String []propSceneriorunlist = {
			"status",
			"runtype",
			};
	
	private String []codeSceneriorunlist = {
	};
	
	private String []relationSceneriorunlist = {
			"",
			"",
			"",
	};

	public SceneriorunDao(UriInfo uriInfo, HttpHeaders headers) throws AuthenticationException{

		this.setObject("Sceneriorun");

		SceneriorunDao.ACONST.GENERATE_LOG = !SceneriorunDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
		
		
		if (!SceneriorunDao.tu.isEmptyValue(uriInfo.getPathParameters().getFirst("id")))
				this.setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("", ""));
		else
		{
			this.setSearchdata("");
		}

		if (!SceneriorunDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("token"))) 
		{
			this.setToken(uriInfo.getQueryParameters().getFirst("token"));
			this.userdata = ServiceManager.verifyUserToken(this.getToken());
		}
		

		if (this.userdata != null &&
				!this.userdata.isEmpty()) {
			
			this.groupuser = this.userdata.get("groupuser");
			this.username = this.userdata.get("username");
			this.admingroup = this.userdata.get("admingroup");

			if (!SceneriorunDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize")))
				this.setPagesize(Integer.parseInt(uriInfo.getQueryParameters().getFirst("pagesize")));

			if (!SceneriorunDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("page")))
				this.setPage(Integer.parseInt(uriInfo.getQueryParameters().getFirst("page")));
	
			if (!SceneriorunDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For")))
				this.setClientip(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"));
	
			if (!SceneriorunDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters"))){
				this.setFilters(uriInfo.getQueryParameters().getFirst("filters"));
				if (uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001')))
					this.setSearchdata(uriInfo.getQueryParameters().getFirst("filters"));
			}
			
			if (!SceneriorunDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter")))
					this.setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
			
			if (!SceneriorunDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("data")))
					this.setData(uriInfo.getQueryParameters().getFirst("data"));
			
			if (SceneriorunDao.ACONST.GENERATE_LOG) {
				this.logger.info("getPathParameters=" + uriInfo.getPathParameters().values());
				this.logger.info("getQueryParameters=" + uriInfo.getQueryParameters().values());
	
				this.logger.info("User Data=" + this.userdata.toString());
			}
			this.cookies = headers.getCookies();

			if (!SceneriorunDao.tu.isEmptyValue(this.getSearchdata()))
					if (!this.groupuser.equals(this.admingroup)){
						/// No need for Admin user to add groupuser condition
						this.setSearchdata(this.getSearchdata() + '\u0002' + "groupuser" + '\u0001' + "=" + '\u0001' + this.getGroupuser());

					}

		}
		else{
				throw new AuthenticationException("Authentication Failed for user=" + this.username+" Token ="+ this.getToken());
		}

	}

	
	public void setPostXml(String postdata) throws DaoException {

		if (SceneriorunDao.tu.isEmptyValue(postdata)) {
			throw new DaoException("ERROR: Post XML Is null or empty");
		}
		else{
			
			if (!postdata.contains("<?xml")){
				throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
			}
			
			else{
				
				// Split input XML string in to multiple entities.. 
				String []entity=postdata.split("<\\?xml");
				for (String xml : entity){
					if (xml.toLowerCase().contains("<sceneriorun"+">")){
						xml = xml.replace("<?", "");
						xml = "<?xml"+xml;
						
						this.setMainxml(xml);

						if (SceneriorunDao.ACONST.GENERATE_LOG) {
							this.logger.info("Setting Main XML=" + this.getMainxml());
						}
					}
				}
			}
		}
	}

	public Rows getSceneriorunSummaryRows(){

		TemplateTable ttbl = this.DogetPostSelect(summarycol, summarysqldatatype, this.SceneriorunFilter, false);

		ArrayList<String> arrselect = SceneriorunDao.tu.getChartSelectColumns("Sceneriorun");

		Rows rows = SceneriorunDao.tu.getXMLSummaryRows(ttbl, summarycolcaption);
		ArrayList<Userdata> userdata = rows.getUserdata();
		userdata.add(new Userdata("charts",arrselect));
		for (String colname: arrselect){

			ArrayList<String> json = SceneriorunDao.tu.getChartPropertyJSON("Sceneriorun", ttbl, colname);
			ArrayList<String> arr = new ArrayList<String>();
			arr.add(json.get(0));
			userdata.add(new Userdata(colname+".chart",arr));
			arr = new ArrayList<String>();
			arr.add(json.get(1));
			userdata.add(new Userdata(colname+".data",arr));
		}
		rows.setUserdata(userdata);
		
		return rows;
	}
	

	public Rows getSceneriorunRows() {
		
		TemplateTable ttbl = DogetPostSelect(maincol, mainsqldatatype, SceneriorunFilter, false);

		return SceneriorunDao.tu.getXMLRows(ttbl, "Sceneriorun", codeSceneriorunlist, propSceneriorunlist, relationSceneriorunlist, maincolcaption, maindatadomain, this.getGroupuser());
		
	}

    public Items getSceneriorunForm()
    {	
    	
		TemplateTable ttbl = DogetPostSelect(maincol, mainsqldatatype, SceneriorunFilter, true);

		return SceneriorunDao.tu.getXMLForm(ttbl, "Sceneriorun", codeSceneriorunlist, propSceneriorunlist, relationSceneriorunlist, maincolcaption, maindatadomain, mainformfields, this.getGroupuser(), this.getRelationFilters());
    	
    }

	public Rows getSceneriorunRowModified(){
		
		return SceneriorunDao.tu.getXMLRows(this.maindata, "Sceneriorun", codeSceneriorunlist, propSceneriorunlist, relationSceneriorunlist, maincolcaption, maindatadomain, this.getGroupuser());
		
	}
	
	public Rows getSceneriorunRowUpdated(){
		
		Rows rows;
		

		UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
		String sql = "update table_Sceneriorun set " + updatedata.getSet() + " where objid=? and groupuser=?";
		TemplateTable rst;
		rst = SceneriorunDao.tu.getResultSet(sql, updatedata.getValues());
		
		if (rst.getRowCount() > 0){
			rows = SceneriorunDao.tu.getDeletedRows(this.getParentobjid());			
		}
		else{
			rows = SceneriorunDao.tu.getDeletedRows("-1");
		}
		
		
		return rows;

		
		
	}
	

	public Rows getSceneriorunRowDeleted(){
		
		Rows rows;
		
		
		if (this.DogetPostDelete(childtabs))
			rows = SceneriorunDao.tu.getDeletedRows(this.getParentobjid());
		else
			rows = SceneriorunDao.tu.getDeletedRows("-1");
		
		
		return rows;

	}
	
	//Check whether the xml has root node(s) or not.
	public void postSceneriorunContainer() throws DaoException {

		if (SceneriorunDao.tu.isEmptyValue(this.getMainxml()) || !this.DogetPostInsert())
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());

	}
	
	
	public Rows getSceneriorunByFilter(){
		FilterData filterdata = new FilterData(getFilters());

		
		String sqlwhere = " groupuser='"+this.getGroupuser()+"'";
		
		if (!SceneriorunDao.tu.isEmptyValue(this.getFilters())){
			sqlwhere +=" and ("+filterdata.getWhere()+")";
		}
		
		
		String sql = "select * from table_Sceneriorun where " +sqlwhere ;				
		
		TemplateTable ttbl = SceneriorunDao.tu.getResultSet(sql, filterdata.getValues());
        

		Rows rows = SceneriorunDao.tu.getXMLFilterRows(ttbl, "Sceneriorun", codeSceneriorunlist, propSceneriorunlist, relationSceneriorunlist, maincol, maincolcaption, maindatadomain, this.getGroupuser());
			

		return rows;
	}


}
