/*
 * Serves browserchart records under /browserchart by delegating each request to a fresh
 * BrowserchartDao built from the request's UriInfo and HttpHeaders. GET handlers return the DAO's
 * XML rows, or form items for /form. Every exception is converted into a TemplateUtility failure
 * message of the same type. Two POST handlers accept a body field, url-encoded or multipart. Each
 * stores it on the DAO, posts it and returns the modified row.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.BrowserchartDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/browserchart")
public class BrowserchartService {
        
    /**
     * One logger per class, shared across instances and used only in the GET handlers' generic
     * catch branches.
     */
    static Log logger = LogFactory.getLog(BrowserchartService.class);
    
    /**
     * Per-request URI information; path and query values reach the DAO only through this object,
     * because no handler declares them as parameters.
     */
    @Context 
    UriInfo uriInfo;
    /**
     * Injected request headers passed along with uriInfo to each new DAO.
     */
    @Context 
    HttpHeaders header;
    
    // retrieve all browsercharts
    @GET
    @Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBrowserchartRows(){
        // Overwritten on every Exception path, so the handler returns null only when the DAO does.
        Rows rows = null;
        
        try {
                rows = new BrowserchartDao(uriInfo, header).getBrowserchartRows();                
            } catch (AuthenticationException e) {
                // Authentication failures print a stack trace but are not logged through the
                // logger.
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                // The exception message follows the fixed text directly, without a separator.
                logger.info("Error calling getBrowserchartRows()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve form data for create browserchart window - from service
    @GET
    @Path("/form")
    @Produces(MediaType.APPLICATION_XML)
    public Items getBrowserchartForm(){
        // Both failure branches use getFailedItemMessage so the error reply keeps the Items type
        // of a successful form response.
        Items items = null;
        
        try {
                items = new BrowserchartDao(uriInfo, header).getBrowserchartForm();                
            } catch (AuthenticationException e) {
                items = new TemplateUtility().getFailedItemMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getBrowserchartRecord()" + e.getMessage());
                items = new TemplateUtility().getFailedItemMessage(e.getMessage());
                e.printStackTrace();
            }
        return items;
    }
    
    // retrieve a single record of browserchart when id referenced in request parameters 
    @GET
    @Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBrowserchartRecord(){
        Rows rows = null;
        
        try {
                // Same DAO call as /rows; the {id} segment is available to the DAO only via
                // uriInfo.
                rows = new BrowserchartDao(uriInfo, header).getBrowserchartRows();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getBrowserchartRecord()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve a row of browserchart to be updated when id is referenced in request parameters 
    @GET
    @Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBrowserchartUpdate(){
        Rows rows = null;
                
        try {
                // getBrowserchartRowUpdated supplies the update view; the DAO reads the target id
                // from uriInfo.
                rows = new BrowserchartDao(uriInfo, header).getBrowserchartRowUpdated();            
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getBrowserchartUpdate()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve rows of browserchart when a search filter is used
    @GET
    @Path("/filter")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBrowserchartRowsByFilter(){
        Rows rows = null;
        
        try {
                // Filter values are query parameters, read inside getBrowserchartByFilter from
                // uriInfo.
                rows = new BrowserchartDao(uriInfo, header).getBrowserchartByFilter();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getBrowserchartRowsByFilter()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }    
     
    
    // retrieve summary rows of browserchart when test summary id is referenced in the request parameters
    @GET
    @Path("/{id}/summary")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBrowserchartSummaryRows(){
        Rows rows = null;
        
        try {
                // The summary id is passed on inside uriInfo and resolved by the DAO.
                rows = new BrowserchartDao(uriInfo, header).getBrowserchartSummaryRows();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getBrowserchartRows()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // Write a new record of browserchart or update existing : using BrowserchartDao
    // using 'application/x-www-form-urlencoded' in Consumes and using FormParam instead of InputStream as parameter
    
    /*  This post method handles 'application/x-www-form-urlencoded' form data only.
     *  */
     
    @POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postBrowserchart(@Context UriInfo info, @Context HttpHeaders headers,
        @FormParam("body") String body ) {
            
            // Only AuthenticationException and DaoException are caught, so any runtime exception
            // reaches the container rather than becoming a failure message.
            Rows rows = null;
            
            try {                
                    // The XML is stored, posted and the modified row read back, all on this single
                    // DAO instance in that order.
                    BrowserchartDao dao = new BrowserchartDao(info, headers);
                    // A request without a body field makes body null, and trim() then throws
                    // NullPointerException; otherwise outer whitespace is removed.
                    dao.setPostXml(body.trim());
                    dao.postBrowserchartContainer();
                    // Skipped if posting throws; the catch branches then supply the reply.
                    rows = dao.getBrowserchartRowModified();
                                        
                } catch (AuthenticationException e) {
                    rows = new TemplateUtility().getFailedMessage(e.getMessage());
                    e.printStackTrace();
                } catch (DaoException e){
                    rows = new TemplateUtility().getFailedMessage(e.getMessage());
                    e.printStackTrace();
                }

        return rows;        
 
    }
    
    /*  Note: Client for this post must send 'multipart/form-data'.
     * */
    
    @POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA) // if this is not set then you cannot get any FormDataParam
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataBrowserchart(@Context UriInfo info, @Context HttpHeaders headers,
                     @FormDataParam("body") String body ) {
        // Identical flow to postBrowserchart; only the body is read from a multipart part.
        Rows rows = null;
        
        try {
                BrowserchartDao dao = new BrowserchartDao(info, headers);   
                // Surrounding whitespace of the multipart body is trimmed before the DAO stores
                // it.
                dao.setPostXml(body.trim());                
                dao.postBrowserchartContainer();
                
                rows = dao.getBrowserchartRowModified();
                    
            } catch (AuthenticationException e) {
                // Failures are not logged here; only the stack trace and the failure message are
                // produced.
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (DaoException e){
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }

        return rows;        
    }
}
