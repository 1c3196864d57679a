package com.welterio.dao;

import cms.service.app.ServiceManager;
import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.Userdata;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.jdbc.DataType;
import cms.service.template.TemplateTable;

import com.welterio.bean.JenkinsjobImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

public class JenkinsjobDao extends JenkinsjobImpl {
    Map<String, Cookie> cookies;
    Map<String, String> userdata;

    //Child table & Main table name should be present in the delete tab list;
    private String[] deletetabs = {"jenkinsjob,"};
    private String[] childtabs = {""};
    private String[] childtabnames = {""};
    private String[] maincol = {"objid", "", "name", "joburi", "jobtoken", "runtype"};
    private String[] maincolcaption = {"", "Feature", "Job Name", "Job URI", "Job Token", "Run Type"};
    private String[] mainsqldatatype = {DataType.VARCHAR, DataType.INTEGER, DataType.VARCHAR, DataType.VARCHAR,
            DataType.VARCHAR, DataType.VARCHAR};
    private String[] mainformfields = {"input", "input", "input", "input", "input", "combo"};
    private String[] maindatadomain = {"Int_t", "Int_t", "String200_t", "String300_t", "String100_t", "Type_t"};
    private String[] maincolsearch = {"#text_filter,#select_filter,#text_filter,,,#select_filter"};
    //Summary rows
    private String[] summarycol = {"name"};
    private String[] summarycolcaption = {"Name"};
    private String[] summarysqldatatype = {DataType.VARCHAR};
    private String[] summarydatadomain = {"Name_t"};
    private String[] reportcol = {"objid", "runtype", "name"};
    private String[] reportcolcaption = {"", "Run Type", "Job Name"};
    private String[] reportsqldatatype = {DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR};
    private String[] reportdatadomain = {"", "Type_t", "String200_t"};

    private String[] searchcol = {"objid", "runtype", "name"};
    private String[] searchcolcaption = {"", "Run Type", "Job Name"};
    private String[] searchcoltype = {"integer", "select", "text"};
    private String[] searchdatadomain = {"", "Type_t", "String200_t"};
    private String[] propJenkinsjoblist = {"runtype"};

    private String[] codeJenkinsjoblist = {};//Code field
    //One to many relation filters
    private String[] relationJenkinsjoblist = {""};
    public JenkinsjobDao(UriInfo uriInfo, HttpHeaders headers) throws AuthenticationException {
        super();
        setObject("Jenkinsjob");
        ACONST.GENERATE_LOG = !tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
        if (!tu.isEmptyValue(uriInfo.getPathParameters().getFirst("id"))) {
            setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("", ""));
        } else {
            setSearchdata("");
        }
        ;
        if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("token"))) {
            setToken(uriInfo.getQueryParameters().getFirst("token"));
            userdata = ServiceManager.verifyUserToken(getToken());
        }
        ;
        if (userdata != null && !userdata.isEmpty()) {
            groupuser = userdata.get("groupuser");
            username = userdata.get("username");
            admingroup = userdata.get("admingroup");
            if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize"))) {
                setPagesize(Integer.parseInt(uriInfo.getQueryParameters().getFirst("pagesize")));
            }
            ;
            if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("page"))) {
                setPage(Integer.parseInt(uriInfo.getQueryParameters().getFirst("page")));
            }
            ;
            if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"))) {
                setClientip(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"));
            }
            ;
            if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters"))) {
                setFilters(uriInfo.getQueryParameters().getFirst("filters"));
                if (uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001'))) {
                    setSearchdata(uriInfo.getQueryParameters().getFirst("filters"));
                }
            }
            ;
            //Get parent-child or upper level relational filter
            if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter"))) {
                setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
            }
            ;
            if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("data"))) {
                setData(uriInfo.getQueryParameters().getFirst("data"));
            }
            if (ACONST.GENERATE_LOG) {
                logger.info("getPathParameters=" + uriInfo.getPathParameters().values());
                logger.info("getQueryParameters=" + uriInfo.getQueryParameters().values());
                logger.info("User Data=" + userdata.toString());
            }
            /* READ COOKIES*/
            this.cookies = headers.getCookies();
            if (!tu.isEmptyValue(getSearchdata())) {
                if (!groupuser.equals(admingroup)) {
                    //Restrict the search to the user's group
                    setSearchdata(getSearchdata() + '\u0002' + "groupuser" + '\u0001' + "=" + '\u0001' + getGroupuser());
                }
                ;
            }
        } else {
            throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken());
        }

    }

    public void setPostXml(String postdata) throws DaoException {
        if (!tu.isEmptyValue(postdata)) {
            if (postdata.contains("<?xml")) {
                String[] dataset = postdata.split("<\\?xml");
                for (String pdata : dataset) {
                    String dataxml = "";
                    if (pdata.toLowerCase().contains("<jenkinsjob>")) {
                        dataxml = pdata;
                        dataxml = dataxml.replace("<?", "");
                        pdata = "<?xml" + dataxml;
                        setMainxml(pdata);
                        if (ACONST.GENERATE_LOG) {
                            logger.info("Setting Main XML=" + getMainxml());
                        }
                    }
                }
            } else {
                throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
            }
        } else {
            throw new DaoException("ERROR: Post XML Is null or empty");
        }
    }
    public Rows getJenkinsjobSummaryRows(){
        TemplateTable ds = DogetPostSelect(summarycol, summarysqldatatype, JenkinsjobFilter,false);
        ArrayList<String> charts = tu.getChartSelectColumns("Jenkinsjob");
        //get rows
        Rows r = tu.getXMLSummaryRows(ds, summarycolcaption);
        //get user data
        ArrayList<Userdata> udata=r.getUserdata();
        //get each chart data
        udata.add(new Userdata("charts",charts));
        for (String s : charts) {
            ArrayList<String> chartjson = tu.getChartPropertyJSON("Jenkinsjob", ds, s);
            ArrayList<String> chart = new ArrayList<>();
            chart.add(chartjson.get(0));
            udata.add(new Userdata(s+".chart",chart));
            ArrayList<String> chartdata = new ArrayList<>();
            chartdata.add(chartjson.get(1));
            udata.add(new Userdata(s+".data",chartdata));
        }
        r.setUserdata(udata);
        return r;
    }

    public Rows getJenkinsjobRows(){
        TemplateTable ds = DogetPostSelect(maincol, mainsqldatatype,JenkinsjobFilter,false);
        return tu.getXMLRows(ds, "Jenkinsjob",codeJenkinsjoblist, propJenkinsjoblist, relationJenkinsjoblist, maincolcaption, maindatadomain, getGroupuser());
    }

    public Items getJenkinsjobForm(){
        TemplateTable ds = DogetPostSelect(maincol, mainsqldatatype,JenkinsjobFilter,true);
        return tu.getXMLForm(ds, "Jenkinsjob", codeJenkinsjoblist, propJenkinsjoblist, relationJenkinsjoblist, maincolcaption, maindatadomain, mainformfields, getGroupuser(),getRelationFilters());
    }


    public Rows getJenkinsjobRowModified() {
        Rows nr = tu.getXMLRows(maindata, "Jenkinsjob", codeJenkinsjoblist, propJenkinsjoblist, relationJenkinsjoblist, maincolcaption, maindatadomain, getGroupuser());
        return nr;
    }

    public Rows getJenkinsjobRowUpdated() {
        UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
        String sql = "update table_Jenkinsjob set " + updatedata.getSet() + " where objid=? and groupuser=?";
        TemplateTable rs = tu.getResultSet(sql, updatedata.getValues());
        Rows nres = (rs.getRowCount() > 0) ? tu.getDeletedRows(getParentobjid()) : tu.getDeletedRows("-1");
        return nres;
    }

    public Rows getJenkinsjobRowDeleted() {
        Rows nres = DogetPostDelete(childtabs) ? tu.getDeletedRows(getParentobjid()) : tu.getDeletedRows("-1");
        return nres;
    }

    public void postJenkinsjobContainer() throws DaoException {

        if (!tu.isEmptyValue(getMainxml())) {
            if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());

        } else {
            throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
        }
    }

    public Rows getJenkinsjobByFilter() {
        FilterData filterdata = new FilterData(getFilters());
        String searchby = " groupuser='" + getGroupuser() + "'";
        if (!tu.isEmptyValue(getFilters()) && !tu.isEmptyValue(admingroup) && !admingroup.equalsIgnoreCase(getGroupuser())) {
            searchby = searchby + " and (" + filterdata.getWhere()+")";
        } else {
            if (!tu.isEmptyValue(admingroup) && admingroup.equalsIgnoreCase(getGroupuser())) {
                searchby = filterdata.getWhere();
            }
        }
        String sql = "select * from table_Jenkinsjob where " + searchby;
        TemplateTable rs = tu.getResultSet(sql, filterdata.getValues());
        Rows pnr = tu.getXMLFilterRows(rs, "Jenkinsjob", codeJenkinsjoblist, propJenkinsjoblist, relationJenkinsjoblist, maincol, maincolcaption, maindatadomain, getGroupuser());
        return pnr;
    }
}
