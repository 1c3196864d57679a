/*
 * Handles the URLs under /testrunchart by passing each call to a single TestrunchartDao method and
 * returning the Rows, or Items for the form, that it produces as XML. GET routes construct their
 * DAO from the injected uriInfo and header fields. The two POST routes build it from context
 * parameters, hand it the posted body, post it and then return the modified rows. They differ only
 * in URL-encoded versus multipart decoding of the body field. Exceptions that are caught are
 * turned into a TemplateUtility failure payload returned as a normal result.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.TestrunchartDao;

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
 * Every endpoint builds a new TestrunchartDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/testrunchart")
public class TestrunchartService {

	/**
	 * One static logger for all instances. Only GET failures other than AuthenticationException
	 * reach it.
	 */
	static Log logger = LogFactory.getLog(TestrunchartService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Because the AuthenticationException clause is listed first and the first match wins,
	 * authentication failures print a stack trace but skip the info log. Any other exception logs
	 * the fixed text with the message appended with no separator, e.g. Error calling
	 * getTestrunchartRows()closed. Both then return a failure Rows made from the message.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestrunchartRows() {
    	Rows rows = null;
        try {
			rows = new TestrunchartDao(uriInfo,header).getTestrunchartRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestrunchartRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The form route's return type is Items, so errors are wrapped with getFailedItemMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getTestrunchartForm(){
		Items items = null;
		try {
			items = new TestrunchartDao(uriInfo,header).getTestrunchartForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestrunchartRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls getTestrunchartRows, the same method as /rows. The path {id} is never read here and
	 * reaches the DAO only inside uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestrunchartRecord() {
    	Rows rows = null;
        try {
			rows = new TestrunchartDao(uriInfo,header).getTestrunchartRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestrunchartRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * getTestrunchartRowUpdated gets nothing but uriInfo and header from this route.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestrunchartUpdate() {
    	Rows rows = null;
        try {
			rows = new TestrunchartDao(uriInfo,header).getTestrunchartRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestrunchartUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The method binds no query parameters, so any filter values are available to
	 * getTestrunchartByFilter only through uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTestrunchartRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new TestrunchartDao(uriInfo,header).getTestrunchartByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTestrunchartRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * No parameters are bound. The {id} for getTestrunchartSummaryRows exists only in the URI held
	 * by uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTestrunchartSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new TestrunchartDao(uriInfo,header).getTestrunchartSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTestrunchartRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Only the request context is passed to getTestrunchartRowDeleted. A caught failure still
	 * yields a normal Rows response carrying the message.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTestrunchartRowDeleted() {
    	Rows rows = null;
        try {
			rows = new TestrunchartDao(uriInfo,header).getTestrunchartRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestrunchartRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The try block runs three calls in order on one TestrunchartDao: the trimmed body is set,
	 * postTestrunchartContainer runs, and getTestrunchartRowModified is read afterwards. Only
	 * AuthenticationException and DaoException are caught. When the body field is absent, body is
	 * null and trim() throws NullPointerException, which, with any other unchecked exception,
	 * passes up to the JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postTestrunchart(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		TestrunchartDao dao = new TestrunchartDao(info, headers);
			// Surrounding whitespace is trimmed first, so a newline, <x/> and two spaces reach the
			// DAO as <x/>.
			dao.setPostXml(body.trim());
			dao.postTestrunchartContainer();
			rows = dao.getTestrunchartRowModified();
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
	 * Same sequence and error handling as postTestrunchart. Here body is read from a
	 * multipart/form-data part using Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataTestrunchart(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		TestrunchartDao dao = new TestrunchartDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postTestrunchartContainer();
			rows = dao.getTestrunchartRowModified();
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
