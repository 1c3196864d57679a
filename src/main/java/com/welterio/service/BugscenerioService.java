/*
 * Serves bugscenerio records under /bugscenerio, building a fresh BugscenerioDao from each
 * request's UriInfo and HttpHeaders and returning what it produces. GET handlers make one DAO call
 * each, returning XML rows, or form items for /form. Any exception is replaced by a
 * TemplateUtility failure message of the same type. The two POST handlers accept a body field,
 * url-encoded or multipart. They set it on a DAO, post it and return the modified row from that
 * DAO.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.BugscenerioDao;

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

@Path("/bugscenerio")
public class BugscenerioService {
        
    /**
     * Static logger shared by every instance; only the GET handlers' generic catch branches use
     * it.
     */
    static Log logger = LogFactory.getLog(BugscenerioService.class);
    
    /**
     * Injected per request; the only channel through which {id} and query values reach the DAO,
     * since handlers bind no parameters.
     */
    @Context 
    UriInfo uriInfo;
    /**
     * Injected headers passed to each DAO the GET handlers create.
     */
    @Context 
    HttpHeaders header;
    
    // retrieve all bugscenerios
    @GET
    @Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBugscenerioRows(){
        // All Exception paths assign this, so null is returned only if the DAO returns null.
        Rows rows = null;
        
        try {
                rows = new BugscenerioDao(uriInfo, header).getBugscenerioRows();                
            } catch (AuthenticationException e) {
                // An authentication failure is not logged via the logger; the stack trace still
                // goes to standard error.
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                // Fixed text and exception message are joined with no space between them.
                logger.info("Error calling getBugscenerioRows()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve form data for create bugscenerio window - from service
    @GET
    @Path("/form")
    @Produces(MediaType.APPLICATION_XML)
    public Items getBugscenerioForm(){
        // Failures go through getFailedItemMessage so the reply keeps the Items type of the form
        // response.
        Items items = null;
        
        try {
                items = new BugscenerioDao(uriInfo, header).getBugscenerioForm();                
            } catch (AuthenticationException e) {
                items = new TemplateUtility().getFailedItemMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getBugscenerioRecord()" + e.getMessage());
                items = new TemplateUtility().getFailedItemMessage(e.getMessage());
                e.printStackTrace();
            }
        return items;
    }
    
    // retrieve a single record of bugscenerio when id referenced in request parameters 
    @GET
    @Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBugscenerioRecord(){
        Rows rows = null;
        
        try {
                // Calls the same DAO method as /rows; the {id} segment reaches the DAO only
                // through uriInfo.
                rows = new BugscenerioDao(uriInfo, header).getBugscenerioRows();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getBugscenerioRecord()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve a row of bugscenerio to be updated when id is referenced in request parameters 
    @GET
    @Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBugscenerioUpdate(){
        Rows rows = null;
                
        try {
                // getBugscenerioRowUpdated provides the update view, reading the id from uriInfo.
                rows = new BugscenerioDao(uriInfo, header).getBugscenerioRowUpdated();            
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getBugscenerioUpdate()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // retrieve rows of bugscenerio when a search filter is used
    @GET
    @Path("/filter")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBugscenerioRowsByFilter(){
        Rows rows = null;
        
        try {
                // Filter values come from query parameters that the DAO reads from uriInfo.
                rows = new BugscenerioDao(uriInfo, header).getBugscenerioByFilter();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getBugscenerioRowsByFilter()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }    
     
    
    // retrieve summary rows of bugscenerio when test summary id is referenced in the request parameters
    @GET
    @Path("/{id}/summary")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBugscenerioSummaryRows(){
        Rows rows = null;
        
        try {
                // The summary id travels inside uriInfo and is resolved by
                // getBugscenerioSummaryRows.
                rows = new BugscenerioDao(uriInfo, header).getBugscenerioSummaryRows();                
            } catch (AuthenticationException e) {
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (Exception e){
                logger.info("Error calling getBugscenerioRows()" + e.getMessage());
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }
        return rows;
    }
    
    // Write a new record of bugscenerio or update existing : using BugscenerioDao
    // using 'application/x-www-form-urlencoded' in Consumes and using FormParam instead of InputStream as parameter
    
    /*  This post method handles 'application/x-www-form-urlencoded' form data only.
     *  */
     
    @POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postBugscenerio(@Context UriInfo info, @Context HttpHeaders headers,
        @FormParam("body") String body ) {
            
            // Only the two named exception types are caught, so a runtime exception here reaches
            // the container instead of a failure message.
            Rows rows = null;
            
            try {                
                    // One DAO instance carries the XML through storing, posting and reading back
                    // the modified row, in that order.
                    BugscenerioDao dao = new BugscenerioDao(info, headers);
                    // body is null when the form lacks a body field, so trim() throws
                    // NullPointerException; otherwise outer whitespace is dropped.
                    dao.setPostXml(body.trim());
                    dao.postBugscenerioContainer();
                    // Runs only after a successful post; an exception there skips to the catch
                    // branches.
                    rows = dao.getBugscenerioRowModified();
                                        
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
    public Rows postFormDataBugscenerio(@Context UriInfo info, @Context HttpHeaders headers,
                     @FormDataParam("body") String body ) {
        // Same flow as postBugscenerio, with the body read from a multipart part.
        Rows rows = null;
        
        try {
                BugscenerioDao dao = new BugscenerioDao(info, headers);   
                // The multipart body is trimmed of surrounding whitespace before the DAO stores
                // it.
                dao.setPostXml(body.trim());                
                dao.postBugscenerioContainer();
                
                rows = dao.getBugscenerioRowModified();
                    
            } catch (AuthenticationException e) {
                // Neither failure kind is logged; both return the same failure message.
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            } catch (DaoException e){
                rows = new TemplateUtility().getFailedMessage(e.getMessage());
                e.printStackTrace();
            }

        return rows;        
    }
}
