/*
 * Publishes /projectboard as JAX-RS endpoints that delegate to ProjectboardDao and return XML
 * Rows, or Items for the form. The GET side provides rows, form, record, update, filter, summary
 * and delete. The POST side offers url-encoded and multipart variants that both store, post and
 * re-read the submitted "body". Request details other than that field reach the DAO only through
 * UriInfo and HttpHeaders, because no method binds path or query parameters. Caught exceptions are
 * sent back as a TemplateUtility failure result containing the exception message.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ProjectboardDao;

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
 * Every endpoint builds a new ProjectboardDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/projectboard")
public class ProjectboardService {

	/**
	 * Static logger used only by the general catch blocks of the GET endpoints, at info level.
	 */
	static Log logger = LogFactory.getLog(ProjectboardService.class);
	/**
	 * Provided by the JAX-RS runtime per request. GET methods hand it to ProjectboardDao, and POST
	 * methods rely on their injected UriInfo parameter.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Returns all board rows. Success and failure both produce a Rows object for the XML response.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectboardRows() {
    	Rows rows = null;
        try {
			rows = new ProjectboardDao(uriInfo,header).getProjectboardRows();
		} catch (AuthenticationException ae) {
			// Authentication errors are reported through a failure Rows carrying the exception
			// message; the logger is not used here.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The message is appended directly after the label, so "closed" is logged as "Error
			// calling getProjectboardRows()closed".
			logger.info("Error calling getProjectboardRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The form endpoint returns Items, so its failure replies come from getFailedItemMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getProjectboardForm(){
		Items items = null;
		try {
			items = new ProjectboardDao(uriInfo,header).getProjectboardForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectboardRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Shares getProjectboardRows with /rows. {id} is only in the path template, so any per-record
	 * selection is up to the DAO reading uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectboardRecord() {
    	Rows rows = null;
        try {
			rows = new ProjectboardDao(uriInfo,header).getProjectboardRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectboardRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Performs an update through GET. No body is read, and only uriInfo and header are passed
	 * along.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectboardUpdate() {
    	Rows rows = null;
        try {
			rows = new ProjectboardDao(uriInfo,header).getProjectboardRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectboardUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No filter arguments are declared here; the DAO must obtain them from uriInfo or header.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getProjectboardRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ProjectboardDao(uriInfo,header).getProjectboardByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getProjectboardRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Requests summary rows; {id} reaches the DAO only through uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getProjectboardSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ProjectboardDao(uriInfo,header).getProjectboardSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getProjectboardRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion is reachable with GET. The caller gets the DAO's Rows, or a failure Rows when an
	 * exception is caught.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectboardRowDeleted() {
    	Rows rows = null;
        try {
			rows = new ProjectboardDao(uriInfo,header).getProjectboardRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectboardRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Takes a url-encoded "body" field with the info and headers passed as parameters. Exceptions
	 * other than AuthenticationException and DaoException are not caught here.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postProjectboard(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		ProjectboardDao dao = new ProjectboardDao(info, headers);
			// The XML is trimmed of surrounding whitespace before storage; trim() is called
			// unchecked, so "body" must be sent.
			dao.setPostXml(body.trim());
			// The calls share a single ProjectboardDao: the XML is set first, then posted, then
			// the modified row is read back from that same object.
			dao.postProjectboardContainer();
			rows = dao.getProjectboardRowModified();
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
	 * Multipart version of /post, reading "body" through Jersey's FormDataParam and otherwise
	 * identical.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataProjectboard(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		ProjectboardDao dao = new ProjectboardDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postProjectboardContainer();
			rows = dao.getProjectboardRowModified();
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
