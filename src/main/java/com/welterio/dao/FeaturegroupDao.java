/*
 * Serves REST-style reads and writes for feature groups and their featuremap child rows, on behalf
 * of one token-authenticated user. The constructor must run first: it verifies the token and
 * copies the path id, paging, filters and posted data into inherited state that every later method
 * reads. Read methods select through inherited helpers using parallel column, type, caption and
 * domain arrays, then turn the resulting TemplateTable into grid, form or summary objects. Writes
 * go through setPostXml followed by postFeaturegroupContainer, or through the update and delete
 * methods keyed by the path id and the caller's groupuser.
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

import com.welterio.bean.FeaturegroupImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class FeaturegroupDao extends FeaturegroupImpl
{

/*-------------------------CODE FOR CHILD SINGLE TAB-----------------------*/
	Map<String,Cookie> cookies;
	Map<String, String> userdata;
	/**
	 * Passed to DogetPostDelete as one element holding a comma-joined pair of table names.
	 */
	private String[] childtabs =
	{"featuregroup,featuremap"  	};


	/*-------- Code for FeaturemapDao(Single) is given below------------*/
	private String[] featuremapcol=
	{"objid","", "name", "isactive"};
	/**
	 * The featuremap arrays are index-aligned: position i in each describes the same column, so
	 * all four must keep the same length (four here).
	 */
	private String[] featuremapcolcaption=
	{"", "Feature", "Name", "Is Active"};
	private String[] featuremapsqldatatype =
	{DataType.VARCHAR,DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR};
	private String[] featuremapdatadomain =
	{"Int_t", "Int_t", "Name_t", "Boolean_t"};
	private String[] featuremapdisable =
	{"", "", "", ""};

	/**
	 * One comma-joined string, so the "filters" userdata built from it gets a single element with
	 * one filter type per featuremap column.
	 */
	private String[] featuremapcolsearch ={"#text_filter,#select_filter,#text_filter,#select_filter"};


	public FeaturegroupDao(UriInfo uriinfo, HttpHeaders httpheaders)
		throws AuthenticationException
	{
		//mandatory Code requires for dao
		setObject("Featuregroup");	 
		// Any non-empty generate_log value turns on the logger.info calls in this class; an absent
		// or empty one turns them off.
		String vgenerate_log =
			uriinfo.getQueryParameters().getFirst("generate_log");
		ACONST.GENERATE_LOG=!tu.isEmptyValue(vgenerate_log);
 		// With no id in the path, search data starts empty and only a filters value can fill it.
 		String vparentobjid =uriinfo.getPathParameters().getFirst("id");
 		if(!tu.isEmptyValue(vparentobjid))
		setParentobjid(vparentobjid.replace("", ""));
		else setSearchdata("");
		String Token =uriinfo.getQueryParameters().getFirst("token");
		// Without a token, userdata stays null and the constructor ends by throwing
		// AuthenticationException.
		if(!tu.isEmptyValue(Token))
		{
		setToken(Token);
		userdata= ServiceManager.verifyUserToken(this.getToken());
		}
		if(userdata!=null && !userdata.isEmpty())
		{
		// These three values scope every later query; groupuser is bound or concatenated into the
		// update, delete and filter SQL.
		this.groupuser=userdata.get("groupuser");
		this.username=userdata.get("username");
		this.admingroup=userdata.get("admingroup");
		// Integer.parseInt throws NumberFormatException on a non-numeric pagesize or page, which
		// propagates out of the constructor.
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
			// Filters count as search data only when they contain character 1, the separator used
			// in the clause built below.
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
			// Non-admin users get an extra clause appended, joined by character 2 with its parts
			// split by character 1; for groupuser "g1" the added text is (char)2 groupuser (char)1
			// = (char)1 g1.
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
	{DataType.VARCHAR,DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR,DataType.VARCHAR};
	/**
	 * The nine main arrays are index-aligned per column and must stay the same length.
	 */
	private String[] maincol =
	{"objid","", "name", "productname","jenkinsurl","description","jenkinjob","jenkintoken","reporturl"};
	private String[] maincolcaption =
	{"" , "Product" ,"Name"  ,"Product Name"  ,"Jenkins URL"  ,"Description"  ,"Job Name (CI)"  ,"Job Token (CI)"  ,"Job Report URL"  };
    private String[] mainformfields ={"input","input","input","input","input","input","input","input","input"};
 	private String[] maindatadomain =
	{"Int_t","Int_t","Name_t","Name_t","Name_t","String300_t","String100_t","String100_t","String300_t"};

 
//Summary
	private String[] summarycol =
	{"name","productname"};
	private String[] summarycolcaption =
	{"Name","Product Name"};
	
    private String[] summarysqldatatype =
	{DataType.VARCHAR,DataType.VARCHAR};
	
  //Property
	private String[] propFeaturegrouplist={};
	private String[] codeFeaturegrouplist=new String[0];
	private String[] relationFeaturegrouplist={""};

public void setPostXml(String mainxml) throws DaoException
{
		if(tu.isEmptyValue(mainxml))
		throw new DaoException("ERROR: Post XML Is null or empty");

		//Set the main xml here first
		else if(!mainxml.contains("<?xml"))
		throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
		else
		{
		// Splitting removes each "<?xml" marker, so each piece is prefixed with it again below;
		// text before the first marker is an empty or header-less piece and matches neither tag.
		String[] splits = mainxml.split("<\\?xml");
		String xmldoc ="";
			 for (String s:splits)
				{
					xmldoc =s; 
					// Tags are matched case-insensitively; a piece containing both tags is taken
					// as the main entity, and if several pieces match, the last one overwrites the
					// earlier.
					if(xmldoc.toLowerCase().contains("<featuregroup>"))
					{
					// Strips every remaining "<?" in the piece before the header is restored; the
					// child branch keeps them.
					xmldoc=xmldoc.replace("<?","");
					this.setMainxml("<?xml"+xmldoc);
					if(ACONST.GENERATE_LOG)
					logger.info("Setting Main XML="+this.getMainxml());
					}
					else
					if(xmldoc.toLowerCase().contains("<featuremap>"))
					{
					this.setFeaturemapxml("<?xml"+xmldoc);
					if(ACONST.GENERATE_LOG)
					logger.info("Setting Child XML="+this.getFeaturemapxml());
					}
			  }
		}
	}
 
	public Rows getFeaturemapRows()
	{
		// Child rows are selected by the parent objid from the path.
		TemplateTable featuremap = DogetPostSelectChild("featuremap","",this.getParentobjid(),featuremapcol,featuremapsqldatatype,this.FeaturemapFilter);
    	String[] proplist={"isactive"};
    	String[] featuremaplist =new String[0];
    	String[] featuremaprelationlist ={""};
		Rows featuremappage=tu.getXMLRows(featuremap,"featuremap",featuremaplist,proplist,featuremaprelationlist,featuremapcolcaption,featuremapdatadomain,this.getGroupuser());
		ArrayList <Userdata> userdatalist =featuremappage.getUserdata();
		// The column filter types travel to the client as userdata beside the rows.
		userdatalist.add(new Userdata("filters",Arrays.asList(this.featuremapcolsearch)));
		featuremappage.setUserdata(userdatalist);
		return featuremappage;
	}
	
	public Rows getFeaturegroupSummaryRows()
	{
		TemplateTable featuredata = this.DogetPostSelect( summarycol,summarysqldatatype,FeaturegroupFilter,false);
		// For each chart column the property list must have at least two entries: index 0 goes
		// under "<col>.chart" and index 1 under "<col>.data", e.g. "name.chart" and "name.data".
		ArrayList<String> chartcolumnlist = tu.getChartSelectColumns("Featuregroup");
		Rows featurepage=tu.getXMLSummaryRows(featuredata,summarycolcaption);
		ArrayList <Userdata> userdatalist =featurepage.getUserdata();
		userdatalist.add(new Userdata("charts",chartcolumnlist));
		for(String selectcol:chartcolumnlist)
		{
				ArrayList<String> chartpropertylist =tu.getChartPropertyJSON("Featuregroup",featuredata,selectcol);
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
	
/**---------------------getFeaturegroupRow STARTED--------------------**/
	public Rows getFeaturegroupRows()
	{
		// Rows and form run the same select and differ only in the final flag passed to
		// DogetPostSelect.
		TemplateTable maindata = this.DogetPostSelect( maincol,mainsqldatatype,FeaturegroupFilter ,false);
		return tu.getXMLRows(maindata,"Featuregroup",codeFeaturegrouplist,propFeaturegrouplist,relationFeaturegrouplist,maincolcaption,maindatadomain,this.getGroupuser());
	    }
/**---------------------getFeaturegroupForm Started--------------------**/
	public Items getFeaturegroupForm()
	{
		TemplateTable maindata = this.DogetPostSelect( maincol,mainsqldatatype,FeaturegroupFilter,true);
		return tu.getXMLForm(maindata,"Featuregroup",codeFeaturegrouplist,propFeaturegrouplist,relationFeaturegrouplist,maincolcaption,maindatadomain,mainformfields,this.getGroupuser(),this.getRelationFilters());
	}
	
	public Rows getFeaturegroupRowModified()
	{
	// Reads the inherited maindata field instead of querying, so it returns whatever that field
	// holds when called.
	return tu.getXMLRows(this.maindata,"Featuregroup",codeFeaturegrouplist,propFeaturegrouplist,relationFeaturegrouplist,maincolcaption,maindatadomain,this.getGroupuser());
	}
 
	public Rows getFeaturegroupRowUpdated()
	{
	Rows rows;
	UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
	// The values from UpdateData must match the placeholders in getSet, followed by objid and
	// groupuser in that order.
	String sql ="update table_Featuregroup set "+updatedata.getSet()+" where objid=? and groupuser=?";
	TemplateTable t =tu.getResultSet(sql, updatedata.getValues());
		// A positive row count echoes the path id; otherwise "-1" is returned to signal that no
		// row matched.
		if(t.getRowCount()>0)
		rows = tu.getDeletedRows(getParentobjid());
		else
		rows = tu.getDeletedRows("-1");
		return rows;
	}
	
	public Rows getFeaturegroupRowDeleted()
	{
	Rows rows;
	if(DogetPostDelete(childtabs))
	rows = tu.getDeletedRows(getParentobjid());
	else
	rows = tu.getDeletedRows("-1");
	return rows;
	}

/*------------ANY INSERT/UPDATE REQUEST-----------*/
	public void postFeaturegroupContainer()
		throws DaoException
	{
		// Requires setPostXml to have stored a featuregroup entity first; both failure paths throw
		// the same message.
		if(tu.isEmptyValue(getMainxml()))
		throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
		else
		if (!this.DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!",getClass().getName());
	}

	public Rows getFeaturegroupByFilter()
	{
 	FilterData filterdata = new FilterData(getFilters());
 	// Rows are limited to the caller's groupuser; for "g1" with filters the query becomes select *
 	// from table_Featuregroup where  groupuser='g1' and (<filter where>).
 	String sql = " groupuser='"+this.getGroupuser()+"'";
	if(!tu.isEmptyValue(this.getFilters())) 
	sql = sql +" and ("+filterdata.getWhere()+")";
	sql = "select * from table_Featuregroup where "+sql;
	// Only the filter placeholders are bound; the groupuser value is already inlined in the SQL
	// text.
	TemplateTable result = tu.getResultSet(sql, filterdata.getValues());	
	return tu.getXMLFilterRows(result,"Featuregroup", codeFeaturegrouplist,propFeaturegrouplist,relationFeaturegrouplist,maincol,maincolcaption,maindatadomain,this.getGroupuser());
	}
  
}
