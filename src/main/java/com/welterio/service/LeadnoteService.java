/*
 * Provides Leadnote endpoints under /leadnote. Each endpoint creates a LeadnoteDao from the
 * current request's UriInfo and HttpHeaders and makes one call on it. The GET paths cover row
 * lists, the form, a record, update, filter, summary and delete. The POST paths accept XML in a
 * body field, post it through the DAO and answer with the modified rows. Caught exceptions are
 * turned into a failure Rows or Items from TemplateUtility that carries the exception message.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.LeadnoteDao;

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
 * Every endpoint builds a new LeadnoteDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/leadnote")
public class LeadnoteService {

	/**
	 * This is a static logger common to all instances. Only the catch-all Exception branches of
	 * the GET methods write to it.
	 */
	static Log logger = LogFactory.getLog(LeadnoteService.class);
	/**
	 * Injected by JAX-RS for the request being handled. Each GET method passes this and header
	 * straight to its DAO.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * An AuthenticationException becomes a failure Rows and a stack trace on standard error
	 * without a log entry. Any other exception is logged at info level with its message before
	 * being answered the same way.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getLeadnoteRows() {
    	Rows rows = null;
        try {
			rows = new LeadnoteDao(uriInfo,header).getLeadnoteRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getLeadnoteRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The form endpoint returns Items, so errors are wrapped with getFailedItemMessage rather than
	 * getFailedMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getLeadnoteForm(){
		Items items = null;
		try {
			items = new LeadnoteDao(uriInfo,header).getLeadnoteForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getLeadnoteRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * The {id} segment has no parameter binding here, and the DAO call is the same getLeadnoteRows
	 * used for /rows. Whatever distinguishes a single record has to come from the DAO's use of
	 * uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getLeadnoteRecord() {
    	Rows rows = null;
        try {
			rows = new LeadnoteDao(uriInfo,header).getLeadnoteRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getLeadnoteRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * This GET endpoint invokes getLeadnoteRowUpdated. The id is available to the DAO only through
	 * uriInfo.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getLeadnoteUpdate() {
    	Rows rows = null;
        try {
			rows = new LeadnoteDao(uriInfo,header).getLeadnoteRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getLeadnoteUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The method declares no filter parameters, so getLeadnoteByFilter depends on values in
	 * uriInfo or header.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getLeadnoteRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new LeadnoteDao(uriInfo,header).getLeadnoteByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getLeadnoteRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * {id} is likewise unbound, so getLeadnoteSummaryRows can get it only from uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getLeadnoteSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new LeadnoteDao(uriInfo,header).getLeadnoteSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getLeadnoteRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion goes through a GET on /{id}/delete, with the id carried in uriInfo.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getLeadnoteRowDeleted() {
    	Rows rows = null;
        try {
			rows = new LeadnoteDao(uriInfo,header).getLeadnoteRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getLeadnoteRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * UriInfo and HttpHeaders arrive here as method parameters rather than fields. The catch list
	 * is limited to AuthenticationException and DaoException. If no body field is sent, body is
	 * null and trim throws a NullPointerException that this method does not handle.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postLeadnote(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		LeadnoteDao dao = new LeadnoteDao(info, headers);
			// The XML is trimmed and stored first, then posted, then the modified rows are read
			// from the same DAO instance.
			dao.setPostXml(body.trim());
			dao.postLeadnoteContainer();
			rows = dao.getLeadnoteRowModified();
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
	 * This mirrors postLeadnote for multipart/form-data, using Jersey's FormDataParam to read the
	 * body part.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataLeadnote(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		LeadnoteDao dao = new LeadnoteDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postLeadnoteContainer();
			rows = dao.getLeadnoteRowModified();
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
