/*
 * Maps the /opportunitynote paths onto OpportunitynoteDao calls and returns the result as XML
 * Rows, or as Items for the form endpoint. GET endpoints handle listing, form layout, record,
 * update, filter, summary and delete. Two POST endpoints accept a "body" field, one url-encoded
 * and one multipart. Apart from that posted field, every request detail the DAO uses arrives
 * through UriInfo and HttpHeaders, since no method binds path or query parameters. Exceptions that
 * are caught become a failure result from TemplateUtility carrying the exception message, so the
 * client receives a normal XML response.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.OpportunitynoteDao;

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
 * Every endpoint builds a new OpportunitynoteDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/opportunitynote")
public class OpportunitynoteService {

	/**
	 * Static, so one logger serves all instances. It is used only in the catch-all branches of the
	 * GET methods, at info level.
	 */
	static Log logger = LogFactory.getLog(OpportunitynoteService.class);
	/**
	 * Injected per request by the JAX-RS runtime. Only the GET methods hand it to the DAO; the
	 * POST methods receive their own UriInfo parameter.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Returns the list of rows. Whatever fails, a Rows object is still returned, either from the
	 * DAO or from getFailedMessage.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getOpportunitynoteRows() {
    	Rows rows = null;
        try {
			rows = new OpportunitynoteDao(uriInfo,header).getOpportunitynoteRows();
		} catch (AuthenticationException ae) {
			// Authentication failures are answered with the exception message in a failure Rows
			// and are not written to the logger.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The exception message follows the label directly, so a message of "null value" logs
			// as "Error calling getOpportunitynoteRows()null value".
			logger.info("Error calling getOpportunitynoteRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The form endpoint yields Items, which is why its failure branches call getFailedItemMessage
	 * instead of getFailedMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getOpportunitynoteForm(){
		Items items = null;
		try {
			items = new OpportunitynoteDao(uriInfo,header).getOpportunitynoteForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getOpportunitynoteRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Uses the same DAO call as /rows. No method parameter captures {id}, so selecting a single
	 * record rests on the DAO reading it from uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getOpportunitynoteRecord() {
    	Rows rows = null;
        try {
			rows = new OpportunitynoteDao(uriInfo,header).getOpportunitynoteRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getOpportunitynoteRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * An update triggered by GET carries no request body; the DAO gets only the URI and headers of
	 * the request.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getOpportunitynoteUpdate() {
    	Rows rows = null;
        try {
			rows = new OpportunitynoteDao(uriInfo,header).getOpportunitynoteRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getOpportunitynoteUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No filter values are bound here; the DAO receives uriInfo and header and takes any criteria
	 * from them.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getOpportunitynoteRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new OpportunitynoteDao(uriInfo,header).getOpportunitynoteByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getOpportunitynoteRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Asks the DAO for summary rows; errors are handled in the same two-branch way as the other
	 * GET endpoints.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getOpportunitynoteSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new OpportunitynoteDao(uriInfo,header).getOpportunitynoteSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getOpportunitynoteRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Delete is exposed on GET. The response is the DAO's Rows, or a failure Rows holding the
	 * exception message.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getOpportunitynoteRowDeleted() {
    	Rows rows = null;
        try {
			rows = new OpportunitynoteDao(uriInfo,header).getOpportunitynoteRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getOpportunitynoteRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Handles a url-encoded post of the "body" field. Its catch clauses cover only
	 * AuthenticationException and DaoException, and neither writes to the logger.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postOpportunitynote(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		OpportunitynoteDao dao = new OpportunitynoteDao(info, headers);
			// Leading and trailing whitespace is stripped before the XML is stored. trim() is
			// applied without a check, so the request must include "body".
			dao.setPostXml(body.trim());
			// The order matters within the one DAO instance: the XML is stored first, then posted,
			// then the modified row is fetched from the same object.
			dao.postOpportunitynoteContainer();
			rows = dao.getOpportunitynoteRowModified();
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
	 * Identical to /post except that "body" is taken from a multipart form-data part via Jersey's
	 * FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataOpportunitynote(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		OpportunitynoteDao dao = new OpportunitynoteDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postOpportunitynoteContainer();
			rows = dao.getOpportunitynoteRowModified();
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
