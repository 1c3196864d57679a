/*
 * Serves XML endpoints under /customerimage. GET handlers cover rows, form, record, update,
 * filter, summary and delete, and two POST handlers take a body field either url-encoded or
 * multipart. Each handler creates a CustomerimageDao, makes one call (three for POST) and returns
 * its Rows or Items. Caught exceptions become a failure Rows or Items from TemplateUtility, which
 * is returned as the response body rather than thrown.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.CustomerimageDao;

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
 * Every endpoint builds a new CustomerimageDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/customerimage")
public class CustomerimageService {

	static Log logger = LogFactory.getLog(CustomerimageService.class);
	/**
	 * Injected per request. As no handler binds path or query parameters, {id} and any filter
	 * values reach the DAO only through this UriInfo or the headers.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * AuthenticationException is handled before the general branch: its message becomes the
	 * failure reply and its stack trace is printed, but the info log is skipped.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCustomerimageRows() {
    	Rows rows = null;
        try {
			rows = new CustomerimageDao(uriInfo,header).getCustomerimageRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Every other Exception from the DAO is caught here, so none escapes the handler. The
			// reply contains just e.getMessage(), which may be null.
			logger.info("Error calling getCustomerimageRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getCustomerimageForm(){
		// Failures are built with getFailedItemMessage instead of getFailedMessage to match the
		// Items return type.
		Items items = null;
		try {
			items = new CustomerimageDao(uriInfo,header).getCustomerimageForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCustomerimageRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls the same DAO method as /rows; limiting the result to one record depends on how the DAO
	 * reads the URI.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCustomerimageRecord() {
    	Rows rows = null;
        try {
			rows = new CustomerimageDao(uriInfo,header).getCustomerimageRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCustomerimageRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCustomerimageUpdate() {
    	Rows rows = null;
        try {
			rows = new CustomerimageDao(uriInfo,header).getCustomerimageRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCustomerimageUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Declares no parameters, so filter criteria can reach getCustomerimageByFilter only via the
	 * injected request context.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCustomerimageRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CustomerimageDao(uriInfo,header).getCustomerimageByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCustomerimageRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCustomerimageSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CustomerimageDao(uriInfo,header).getCustomerimageSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCustomerimageRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCustomerimageRowDeleted() {
    	Rows rows = null;
        try {
			rows = new CustomerimageDao(uriInfo,header).getCustomerimageRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCustomerimageRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Takes the request context as method parameters and maps only AuthenticationException and
	 * DaoException. Any other exception, for example from trimming a missing body, propagates to
	 * the JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postCustomerimage(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		CustomerimageDao dao = new CustomerimageDao(info, headers);
			// The trimmed body is held by this DAO instance, so posting and reading the modified
			// row must follow on the same instance in this order; "  <data/>\n" is stored as
			// "<data/>".
			dao.setPostXml(body.trim());
			dao.postCustomerimageContainer();
			rows = dao.getCustomerimageRowModified();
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
	 * Same steps as /post, except body is read from the multipart part named body via Jersey's
	 * FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataCustomerimage(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		CustomerimageDao dao = new CustomerimageDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postCustomerimageContainer();
			rows = dao.getCustomerimageRowModified();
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
