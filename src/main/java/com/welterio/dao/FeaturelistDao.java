/*
 * Serves reads and writes for feature list records scoped to the groupuser of a
 * token-authenticated caller. The constructor must run first: it verifies the token, then stores
 * the path id, paging, filters, relation filters and data in inherited state. Unlike the feature
 * group handler, it has no child table, so setPostXml keeps only the featurelist entity and delete
 * passes a single empty child name. Summary, grid, form, update, delete and filter methods each
 * run one query through inherited helpers and convert the resulting TemplateTable into grid or
 * form objects.
 */
package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.FeaturelistImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class FeaturelistDao extends FeaturelistImpl
{

/*-------------------------CODE FOR CHILD SINGLE TAB-----------------------*/
	Map<String,Cookie> cookies;
	Map<String, String> userdata;
	/**
	 * Contains one empty name, so DogetPostDelete receives no real child table.
	 */
	private String[] childtabs =
	{""};

	public FeaturelistDao(UriInfo uriinfo, HttpHeaders httpheaders)
		throws AuthenticationException
	{
		//mandatory Code requires for dao
		setObject("Featurelist");	 
		String vgenerate_log =
			uriinfo.getQueryParameters().getFirst("generate_log");
		// Any non-empty generate_log value enables this class's logging of parameters and posted
		// XML.
		ACONST.GENERATE_LOG=!tu.isEmptyValue(vgenerate_log);
 		String vparentobjid =uriinfo.getPathParameters().getFirst("id");
 		if(!tu.isEmptyValue(vparentobjid))
		setParentobjid(vparentobjid.replace("", ""));
		else
		setSearchdata("");
		String Token =uriinfo.getQueryParameters().getFirst("token");
		// An absent token leaves userdata null, which leads to the AuthenticationException at the
		// end.
		if(!tu.isEmptyValue(Token))
		{
		setToken(Token);
		userdata= ServiceManager.verifyUserToken(this.getToken());
		}
		if(userdata!=null && !userdata.isEmpty())
		{
		this.groupuser=userdata.get("groupuser");
		this.username=userdata.get("username");
		this.admingroup=userdata.get("admingroup");
		// A non-numeric pagesize or page makes Integer.parseInt throw NumberFormatException from
		// the constructor.
		String pagesize =uriinfo.getQueryParameters().getFirst("pagesize");
		if(!tu.isEmptyValue(pagesize))
		setPagesize(Integer.parseInt(pagesize));
		String page =uriinfo.getQueryParameters().getFirst("page");
		if(!tu.isEmptyValue(page))
		setPage(Integer.parseInt(page));

			//Code for getting Client or requesting IP address
			String clientip =uriinfo.getQueryParameters().getFirst("X-Forwarded-For");
			if(!tu.isEmptyValue(clientip))
			setClientip(clientip);
			String filters =
			uriinfo.getQueryParameters().getFirst("filters");
			if(!tu.isEmptyValue(filters))
			{
			setFilters(filters);
			// Filters become search data only when they contain character 1.
			if(uriinfo.getQueryParameters().getFirst("filters").contains(Character.toString((char) 1)))
			{
			setSearchdata(uriinfo.getQueryParameters().getFirst("filters"));
			}
			}
			String relationfilters =
			uriinfo.getQueryParameters().getFirst("relationfilter");
			if(!tu.isEmptyValue(relationfilters))
			{
			setRelationFilters(relationfilters);
			}
			String data =
			uriinfo.getQueryParameters().getFirst("data");
			if(!tu.isEmptyValue(data))
			setData(data);
			if(ACONST.GENERATE_LOG)
			{
			logger.info("getPathParameters="+uriinfo.getPathParameters().values());
			logger.info("getQueryParameters="+uriinfo.getQueryParameters().values());
			logger.info("User Data="+userdata.toString());
			}

			cookies = httpheaders.getCookies();
			//Set search filter for private data
			if(!tu.isEmptyValue(getSearchdata()))
			{
			// For non-admin users a groupuser clause is appended after character 2, with field,
			// "=" and value split by character 1.
			if(!this.groupuser.equals(admingroup))
			{
			String sdata = this.getSearchdata();
			sdata =sdata+(char)2+"groupuser"+(char)1+"="+(char)1+this.getGroupuser();
			this.setSearchdata(sdata);
			}
		}
		
		}
		else
		{
		throw new AuthenticationException("Authentication Failed for user="+this.username+" Token ="+this.getToken());
		}
	}

	/* ------------------START USER CODE--------------- */
	/*
	*Property Grid
	*/
	private String[] mainsqldatatype=
	{DataType.VARCHAR,DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};
	/**
	 * Six index-aligned columns; the last two have empty names but captions "Feature Group" and
	 * "Feature", and each main array must keep this length.
	 */
	private String[] maincol =
	{"objid","name","myfeature","isactive","",""};
	private String[] maincolcaption =
	{"","Name","Feature Name","Is Active","Feature Group","Feature"};
    private String[] mainformfields ={"input","input","input","input","input","input"};
 	private String[] maindatadomain =
	{"Int_t","Name_t","Name_t","Boolean_t","Name_t","Name_t"};

 
//Summary
	private String[] summarycol =
	{"name"};
	private String[] summarycolcaption =
	{"Name"};
	
    private String[] summarysqldatatype =
	{DataType.VARCHAR};
	
  //Property
	private String[] propFeaturelistlist={"isactive"};
	private String[] codeFeaturelistlist=new String[0];
	private String[] relationFeaturelistlist=new String[0];

public void setPostXml(String mainxml) throws DaoException
{
		if(tu.isEmptyValue(mainxml))
		throw new DaoException("ERROR: Post XML Is null or empty");

		//Set the main xml here first
		else if(!mainxml.contains("<?xml"))
		throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		else
		{
		// Pieces lose their "<?xml" marker in the split and get it back when stored; a later
		// matching piece overwrites an earlier one.
		String[] splits = mainxml.split("<\\?xml");
		String xmldoc ="";
			 for (String s:splits)
				{
					xmldoc =s; 
					if(xmldoc.toLowerCase().contains("<featurelist>"))
					{
					// Removes any further "<?" left in the piece before the header is restored.
					xmldoc=xmldoc.replace("<?","");
					this.setMainxml("<?xml"+xmldoc);
					if(ACONST.GENERATE_LOG)
					logger.info("Setting Main XML="+this.getMainxml());
					}
			  }
		}
	}
 
	
	public Rows getFeaturelistSummaryRows()
	{
		TemplateTable featuredata = this.DogetPostSelect( summarycol,summarysqldatatype,FeaturelistFilter,false);
		ArrayList<String> chartcolumnlist = tu.getChartSelectColumns("Featurelist");
		Rows featurepage=tu.getXMLSummaryRows(featuredata,summarycolcaption);
		ArrayList <Userdata> userdatalist =featurepage.getUserdata();
		userdatalist.add(new Userdata("charts",chartcolumnlist));
		for(String selectcol:chartcolumnlist)
		{
				// Needs at least two entries: index 0 becomes "<col>.chart" and index 1
				// "<col>.data".
				ArrayList<String> chartpropertylist =tu.getChartPropertyJSON("Featurelist",featuredata,selectcol);
				ArrayList<String> chartprop=new ArrayList<String>();
				chartprop.add(chartpropertylist.get(0));
				userdatalist.add(new Userdata(selectcol+".chart",chartprop));
				ArrayList<String> chartdata=new ArrayList<String>();
				chartdata.add(chartpropertylist.get(1));
				userdatalist.add(new Userdata(selectcol+".data",chartdata));
		}
		featurepage.setUserdata(userdatalist);
		return featurepage;
	}
	
/**---------------------getFeaturelistRow STARTED--------------------**/
	public Rows getFeaturelistRows()
	{
		// Form and rows share this select and differ only in the last flag.
		TemplateTable maindata = this.DogetPostSelect( maincol,mainsqldatatype,FeaturelistFilter ,false);
		return tu.getXMLRows(maindata,"Featurelist",codeFeaturelistlist,propFeaturelistlist,relationFeaturelistlist,maincolcaption,maindatadomain,this.getGroupuser());
	    }
/**---------------------getFeaturelistForm Started--------------------**/
	public Items getFeaturelistForm()
	{
		TemplateTable maindata = this.DogetPostSelect( maincol,mainsqldatatype,FeaturelistFilter,true);
		return tu.getXMLForm(maindata,"Featurelist",codeFeaturelistlist,propFeaturelistlist,relationFeaturelistlist,maincolcaption,maindatadomain,mainformfields,this.getGroupuser(),this.getRelationFilters());
	}
	
	public Rows getFeaturelistRowModified()
	{
	// Builds rows from the inherited maindata field, with no new query.
	return tu.getXMLRows(this.maindata,"Featurelist",codeFeaturelistlist,propFeaturelistlist,relationFeaturelistlist,maincolcaption,maindatadomain,this.getGroupuser());
	}
 
	public Rows getFeaturelistRowUpdated()
	{
	Rows rows;
	UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
	// UpdateData values must fill the set placeholders and then objid and groupuser in order.
	String sql ="update table_Featurelist set "+updatedata.getSet()+" where objid=? and groupuser=?";
	TemplateTable t =tu.getResultSet(sql, updatedata.getValues());
		// Returns rows for the path id when an update matched, or "-1" when none did.
		if(t.getRowCount()>0)
		rows = tu.getDeletedRows(getParentobjid());
		else
		rows = tu.getDeletedRows("-1");
		return rows;
	}
	
	public Rows getFeaturelistRowDeleted()
	{
	Rows rows;
	if(DogetPostDelete(childtabs))
	rows = tu.getDeletedRows(getParentobjid());
	else
	rows = tu.getDeletedRows("-1");
	return rows;
	}

/*------------ANY INSERT/UPDATE REQUEST-----------*/
	public void postFeaturelistContainer()
		throws DaoException
	{
		// setPostXml must have stored a featurelist entity before this is called.
		if(tu.isEmptyValue(getMainxml()))
		throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
		else
		if (!this.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
	}

	public Rows getFeaturelistByFilter()
	{
 	FilterData filterdata = new FilterData(getFilters());
 	// Scopes results to the caller's groupuser; filter clauses are added in parentheses only when
 	// filters are present.
 	String sql = " groupuser='"+this.getGroupuser()+"'";
	if(!tu.isEmptyValue(this.getFilters())) 
	sql = sql +" and ("+filterdata.getWhere()+")";
	sql = "select * from table_Featurelist where "+sql;
	TemplateTable result = tu.getResultSet(sql, filterdata.getValues());	
	return tu.getXMLFilterRows(result,"Featurelist", codeFeaturelistlist,propFeaturelistlist,relationFeaturelistlist,maincol,maincolcaption,maindatadomain,this.getGroupuser());
	}
 
}
