/*
 * Gives REST access to project test counts under /projecttestcount. Seven GET routes cover
 * listing, a form, a single record, an update, a filter, a summary and a delete, and two POST
 * routes accept an XML body in URL-encoded or multipart form encoding and return the modified
 * rows. Every handler has the same shape: it creates a ProjecttestcountDao for this request and
 * calls one method. If an exception is caught, it returns a failure message from TemplateUtility
 * in place of data.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ProjecttestcountDao;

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
 * Every endpoint builds a new ProjecttestcountDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/projecttestcount")
public class ProjecttestcountService {

	/**
	 * Shared by all instances; it is written to only when a GET route catches an exception that is
	 * not an authentication failure.
	 */
	static Log logger = LogFactory.getLog(ProjecttestcountService.class);
	@Context	UriInfo uriInfo;
	/**
	 * Injected by JAX-RS. Together with uriInfo, it is the DAO's only input on the GET routes.
	 */
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjecttestcountRows() {
    	Rows rows = null;
        try {
			rows = new ProjecttestcountDao(uriInfo,header).getProjecttestcountRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Exceptions other than authentication failures get an info log entry with the message
			// concatenated onto the fixed text, before the same conversion; a null message appears
			// as the word null.
			logger.info("Error calling getProjecttestcountRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getProjecttestcountForm(){
		Items items = null;
		try {
			items = new ProjecttestcountDao(uriInfo,header).getProjecttestcountForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjecttestcountRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjecttestcountRecord() {
    	Rows rows = null;
        try {
			// This is the same DAO call as the /rows route. The {id} from the path is not bound
			// here and reaches the DAO only inside uriInfo.
			rows = new ProjecttestcountDao(uriInfo,header).getProjecttestcountRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjecttestcountRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjecttestcountUpdate() {
    	Rows rows = null;
        try {
			// The update route carries no request body, so whatever the DAO changes must be
			// described by the URI or headers.
			rows = new ProjecttestcountDao(uriInfo,header).getProjecttestcountRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjecttestcountUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getProjecttestcountRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // No @QueryParam is declared; the filter query string is available to the DAO only
			  // through uriInfo.
			  rows = new ProjecttestcountDao(uriInfo,header).getProjecttestcountByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getProjecttestcountRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getProjecttestcountSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ProjecttestcountDao(uriInfo,header).getProjecttestcountSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getProjecttestcountRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjecttestcountRowDeleted() {
    	Rows rows = null;
        try {
			// The delete route replies with the Rows produced by the DAO's delete method, or with
			// a failure message.
			rows = new ProjecttestcountDao(uriInfo,header).getProjecttestcountRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjecttestcountRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * POST /post: the XML arrives in the body form field of a URL-encoded request, and the request
	 * URI and headers are taken as method parameters.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postProjecttestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		ProjecttestcountDao dao = new ProjecttestcountDao(info, headers);
			// trim() runs on body without a check, so the field must be present; leading and
			// trailing whitespace never reaches the DAO.
			dao.setPostXml(body.trim());
			dao.postProjecttestcountContainer();
			// Read from the same dao the XML was set on and posted through.
			rows = dao.getProjecttestcountRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			// DaoException is the only other type converted to failure rows here; unlike the GET
			// routes, nothing goes to the logger.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Same flow as /post, but the body part comes from a multipart request through Jersey's
	 * FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataProjecttestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		ProjecttestcountDao dao = new ProjecttestcountDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postProjecttestcountContainer();
			rows = dao.getProjecttestcountRowModified();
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
