/*
 * Routes /project requests to ProjectDao and returns its XML Rows, or Items for the form
 * description. There are GET endpoints for rows, form, record, update, filter, summary and delete.
 * Two POST endpoints accept a "body" field, url-encoded or multipart, and run it through the DAO.
 * No resource method binds path or query parameters, so the DAO learns about the request only from
 * UriInfo and HttpHeaders. Any exception that is caught is returned to the client as a
 * TemplateUtility failure result built from its message.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ProjectDao;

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
 * Every endpoint builds a new ProjectDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/project")
public class ProjectService {

	/**
	 * One static logger for the class. Only the catch-all branches of the GET methods use it,
	 * logging at info level.
	 */
	static Log logger = LogFactory.getLog(ProjectService.class);
	/**
	 * Request-scoped value injected by JAX-RS. The GET methods pass it to ProjectDao; the POST
	 * methods use the UriInfo parameter they are given.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Returns project rows. Even on failure the method returns a Rows object, so the response is
	 * always XML of that type.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectRows() {
    	Rows rows = null;
        try {
			rows = new ProjectDao(uriInfo,header).getProjectRows();
		} catch (AuthenticationException ae) {
			// For an authentication failure the exception message goes into a failure Rows;
			// nothing is logged beyond the printed stack trace.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// No separator is inserted, so an exception message "denied" logs as "Error calling
			// getProjectRows()denied".
			logger.info("Error calling getProjectRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns Items, and so uses getFailedItemMessage in both catch blocks to keep the same result
	 * type.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getProjectForm(){
		Items items = null;
		try {
			items = new ProjectDao(uriInfo,header).getProjectForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls getProjectRows, the same as /rows. Because {id} is not a method parameter, restricting
	 * the result to one project depends on the DAO reading uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectRecord() {
    	Rows rows = null;
        try {
			rows = new ProjectDao(uriInfo,header).getProjectRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * This update is a GET with no body; ProjectDao receives just the URI and headers.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectUpdate() {
    	Rows rows = null;
        try {
			rows = new ProjectDao(uriInfo,header).getProjectRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Filter values are not bound as parameters; ProjectDao must read them from uriInfo or header.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getProjectRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ProjectDao(uriInfo,header).getProjectByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getProjectRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Fetches summary rows, with {id} reachable only through uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getProjectSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ProjectDao(uriInfo,header).getProjectSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getProjectRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Delete is served on GET, returning the DAO's Rows or a failure Rows on any exception.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectRowDeleted() {
    	Rows rows = null;
        try {
			rows = new ProjectDao(uriInfo,header).getProjectRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Posts a url-encoded "body" field using the parameter-injected info and headers. Only the two
	 * named exception types are caught.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postProject(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		ProjectDao dao = new ProjectDao(info, headers);
			// Surrounding whitespace is trimmed off before the XML is stored, which requires the
			// "body" field to be present.
			dao.setPostXml(body.trim());
			// All three steps use one ProjectDao: the XML is stored, then posted, then the
			// modified row is read back from that instance.
			dao.postProjectContainer();
			rows = dao.getProjectRowModified();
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
	 * Same as /post except that "body" is a multipart form-data part read via Jersey's
	 * FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataProject(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		ProjectDao dao = new ProjectDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postProjectContainer();
			rows = dao.getProjectRowModified();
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
