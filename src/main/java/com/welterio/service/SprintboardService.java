/*
 * Serves the sprint board container as JAX-RS routes under /sprintboard and answers in dhtmlx XML,
 * either grid Rows or form Items. A request reaches SprintboardDao through a new instance built
 * from that request's UriInfo and HttpHeaders. GET routes make one DAO call each and catch every
 * exception, turning it into a TemplateUtility failure response. POST routes store the trimmed
 * body on the DAO, post the container, and then return the modified rows. No DAO or result
 * outlives the call that created it.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.SprintboardDao;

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
 * Service Layer for Sprintboard Container
 */
@Path("/sprintboard")
public class SprintboardService {
	
    /**
     * The static logger shared by all instances. Only the catch-all branches of the GET routes
     * write to it, at info level.
     */
    static Log logger = LogFactory.getLog(SprintboardService.class);
    
    /**
     * The JAX-RS runtime fills this field and header for each request. Because no route binds {id}
     * or query values as parameters, SprintboardDao sees them only through these two objects.
     */
    @Context
    UriInfo uriInfo;

    @Context
    HttpHeaders header;
	
	/**
	 * GET /sprintboard/rows returns getSprintboardRows. Authentication failures become a failure
	 * Rows without logging. Other exceptions are logged and then converted the same way.
	 */
	@GET
    @Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSprintboardRows(){
        Rows rows=null;
        try {
            SprintboardDao redao=new SprintboardDao(uriInfo, header);
            rows= redao.getSprintboardRows();
        } catch (AuthenticationException e) {
        	// This branch is placed before the general Exception catch so that an authentication
        	// failure is reported to the client without an info log entry.
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getSprintboardRows()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * GET /sprintboard/form returns form Items. Its failure responses are built with
     * getFailedItemMessage so they match that return type.
     */
    @GET
    @Path("/form")
    @Produces(MediaType.APPLICATION_XML)
    public Items getSprintboardForm(){
        Items items=null;
        try {
            SprintboardDao redao=new SprintboardDao(uriInfo, header);
            items=redao.getSprintboardForm();
        } catch (AuthenticationException e) {
        	items=new TemplateUtility().getFailedItemMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getSprintboardRecord()" + e.getMessage());
            items = new TemplateUtility().getFailedItemMessage(e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * GET /sprintboard/{id}/record delegates to getSprintboardRows, the same DAO call as /rows.
     * The id can influence the result only through uriInfo.
     */
    @GET
    @Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSprintboardRecord(){
        Rows rows=null;
        try {
            SprintboardDao redao=new SprintboardDao(uriInfo, header);
            rows=redao.getSprintboardRows();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getSprintboardRecord()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * GET /sprintboard/{id}/update delegates to getSprintboardRowUpdated. Since the route binds no
     * parameters, the DAO works only from the request URI and headers.
     */
    @GET
    @Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSprintboardUpdate(){
        Rows rows=null;
        try {
            SprintboardDao redao=new SprintboardDao(uriInfo, header);
            rows=redao.getSprintboardRowUpdated();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getSprintboardUpdate()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * GET /sprintboard/filter delegates to getSprintboardByFilter without passing any criteria.
     * Any filter values have to reach the DAO through the query string or headers.
     */
    @GET
    @Path("/filter")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSprintboardRowsByFilter(){
        Rows rows=null;
        try {
            SprintboardDao redao=new SprintboardDao(uriInfo, header);
            rows=redao.getSprintboardByFilter();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getSprintboardRowsByFilter()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * GET /sprintboard/{id}/summary returns getSprintboardSummaryRows and uses the same two-branch
     * error conversion as the other GET routes.
     */
    @GET
    @Path("/{id}/summary")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSprintboardSummaryRows(){
        Rows rows=null;
        try {
            SprintboardDao redao=new SprintboardDao(uriInfo, header);
            rows=redao.getSprintboardSummaryRows();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.info("Error calling getSprintboardRows()" + e.getMessage());
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * POST /sprintboard/post binds the URL-encoded field named body. It uses the UriInfo and
     * HttpHeaders passed to this method rather than the injected fields.
     */
    @POST 
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postSprintboard(
           @Context UriInfo info,
           @Context HttpHeaders headers, 
           @FormParam("body") String body){
        Rows rows=null;
        try {   
            SprintboardDao redao=new SprintboardDao(info,headers);
            // A missing body field leaves body null, so trim() throws a NullPointerException
            // before the DAO call. Neither catch handles it, so it propagates to the container.
            redao.setPostXml(body.trim());
            // The three calls must run in this order on one DAO instance: store the XML, post the
            // container, then read the modified rows that the post produced.
            redao.postSprintboardContainer();
            rows= redao.getSprintboardRowModified();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (DaoException e) {
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * POST /sprintboard/formdata runs the same sequence as /post, but the body is a
     * multipart/form-data part bound by Jersey's FormDataParam.
     */
    @POST 
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataSprintboard(
           @Context UriInfo info,
           @Context HttpHeaders headers, 
           @FormDataParam("body") String body){
        Rows rows=null;
        try {   
            SprintboardDao redao=new SprintboardDao(info,headers);
            // A missing body part makes body null, and trim() then fails before SprintboardDao is
            // touched.
            redao.setPostXml(body.trim());
            redao.postSprintboardContainer();
            rows= redao.getSprintboardRowModified();
        } catch (AuthenticationException e) {
        	rows=new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        } catch (DaoException e) {
            // Only AuthenticationException and DaoException are handled. A DaoException returns
            // the failure message, and anything else propagates.
            rows = new TemplateUtility().getFailedMessage(e.getMessage());
            e.printStackTrace();
        }
        return rows;
    }
}
