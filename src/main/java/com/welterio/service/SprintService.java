/*
 * Publishes the /sprint resource as XML, with each request served by a SprintDao built just for
 * that call from the injected URI and headers. Read-style routes, including update and delete, are
 * GET handlers that make one DAO call and turn any exception into a failure Rows or Items. The two
 * POST handlers accept the body URL-encoded or as multipart. Each one sets the trimmed XML on a
 * DAO, posts it, and returns the rows the DAO reports as modified.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.SprintDao;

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
 * Every endpoint builds a new SprintDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/sprint")
public class SprintService {

	/**
	 * Static and shared by every instance. Only the general-exception branches write to it, and
	 * they log at info level.
	 */
	static Log logger = LogFactory.getLog(SprintService.class);
	/**
	 * Supplied per request by JAX-RS. Any {id} path segment or query parameter reaches SprintDao
	 * only through this object.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSprintRows() {
    	Rows rows = null;
        try {
			rows = new SprintDao(uriInfo,header).getSprintRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSprintRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        // Every branch above assigns rows, so a failure is still returned as an XML Rows body, and
        // the client must detect it from the content.
        return rows;
    }
	
	/**
	 * Items is the return type here, so failures use getFailedItemMessage to match it.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getSprintForm(){
		Items items = null;
		try {
			items = new SprintDao(uriInfo,header).getSprintForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSprintRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Uses getSprintRows, the same call as /rows. The {id} segment is not read by this handler.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSprintRecord() {
    	Rows rows = null;
        try {
			rows = new SprintDao(uriInfo,header).getSprintRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSprintRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Served on GET, so getSprintRowUpdated runs whenever this URL is fetched.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSprintUpdate() {
    	Rows rows = null;
        try {
			rows = new SprintDao(uriInfo,header).getSprintRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSprintUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No query parameters are bound here. Filter values travel only inside uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getSprintRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new SprintDao(uriInfo,header).getSprintByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getSprintRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getSprintSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new SprintDao(uriInfo,header).getSprintSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getSprintRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSprintRowDeleted() {
    	Rows rows = null;
        try {
			rows = new SprintDao(uriInfo,header).getSprintRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSprintRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Catches only AuthenticationException and DaoException. Any other runtime exception escapes
	 * to the JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postSprint(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		SprintDao dao = new SprintDao(info, headers);
			// A missing body field leaves body null, so trim throws NullPointerException here.
			dao.setPostXml(body.trim());
			// It depends on the XML set just above on this same dao. The modified rows are read
			// only after it completes.
			dao.postSprintContainer();
			rows = dao.getSprintRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Multipart twin of /post, binding the body part with Jersey's FormDataParam and running the
	 * same steps.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataSprint(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		SprintDao dao = new SprintDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postSprintContainer();
			rows = dao.getSprintRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
