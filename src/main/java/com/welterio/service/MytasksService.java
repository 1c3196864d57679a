/*
 * Maps the /mytasks routes to MytasksDao and returns dhtmlx XML, either grid Rows or form Items.
 * Every route creates a fresh DAO from the request's URI and headers, so no data is carried over
 * between calls. The GET routes read data through a single DAO call and turn any exception into a
 * failure response from TemplateUtility. The two POST routes first hand the trimmed body to the
 * DAO, then post the container, then fetch the modified rows. Only AuthenticationException and
 * DaoException are caught on the POST routes.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.MytasksDao;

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

/**
 * Service Layer for Mytasks Container
 */
@Path("/mytasks")
public class MytasksService {
	
    /**
     * A class-wide logger. It is written only when a GET route catches something other than an
     * AuthenticationException.
     */
    static Log logger = LogFactory.getLog(MytasksService.class);
    
    /**
     * Injected per request by JAX-RS together with header. These two objects are all that the GET
     * routes give MytasksDao, so path and query values such as {id} reach the DAO only through
     * them.
     */
    @Context
    UriInfo uriInfo;

    @Context
    HttpHeaders header;
	
	/**
	 * GET /mytasks/rows returns the grid rows from getMytasksRows. An authentication failure is
	 * converted to a failure Rows without logging. Any other exception is logged at info level
	 * first.
	 */
	@GET
    @Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMytasksRows(){
        Rows rows=null;
        try {
            MytasksDao redao=new MytasksDao(uriInfo, header);
            rows= redao.getMytasksRows();
        } catch (AuthenticationException e) {
        	// Checked before the general Exception branch, so authentication failures bypass the
        	// info log. The client still gets well-formed XML carrying the exception message.
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMytasksRows()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * GET /mytasks/form has the Items return type, so both failure paths use getFailedItemMessage
     * instead of getFailedMessage.
     */
    @GET
    @Path("/form")
    @Produces(MediaType.APPLICATION_XML)
    public Items getMytasksForm(){
        Items items=null;
        try {
            MytasksDao redao=new MytasksDao(uriInfo, header);
            items=redao.getMytasksForm();
        } catch (AuthenticationException e) {
        	items=new TemplateUtility().getFailedItemMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMytasksRecord()" + e.getMessage());
            items = new TemplateUtility().getFailedItemMessage(e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * GET /mytasks/{id}/record delegates to getMytasksRows, the same call as /rows. The id is not
     * bound here and is visible to the DAO only via uriInfo.
     */
    @GET
    @Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMytasksRecord(){
        Rows rows=null;
        try {
            MytasksDao redao=new MytasksDao(uriInfo, header);
            rows=redao.getMytasksRows();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMytasksRecord()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * GET /mytasks/{id}/update delegates to getMytasksRowUpdated. All of its input comes from the
     * URI and headers, since the route binds no parameters.
     */
    @GET
    @Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMytasksUpdate(){
        Rows rows=null;
        try {
            MytasksDao redao=new MytasksDao(uriInfo, header);
            rows=redao.getMytasksRowUpdated();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMytasksUpdate()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * GET /mytasks/filter passes no criteria explicitly. getMytasksByFilter can only take them
     * from the query string or headers held in uriInfo and header.
     */
    @GET
    @Path("/filter")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMytasksRowsByFilter(){
        Rows rows=null;
        try {
            MytasksDao redao=new MytasksDao(uriInfo, header);
            rows=redao.getMytasksByFilter();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMytasksRowsByFilter()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * GET /mytasks/{id}/summary returns getMytasksSummaryRows and handles failures the same way as
     * the other GET routes.
     */
    @GET
    @Path("/{id}/summary")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMytasksSummaryRows(){
        Rows rows=null;
        try {
            MytasksDao redao=new MytasksDao(uriInfo, header);
            rows=redao.getMytasksSummaryRows();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getMytasksRows()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    

    /**
     * POST /mytasks/post reads a URL-encoded field named body. It gets its context through method
     * parameters instead of the injected fields.
     */
    @POST 
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postMytasks(
           @Context UriInfo info,
           @Context HttpHeaders headers, 
           @FormParam("body") String body){
        Rows rows=null;
        try {   
            MytasksDao redao=new MytasksDao(info,headers);
            // A request without a body field gives a null body, and trim() then throws a
            // NullPointerException before MytasksDao is used.
            redao.setPostXml(body.trim());
            // setPostXml must run first and getMytasksRowModified last. All three calls operate on
            // the same DAO, so the rows returned reflect this post.
            redao.postMytasksContainer();
            rows= redao.getMytasksRowModified();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (DaoException e) {
            // Exceptions other than the two caught here are left to the container.
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * POST /mytasks/formdata is the multipart/form-data variant of /post. Jersey's FormDataParam
     * binds the body part, and the DAO sequence and the handled exception types are the same as in
     * /post.
     */
    @POST 
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataMytasks(
           @Context UriInfo info,
           @Context HttpHeaders headers, 
           @FormDataParam("body") String body){
        Rows rows=null;
        try {   
            MytasksDao redao=new MytasksDao(info,headers);
            // A missing multipart body part makes body null, so trim() fails before any DAO call.
            redao.setPostXml(body.trim());
            redao.postMytasksContainer();
            rows= redao.getMytasksRowModified();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (DaoException e) {
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
}
