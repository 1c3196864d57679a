/*
 * Serves XML endpoints under /coursefeedback. GET handlers cover rows, form, record, update,
 * filter, summary and delete, and two POST handlers accept a body field sent either url-encoded or
 * multipart. Each handler creates a CoursefeedbackDao, makes one call on it (three for POST) and
 * returns the Rows or Items it yields. Caught exceptions become a failure Rows or Items from
 * TemplateUtility, which is returned as the response body rather than raised.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.CoursefeedbackDao;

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
 * Every endpoint builds a new CoursefeedbackDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/coursefeedback")
public class CoursefeedbackService {

	static Log logger = LogFactory.getLog(CoursefeedbackService.class);
	/**
	 * Injected per request. No handler binds path or query parameters itself, so {id} and any
	 * filter values reach the DAO only through this UriInfo or the headers.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * AuthenticationException is caught before the general branch, so it is answered with its
	 * message and a stack trace but never reaches the info log.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCoursefeedbackRows() {
    	Rows rows = null;
        try {
			rows = new CoursefeedbackDao(uriInfo,header).getCoursefeedbackRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Any other Exception from the DAO ends here, so none escapes the handler. The reply
			// carries only e.getMessage(), which may be null.
			logger.info("Error calling getCoursefeedbackRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getCoursefeedbackForm(){
		// Failures use getFailedItemMessage instead of getFailedMessage because this handler must
		// return Items.
		Items items = null;
		try {
			items = new CoursefeedbackDao(uriInfo,header).getCoursefeedbackForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCoursefeedbackRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls the same DAO method as /rows, so what limits the answer to one record depends on how
	 * the DAO reads the URI.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCoursefeedbackRecord() {
    	Rows rows = null;
        try {
			rows = new CoursefeedbackDao(uriInfo,header).getCoursefeedbackRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCoursefeedbackRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCoursefeedbackUpdate() {
    	Rows rows = null;
        try {
			rows = new CoursefeedbackDao(uriInfo,header).getCoursefeedbackRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCoursefeedbackUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No parameters are declared, so any filter criteria can reach getCoursefeedbackByFilter only
	 * through the injected request context.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCoursefeedbackRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CoursefeedbackDao(uriInfo,header).getCoursefeedbackByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCoursefeedbackRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCoursefeedbackSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CoursefeedbackDao(uriInfo,header).getCoursefeedbackSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCoursefeedbackRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCoursefeedbackRowDeleted() {
    	Rows rows = null;
        try {
			rows = new CoursefeedbackDao(uriInfo,header).getCoursefeedbackRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCoursefeedbackRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Unlike the GET handlers, this one takes its request context as method parameters and maps
	 * only AuthenticationException and DaoException. Any other exception, such as one from
	 * trimming a missing body, propagates to the JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postCoursefeedback(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		CoursefeedbackDao dao = new CoursefeedbackDao(info, headers);
			// The trimmed body is kept on this DAO instance, so the post and the read of the
			// modified row must follow on the same instance in this order; for example "
			// <data/>\n" is stored as "<data/>".
			dao.setPostXml(body.trim());
			dao.postCoursefeedbackContainer();
			rows = dao.getCoursefeedbackRowModified();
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
	 * Same three steps as /post, but body comes from the multipart part named body through
	 * Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataCoursefeedback(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		CoursefeedbackDao dao = new CoursefeedbackDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postCoursefeedbackContainer();
			rows = dao.getCoursefeedbackRowModified();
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
