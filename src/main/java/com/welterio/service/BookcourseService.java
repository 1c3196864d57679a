/*
 * Provides bookcourse data under /bookcourse. Every endpoint builds a fresh BookcourseDao from the
 * request's UriInfo and HttpHeaders, makes a single DAO call and returns the Rows or Items it gets
 * as XML. Values such as {id} have no method parameter and reach the DAO only through the UriInfo.
 * Each GET endpoint turns any exception into a TemplateUtility failure message. The two POST
 * endpoints handle only authentication and DAO exceptions, and they set the posted XML, post the
 * container and read the modified row, strictly in that order.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.BookcourseDao;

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
 * Every endpoint builds a new BookcourseDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/bookcourse")
public class BookcourseService {

	/**
	 * A static logger, so every instance shares it; authentication failures bypass it.
	 */
	static Log logger = LogFactory.getLog(BookcourseService.class);
	/**
	 * Filled by JAX-RS for the current request and used by the GET endpoints only; POST endpoints
	 * take injected parameters instead.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBookcourseRows() {
    	Rows rows = null;
        try {
			rows = new BookcourseDao(uriInfo,header).getBookcourseRows();
		} catch (AuthenticationException ae) {
			// Authentication failures are answered with an XML failure message built from the
			// exception text, with no info log.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The message is joined without a separator, so "denied" logs as "Error calling
			// getBookcourseRows()denied"; a null message becomes the word null.
			logger.info("Error calling getBookcourseRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getBookcourseForm(){
		Items items = null;
		try {
			items = new BookcourseDao(uriInfo,header).getBookcourseForm();
		} catch (AuthenticationException ae) {
			// The form endpoint returns Items, so its failures use the item form of the failure
			// message.
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBookcourseRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBookcourseRecord() {
    	Rows rows = null;
        try {
			// The record endpoint reuses the /rows DAO call; {id} reaches the DAO only inside
			// uriInfo.
			rows = new BookcourseDao(uriInfo,header).getBookcourseRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBookcourseRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBookcourseUpdate() {
    	Rows rows = null;
        try {
			// Update runs on a GET, with the DAO given nothing but the URI and headers.
			rows = new BookcourseDao(uriInfo,header).getBookcourseRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBookcourseUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getBookcourseRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // Filter terms are not parsed here; the DAO sees only uriInfo and header.
			  rows = new BookcourseDao(uriInfo,header).getBookcourseByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getBookcourseRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getBookcourseSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new BookcourseDao(uriInfo,header).getBookcourseSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getBookcourseRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBookcourseRowDeleted() {
    	Rows rows = null;
        try {
			// Deletion is a GET too, again passing only the URI and headers to the DAO.
			rows = new BookcourseDao(uriInfo,header).getBookcourseRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBookcourseRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postBookcourse(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		BookcourseDao dao = new BookcourseDao(info, headers);
			// The trimmed XML is loaded first, the container posted next and the modified row read
			// last. An absent body field makes body null, so trim throws NullPointerException.
			dao.setPostXml(body.trim());
			dao.postBookcourseContainer();
			rows = dao.getBookcourseRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataBookcourse(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		BookcourseDao dao = new BookcourseDao(info, headers);
			// Multipart counterpart of /post; the body is the part named body, read through
			// Jersey's FormDataParam.
			dao.setPostXml(body.trim());
			dao.postBookcourseContainer();
			rows = dao.getBookcourseRowModified();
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
