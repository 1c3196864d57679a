package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.SceneriorunresultImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class SceneriorunresultDao extends SceneriorunresultImpl {
	
	Map<String, Cookie> cookies;
	Map<String, String> userdata;
	
	private String [] childtabs = {
			"",
			};
	
	private String [] maincol = {
			"objid",
			"",
			"name",
			"note",
			"status",
			"runtype",
			"executedby",
			"defectno",
			"rundate",
			"envname",
			"",
			"",
			};

	private String [] maincolcaption = {
			"",
			"TestRun",
			"Name",
			"Note",
			"Status",
			"Run Type",
			"Executed By",
			"Defect No",
			"Run Date",
			"Env Name",
			"Scenario Id",
			"Test Env",
			};	
	
	private String [] mainsqldatatype = {
			DataType.VARCHAR,
			DataType.INTEGER,
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.VARCHAR,
			DataType.RAW,
			DataType.DATE,
			DataType.VARCHAR,
			DataType.RAW,
			DataType.RAW,
			};	
	private String [] mainformfields = {
			"input",
			"input",
			"input",
			"input",
			"input",
			"input",
			"input",
			"input",
			"calendar",
			"input",
			"input",
			"input",
			};	
	
	private String [] maindatadomain = {
			"Int_t",
			"Int_t",
			"Name_t",
			"String4000_t",
			"Status_t",
			"Type_t",
			"Name_t",
			"",
			"Date_t",
			"Name_t",
			"",
			"",
			};
	
	private String [] summarycol = {
			"name",
			};

	private String [] summarycolcaption = {
			"Name",
			};	
	
	private String [] summarysqldatatype = {
			DataType.VARCHAR,
			};	
	
	private String []propSceneriorunresultlist = {
			"status",
			};
	
	private String []codeSceneriorunresultlist = {
	};
	
	private String []relationSceneriorunresultlist = {
			"",
	};

	public SceneriorunresultDao(UriInfo uriInfo, HttpHeaders headers) throws AuthenticationException{

		this.setObject("Sceneriorunresult");

		SceneriorunresultDao.ACONST.GENERATE_LOG = !SceneriorunresultDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
		
		if (!SceneriorunresultDao.tu.isEmptyValue(uriInfo.getPathParameters().getFirst("id")))
				this.setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("", ""));
		else
		{
			this.setSearchdata("");
		}

		if (!SceneriorunresultDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("token"))) 
		{
			this.setToken(uriInfo.getQueryParameters().getFirst("token"));
			this.userdata = ServiceManager.verifyUserToken(this.getToken());
		}
		

		if (this.userdata != null &&
				!this.userdata.isEmpty()) {
			
			this.groupuser = this.userdata.get("groupuser");
			this.username = this.userdata.get("username");
			this.admingroup = this.userdata.get("admingroup");

			if (!SceneriorunresultDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize")))
				this.setPagesize(Integer.parseInt(uriInfo.getQueryParameters().getFirst("pagesize")));

			if (!SceneriorunresultDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("page")))
				this.setPage(Integer.parseInt(uriInfo.getQueryParameters().getFirst("page")));
	
			if (!SceneriorunresultDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For")))
				this.setClientip(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"));
	
			if (!SceneriorunresultDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters"))){
				this.setFilters(uriInfo.getQueryParameters().getFirst("filters"));
				if (uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001')))
					this.setSearchdata(uriInfo.getQueryParameters().getFirst("filters"));
			}
			if (!SceneriorunresultDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter")))
					this.setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
			if (!SceneriorunresultDao.tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("data")))
					this.setData(uriInfo.getQueryParameters().getFirst("data"));
			
			if (SceneriorunresultDao.ACONST.GENERATE_LOG) {
				this.logger.info("getPathParameters=" + uriInfo.getPathParameters().values());
				this.logger.info("getQueryParameters=" + uriInfo.getQueryParameters().values());
	
				this.logger.info("User Data=" + this.userdata.toString());
			}
			this.cookies = headers.getCookies();

			if (!SceneriorunresultDao.tu.isEmptyValue(this.getSearchdata()))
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

		if (SceneriorunresultDao.tu.isEmptyValue(postdata)) {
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
					if (xml.toLowerCase().contains("<sceneriorunresult"+">")){
						xml = xml.replace("<?", "");
						xml = "<?xml"+xml;
						
						this.setMainxml(xml);

						if (SceneriorunresultDao.ACONST.GENERATE_LOG) {
							this.logger.info("Setting Main XML=" + this.getMainxml());
						}
					}
				}
			}
		}
	}

	public Rows getSceneriorunresultSummaryRows(){

		TemplateTable ttbl = this.DogetPostSelect(summarycol, summarysqldatatype, this.SceneriorunresultFilter, false);

		ArrayList<String> arrselect = SceneriorunresultDao.tu.getChartSelectColumns("Sceneriorunresult");

		Rows rows = SceneriorunresultDao.tu.getXMLSummaryRows(ttbl, summarycolcaption);
		ArrayList<Userdata> userdata = rows.getUserdata();
		userdata.add(new Userdata("charts",arrselect));
		for (String colname: arrselect){

			ArrayList<String> json = SceneriorunresultDao.tu.getChartPropertyJSON("Sceneriorunresult", ttbl, colname);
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
	

	public Rows getSceneriorunresultRows() {
		
		TemplateTable ttbl = DogetPostSelect(maincol, mainsqldatatype, SceneriorunresultFilter, false);

		return SceneriorunresultDao.tu.getXMLRows(ttbl, "Sceneriorunresult", codeSceneriorunresultlist, propSceneriorunresultlist, relationSceneriorunresultlist, maincolcaption, maindatadomain, this.getGroupuser());
		
	}

    public Items getSceneriorunresultForm()
    {	
    	
		TemplateTable ttbl = DogetPostSelect(maincol, mainsqldatatype, SceneriorunresultFilter, true);

		return SceneriorunresultDao.tu.getXMLForm(ttbl, "Sceneriorunresult", codeSceneriorunresultlist, propSceneriorunresultlist, relationSceneriorunresultlist, maincolcaption, maindatadomain, mainformfields, this.getGroupuser(), this.getRelationFilters());
    	
    }

	public Rows getSceneriorunresultRowModified(){
		
		return SceneriorunresultDao.tu.getXMLRows(this.maindata, "Sceneriorunresult", codeSceneriorunresultlist, propSceneriorunresultlist, relationSceneriorunresultlist, maincolcaption, maindatadomain, this.getGroupuser());
		
	}
	
	public Rows getSceneriorunresultRowUpdated(){
		
		Rows rows;
		

		UpdateData updatedata = new UpdateData(this.getData(), this.getParentobjid(), this.getGroupuser());
		String sql = "update table_Sceneriorunresult set " + updatedata.getSet() + " where objid=? and groupuser=?";
		TemplateTable rst;
		rst = SceneriorunresultDao.tu.getResultSet(sql, updatedata.getValues());
		
		if (rst.getRowCount() > 0){
			rows = SceneriorunresultDao.tu.getDeletedRows(this.getParentobjid());			
		}
		else{
			rows = SceneriorunresultDao.tu.getDeletedRows("-1");
		}
		
		
		return rows;

		
		
	}
	

	public Rows getSceneriorunresultRowDeleted(){
		
		Rows rows;
		
		
		if (this.DogetPostDelete(childtabs))
			rows = SceneriorunresultDao.tu.getDeletedRows(this.getParentobjid());
		else
			rows = SceneriorunresultDao.tu.getDeletedRows("-1");
		
		
		return rows;

	}
	
	//Check whether the xml has root node(s) or not.
	public void postSceneriorunresultContainer() throws DaoException {

		if (SceneriorunresultDao.tu.isEmptyValue(this.getMainxml()) || !this.DogetPostInsert())
			throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());

	}
	
	
	public Rows getSceneriorunresultByFilter(){
		FilterData filterdata = new FilterData(getFilters());

		
		String sqlwhere = " groupuser='"+this.getGroupuser()+"'";
		
		if (!SceneriorunresultDao.tu.isEmptyValue(this.getFilters())){
			sqlwhere +=" and ("+filterdata.getWhere()+")";
		}
		
		
		String sql = "select * from table_Sceneriorunresult where " +sqlwhere ;				
		
		TemplateTable ttbl = SceneriorunresultDao.tu.getResultSet(sql, filterdata.getValues());
        

		Rows rows = SceneriorunresultDao.tu.getXMLFilterRows(ttbl, "Sceneriorunresult", codeSceneriorunresultlist, propSceneriorunresultlist, relationSceneriorunresultlist, maincol, maincolcaption, maindatadomain, this.getGroupuser());
			

		return rows;
	}


}
