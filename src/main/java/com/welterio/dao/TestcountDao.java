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

import com.welterio.bean.TestcountImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

@SuppressWarnings("unchecked")
public class TestcountDao extends TestcountImpl {

    Map<String, Cookie> cookies;
    Map<String, String> userdata;
    //Main Fields for Table Testcount

    private String[] deletetabs = {""};
    private String[] childtabs = {""}; //Using for deleting in dpostdelete
    private String[] childtabnames = {""};

    private String[] maincol = {
        "objid",
        "",
        "name",
        "scenerioname",
        "testcount"
    }; //Tables fields for Testcount
    private String[] maincolcaption = {
        "",
        "Scenerio",
        "Name",
        "Scenerio",
        "Test Count"
    };
    private String[] mainsqldatatype = {
        DataType.VARCHAR,
        DataType.INTEGER,
        DataType.VARCHAR,
        DataType.VARCHAR,
        DataType.VARCHAR
    };

    private String[] mainformfields = {"input", "input", "input", "input", "input"}; //Form field types
    private String[] maindatadomain = {
        "Int_t",
        "Int_t",
        "Name_t",
        "Name_t",
        "Name_t"
    };
    private String[] maincolsearch = {"#text_filter,#select_filter,#text_filter,#text_filter,#text_filter"};

    private String[] summarycol = {
        "name"
    };

    private String[] summarycolcaption = {
        "Name"
    };

    private String[] summarysqldatatype = {
        DataType.VARCHAR
    };
    private String[] summarydatadomain = {"Name_t"};
    //Report Fields for Table Testcount

    private String[] reportcol = {
        "objid",
        "name",
        "scenerioname",
        "testcount"
    };
    private String[] reportcolcaption = {
        "",
        "Name",
        "Scenerio",
        "Test Count"
    };
    private String[] reportsqldatatype = {
        DataType.VARCHAR,
        DataType.VARCHAR,
        DataType.VARCHAR,
        DataType.VARCHAR
    };
    private String[] reportdatadomain = {"", "Name_t", "Name_t", "Name_t"};
    private String[] searchcol = {
        "objid",
        "name",
        "scenerioname",
        "testcount"
    };
    private String[] searchcolcaption = {
        "",
        "Name",
        "Scenerio",
        "Test Count"
    };
    private String[] searchcoltype = {
        "integer",
        "text",
        "text",
        "text"
    };
    private String[] searchdatadomain = {"", "Name_t", "Name_t", "Name_t"};
    private String[] propTestcountlist = new String[]{};
    private String[] codeTestcountlist = new String[]{};
    private String[] relationTestcountlist = new String[]{//Relation to the scenerio table
        "scenerio:testcount2scenerio:hiddin:table_testenv e, table_testmatrix t,table_matrixmap m, table_scenerio s@t.objid=e.testenv2testmatrix(+) and t.objid=m.matrixmap2testmatrix and m.matrixmap2scenerio=s.objid and m.isactive=1 group by s.objid,t.objid,t.name,s.name,s.groupuser"
    };

    public TestcountDao(UriInfo uriInfo, HttpHeaders headers) throws AuthenticationException {
        setObject("Testcount");
        ApplicationConstants.GENERATE_LOG = !tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("generate_log"));
        //Need to use when using other parameter than paretn(0.0.0.0:8080/rest/app/Service/Object/1)
        if (!tu.isEmptyValue(uriInfo.getPathParameters().getFirst("id"))) {
            setParentobjid(uriInfo.getPathParameters().getFirst("id").replace("", ""));
        } else {
            setSearchdata("");
        }
        if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("token"))) {
            setToken(uriInfo.getQueryParameters().getFirst("token"));
            userdata = ServiceManager.verifyUserToken(getToken());
        }
        if (userdata == null || userdata.isEmpty()) {
            throw new AuthenticationException("Authentication Failed for user=" + username + " Token =" + getToken());
        } else {
            groupuser = userdata.get("groupuser");
            username = userdata.get("username");
            setSearchdata(getSearchdata() + "groupuser" + '\u0001' + "=" + '\u0001' + getGroupuser());
        }
        if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("pagesize"))) {
            setPagesize(Integer.parseInt(uriInfo.getQueryParameters().getFirst("pagesize")));
        }
        if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("page"))) {
            setPage(Integer.parseInt(uriInfo.getQueryParameters().getFirst("page")));
        }
        if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"))) {
            setClientip(uriInfo.getQueryParameters().getFirst("X-Forwarded-For"));
        }
        if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("filters"))) {
            setFilters(uriInfo.getQueryParameters().getFirst("filters"));
            if (uriInfo.getQueryParameters().getFirst("filters").contains(Character.toString('\u0001'))) {
                setSearchdata(uriInfo.getQueryParameters().getFirst("filters") + '\u0002' + "groupuser" + '\u0001' + "=" + '\u0001' + getGroupuser());
            }
        }
        if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("relationfilter"))) {
            setRelationFilters(uriInfo.getQueryParameters().getFirst("relationfilter"));
        }

        if (!tu.isEmptyValue(uriInfo.getQueryParameters().getFirst("data"))) {
            setData(uriInfo.getQueryParameters().getFirst("data"));
        }
        if (ApplicationConstants.GENERATE_LOG) {
            // The token is left out of the logged query parameters
            Map<String, List<String>> loggedParams = new HashMap<>(uriInfo.getQueryParameters());
            loggedParams.remove("token");
            logger.info("getPathParameters=" + uriInfo.getPathParameters().values());
            logger.info("getQueryParameters=" + loggedParams.values());
            logger.info("User Data=" + userdata.toString());
        }
        cookies = headers.getCookies();
    }

    public void setPostXml(String xml) throws DaoException {
        if (tu.isEmptyValue(xml)) {
            throw new DaoException("ERROR: Post XML Is null or empty");
        }
        if (!xml.contains("<?xml")) {
            throw new DaoException("ERROR: Please provide xml document header at the begining of each entity in the POST XML body.");
        }
        String[] xmls = xml.split("<\\?xml");
        for (String x : xmls) {
            String mainxmlS = "";
            if (x.toLowerCase().contains("<testcount>")) {
                mainxmlS = x;
                mainxmlS = mainxmlS.replace("<?", "");
                mainxmlS = "<?xml" + mainxmlS;
                setMainxml(mainxmlS);
                if (ApplicationConstants.GENERATE_LOG) {
                    logger.info("Setting Main XML=" + getMainxml());
                }
            }
        }
    }

    public Rows getTestcountSummaryRows() {
        TemplateTable result = DogetPostSelect(summarycol, summarysqldatatype, TestcountFilter);
        ArrayList<String> chartcols = tu.getChartSelectColumns("Testcount");
        Rows rows = tu.getXMLSummaryRows(result, summarycolcaption);
        ArrayList simpleUserdata = rows.getUserdata();
        simpleUserdata.add(new Userdata("charts", chartcols));
        for (String cc : chartcols) {
            ArrayList chartdatas = tu.getChartPropertyJSON("Testcount", result, cc);
            ArrayList charts = new ArrayList();
            charts.add(chartdatas.get(0));
            simpleUserdata.add(new Userdata(cc + ".chart", charts));
            ArrayList data = new ArrayList();
            data.add(chartdatas.get(1));
            simpleUserdata.add(new Userdata(cc + ".data", data));
        }
        rows.setUserdata(simpleUserdata);
        return rows;
    }

    public Rows getTestcountRows() {
        TemplateTable result = DogetPostSelect(maincol, mainsqldatatype, TestcountFilter);
        return tu.getXMLRows(result, "Testcount", codeTestcountlist, propTestcountlist, relationTestcountlist, maincolcaption, maindatadomain, getGroupuser());
    }

    public Items getTestcountForm() {
        TemplateTable result = DogetPostSelect(maincol, mainsqldatatype, TestcountFilter);
        Items items = tu.getXMLForm(result, "Testcount", codeTestcountlist, propTestcountlist, relationTestcountlist, maincolcaption, maindatadomain, mainformfields, getGroupuser(), getRelationFilters());
        return items;
    }

    public Rows getTestcountRowModified() {
        Rows rows = tu.getXMLRows(maindata, "Testcount", codeTestcountlist, propTestcountlist, relationTestcountlist, maincolcaption, maindatadomain, getGroupuser());
        return rows;
    }

    public Rows getTestcountRowUpdated() {
        UpdateData updatedata = new UpdateData(getData(), getParentobjid(), getGroupuser());
        String sql = "update table_Testcount set " + updatedata.getSet() + " where objid=? and groupuser=?";
        TemplateTable result = tu.getResultSet(sql, updatedata.getValues());
        Rows rows = null;
        if (result.getRowCount() > 0) {
            rows = tu.getDeletedRows(getParentobjid());
        } else {
            rows = tu.getDeletedRows("-1");
        }
        return rows;
    }

    public Rows getTestcountRowDeleted() {
        Rows rows = null;
        if (DogetPostDelete(childtabs)) {
            rows = tu.getDeletedRows(getParentobjid());
        } else {
            rows = tu.getDeletedRows("-1");
        }
        return rows;
    }

    public void postTestcountContainer() throws DaoException {
        if (!tu.isEmptyValue(getMainxml())) {
            if (!DogetPostInsert()) throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
        } else {
            throw new DaoException("ERROR: Post unsuccessful! Probably your XML is missing parent entity or having error!", this.getClass().getName());
        }
    }

    public Rows getTestcountByFilter() {
        FilterData filterdata = new FilterData(getFilters());
        String whereClause = " groupuser='" + getGroupuser() + "'";
        if (!tu.isEmptyValue(getFilters())) {
            whereClause = whereClause + " and (" + filterdata.getWhere()+")";
        }
        String sql = "select * from table_Testcount where " + whereClause;
        TemplateTable result = tu.getResultSet(sql, filterdata.getValues());
        return tu.getXMLFilterRows(result, "Testcount", codeTestcountlist, propTestcountlist, relationTestcountlist, maincol, maincolcaption, maindatadomain, getGroupuser());
    }

}
