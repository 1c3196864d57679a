/*
 * Serves project-progress data under /projectprogress. GET routes list rows, return a form, and
 * read, update, filter, summarise and delete, while two POST routes take an XML body sent as
 * URL-encoded or multipart form data. No handler parses input itself; each hands the request URI
 * and headers to a fresh DAO, makes one DAO call and returns its result. Caught errors become a
 * failure Rows or Items built by TemplateUtility from the exception message, so the client gets an
 * XML reply instead of the exception.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ProjectprogressDao;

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
 * Every endpoint builds a new ProjectprogressDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/projectprogress")
public class ProjectprogressService {

	static Log logger = LogFactory.getLog(ProjectprogressService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectprogressRows() {
    	Rows rows = null;
        try {
			// The DAO is built inside the try, so an exception thrown while constructing it is
			// handled exactly like one from the query call.
			rows = new ProjectprogressDao(uriInfo,header).getProjectprogressRows();
		} catch (AuthenticationException ae) {
			// An authentication failure's message becomes the failure rows, and its stack trace
			// goes to standard error; nothing is written to the logger.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectprogressRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getProjectprogressForm(){
		// This route returns Items, not Rows, so its catch blocks use getFailedItemMessage to keep
		// the declared return type.
		Items items = null;
		try {
			items = new ProjectprogressDao(uriInfo,header).getProjectprogressForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectprogressRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectprogressRecord() {
    	Rows rows = null;
        try {
			rows = new ProjectprogressDao(uriInfo,header).getProjectprogressRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectprogressRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectprogressUpdate() {
    	Rows rows = null;
        try {
			// The change arrives as a GET, so the DAO receives no body, only the URI and headers
			// of the request.
			rows = new ProjectprogressDao(uriInfo,header).getProjectprogressRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectprogressUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getProjectprogressRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ProjectprogressDao(uriInfo,header).getProjectprogressByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getProjectprogressRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getProjectprogressSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ProjectprogressDao(uriInfo,header).getProjectprogressSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getProjectprogressRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getProjectprogressRowDeleted() {
    	Rows rows = null;
        try {
			rows = new ProjectprogressDao(uriInfo,header).getProjectprogressRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getProjectprogressRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postProjectprogress(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		ProjectprogressDao dao = new ProjectprogressDao(info, headers);
			// A body field is required, since trim() is called on it directly; surrounding
			// whitespace is stripped before the DAO sees the XML.
			dao.setPostXml(body.trim());
			// The XML must be set before this call because the post method takes no arguments; the
			// modified rows are then read from the same dao.
			dao.postProjectprogressContainer();
			rows = dao.getProjectprogressRowModified();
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
	 * Multipart twin of /post: the body part is bound with Jersey's FormDataParam and then goes
	 * through the same set, post and read sequence.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataProjectprogress(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		ProjectprogressDao dao = new ProjectprogressDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postProjectprogressContainer();
			rows = dao.getProjectprogressRowModified();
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
