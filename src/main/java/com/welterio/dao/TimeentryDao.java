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

import com.welterio.bean.TimeentryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

/**
 * Data access class for the Timeentry entity.
 */
public class TimeentryDao extends TimeentryImpl {

    Map<String, Cookie> cookies;
    Map<String, String> userdata;

    private String deletetabs[] = {""};

    private String childtabs[] = {""};
    private String childtabnames[] = {""};

    private String maincol[] = {"objid", "name", "lastname", "loginname", "", "startdate", "enddate"};
    private String maincolcaption[] = {"", "Name", "Last Name", "Login", "Login", "Start Date", "End Date"};
    private String mainsqldatatype[] = {DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.DATE, DataType.DATE};
    private String mainformfields[] = {"input", "input", "input", "input", "input", "input", "input"};
    private String maindatadomain[] = {"Int_t", "Name_t", "Name_t", "Name_t", "Name_t", "Date_t", "Date_t"};
    private String maincolsearch[] = {"#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter,#text_filter"};

    private String summarycol[] = {"name"};
    private String summarycolcaption[] = {"Name"};
    private String summarysqldatatype[] = {DataType.VARCHAR};
    private String summarydatadomain[] = {"Name_t"};

    private String reportcol[] = {"objid", "name", "lastname", "loginname", "", "startdate", "enddate"};
    private String reportcolcaption[] = {"", "Name", "Last Name", "Login", "Login", "Start Date", "End Date"};
    private String reportsqldatatype[] = {DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.VARCHAR, DataType.DATE, DataType.DATE};
    private String reportdatadomain[] = {"", "Name_t", "Name_t", "Name_t", "Name_t", "Date_t", "Date_t"};

    private String searchcol[] = {"objid", "name", "lastname", "loginname", "", "startdate", "enddate"};
    private String searchcolcaption[] = {"", "Name", "Last Name", "Login", "Login", "Start Date", "End Date"};
    private String searchcoltype[] = {"integer", "text", "text", "text", "text", "calendar", "calendar"};
    private String searchdatadomain[] = {"", "Name_t", "Name_t", "Name_t", "Name_t", "Date_t", "Date_t"};

    private String propTimeentrylist[] = {};
    private String codeTimeentrylist[] = {};
    private String relationTimeentrylist[] = {};

    public TimeentryDao(UriInfo context, HttpHeaders headers) throws AuthenticationException {
        setObject("Timeentry");
        ApplicationConstants.GENERATE_LOG = !tu.isEmptyValue(context.getQueryParameters().getFirst("generate_log"));

        if (!tu.isEmptyValue(context.getPathParameters().getFirst("id"))) {
            setParentobjid(context.getPathParameters().getFirst("id").replace("", ""));
        } else {
            setSearchdata("");
        }

        if (!tu.isEmptyValue(context.getQueryParameters().getFirst("token"))) {
            setToken(context.getQueryParameters().getFirst("token"));
            userdata = ServiceManager.verifyUserToken(getToken());
        }

        // search terms are "field<1>operator<1>value", joined by control character 2
        if (userdata == null || userdata.isEmpty()) {
            throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken());
        } else {
            this.groupuser = userdata.get("groupuser");
            this.username = userdata.get("username");
            setSearchdata(getSearchdata() + "groupuser" + '\u0001' + "=" + '\u0001' + getGroupuser());
        }

        if (!tu.isEmptyValue(context.getQueryParameters().getFirst("pagesize"))) {
            setPagesize(Integer.parseInt(context.getQueryParameters().getFirst("pagesize")));
        }

        if (!tu.isEmptyValue(context.getQueryParameters().getFirst("page"))) {
            setPage(Integer.parseInt(context.getQueryParameters().getFirst("page")));
        }

        if (!tu.isEmptyValue(context.getQueryParameters().getFirst("X-Forwarded-For"))) {
            setClientip(context.getQueryParameters().getFirst("X-Forwarded-For"));

        }
        if (!tu.isEmptyValue(context.getQueryParameters().getFirst("filters"))) {
            setFilters(context.getQueryParameters().getFirst("filters"));
            if (context.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001'))) {
                setSearchdata(context.getQueryParameters().getFirst("filters") + '\u0002' + "groupuser" + '\u0001' + "=" + '\u0001' + getGroupuser());// default search for groupuser is added here
            }
        }
        if (!tu.isEmptyValue(context.getQueryParameters().getFirst("relationfilter"))) {
            setRelationFilters(context.getQueryParameters().getFirst("relationfilter"));
        }
        if (!tu.isEmptyValue(context.getQueryParameters().getFirst("data"))) {
            setData(context.getQueryParameters().getFirst("data"));
        }

        if (ACONST.GENERATE_LOG) {
            logger.info("getPathParameters=" + context.getPathParameters().values());
            Map<String, List<String>> loggedparams = new HashMap<>(context.getQueryParameters());
            loggedparams.remove("token");
            logger.info("getQueryParameters=" + loggedparams.values());
            logger.info("User Data=" + userdata.toString());
        }

        this.cookies = headers.getCookies();

    }

    public void setPostXml(String bodyxml) throws DaoException {
        if (tu.isEmptyValue(bodyxml)) {
            throw new DaoException("ERROR: Post XML Is null or empty");
        } else if (!bodyxml.contains("<?xml")) {
            throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
        } else {
            String[] items = bodyxml.split("<\\?xml");
            for (String item : items) {
                String xml = "";
                if (item.toLowerCase().contains("<timeentry>")) {
                    xml = item.replace("<?", "");
                    setMainxml("<?xml" + xml);
                    if (ACONST.GENERATE_LOG) {
                        logger.info("Setting Main XML=" + getMainxml());
                    }
                }
            }
        }
    }

    public Rows getTimeentrySummaryRows() {
        TemplateTable summarydata = DogetPostSelect(summarycol, summarysqldatatype, TimeentryFilter);
        ArrayList<String> summaryselectcol = tu.getChartSelectColumns("Timeentry");

        Rows rows = tu.getXMLSummaryRows(summarydata, summarycolcaption);
        ArrayList userdata = rows.getUserdata();
        userdata.add(new Userdata("charts", summaryselectcol));
        for (String chartcol : summaryselectcol) {
            ArrayList chartproperty = tu.getChartPropertyJSON("Timeentry", summarydata, chartcol);
            ArrayList chartjson = new ArrayList();
            chartjson.add(chartproperty.get(0));
            userdata.add(new Userdata(chartcol + ".chart", chartjson));
            ArrayList chartdata = new ArrayList();
            chartdata.add(chartproperty.get(1));
            userdata.add(new Userdata(chartcol + ".data", chartdata));
        }

        rows.setUserdata(userdata);

        return rows;
    }

    public Rows getTimeentryRows() {
        TemplateTable maindata = DogetPostSelect(maincol, mainsqldatatype, TimeentryFilter);
        return tu.getXMLRows(maindata, "Timeentry", codeTimeentrylist, propTimeentrylist, relationTimeentrylist, maincolcaption, maindatadomain, getGroupuser());
    }

    public Items getTimeentryForm() {
        TemplateTable maindata = DogetPostSelect(maincol, mainsqldatatype, TimeentryFilter);
        return tu.getXMLForm(maindata, "Timeentry", codeTimeentrylist, propTimeentrylist, relationTimeentrylist, maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
    }

    public Rows getTimeentryRowModified() {
        return tu.getXMLRows(maindata, "Timeentry", codeTimeentrylist, propTimeentrylist, relationTimeentrylist, maincolcaption, maindatadomain, getGroupuser());
    }

    public Rows getTimeentryRowUpdated() {
        UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
        String updatesql = "update table_" + "Timeentry" + " set " + updatedata.getSet() + " where objid=?" + " and groupuser=?";

        if (tu.getResultSet(updatesql, updatedata.getValues()).getRowCount() > 0) {
            return tu.getDeletedRows(getParentobjid());
        } else {
            return tu.getDeletedRows("-1");
        }
    }

    public Rows getTimeentryRowDeleted() {

        if (DogetPostDelete(childtabs)) {
            return tu.getDeletedRows(getParentobjid());
        } else {
            return tu.getDeletedRows("-1");
        }
    }

    public void postTimeentryContainer() throws DaoException {
        if (!tu.isEmptyValue(getMainxml())) {
            if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
        } else {
            throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", getClass().getName());
        }
    }

    public Rows getTimeentryByFilter() {
        FilterData filterdata = new FilterData(getFilters());
        String filtersql = " groupuser=" + "'" + this.getGroupuser() + "'";

        if (!tu.isEmptyValue(this.getFilters())) {
            filtersql = filtersql + " and (" + filterdata.getWhere()+")";
        }
        String reportsql = "select * from " + "table_" + "Timeentry" + " where " + filtersql;

        TemplateTable reportdata = tu.getResultSet(reportsql, filterdata.getValues());
        return tu.getXMLFilterRows(reportdata, "Timeentry", codeTimeentrylist, propTimeentrylist, relationTimeentrylist, maincol, maincolcaption, maindatadomain, getGroupuser());
    }

}
