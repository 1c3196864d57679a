/*
 * Serves developer records under /developer, with seven GET endpoints, including /{id}/delete, and
 * two POST endpoints, all producing XML Rows or Items. Each handler builds a new DeveloperDao from
 * the request's UriInfo and HttpHeaders and delegates one operation to it. If the DAO throws, the
 * handler returns a TemplateUtility failure message instead, so clients receive an error as an
 * ordinary XML reply. The POST endpoints require calls in a fixed order on one DAO: store the
 * trimmed body, post it, then fetch the modified rows.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.DeveloperDao;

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

@Path("/developer")
public class DeveloperService {

	/**
	 * The logger receives only errors caught by the generic-Exception branches. Authentication and
	 * DaoException failures are only printed to the console.
	 */
	static Log logger = LogFactory.getLog(DeveloperService.class);
	/**
	 * The {id} segment is never bound as a method parameter, so DeveloperDao can read it only
	 * through this injected UriInfo.
	 */
	@Context	UriInfo uriInfo;
	/**
	 * The headers are injected with uriInfo and passed into every field-based DAO construction. An
	 * AuthenticationException from that work is turned into a failure reply.
	 */
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDeveloperRows() {
    	// This is reassigned on every path: by the DAO on success, or by getFailedMessage in
    	// either catch.
    	Rows rows = null;
        try {
			rows = new DeveloperDao(uriInfo,header).getDeveloperRows();
		} catch (AuthenticationException ae) {
			// Authentication failures are handled first and are not logged. The client gets the
			// exception message wrapped as a failure Rows.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The message is joined with no separator. For example, "denied" logs as "Error
			// calling getDeveloperRows()denied".
			logger.info("Error calling getDeveloperRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getDeveloperForm(){
		// Form requests use Items, so their failure replies come from getFailedItemMessage to
		// match the declared return type.
		Items items = null;
		try {
			items = new DeveloperDao(uriInfo,header).getDeveloperForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDeveloperRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDeveloperRecord() {
    	Rows rows = null;
        try {
			// This makes the same DAO call as /rows; the DAO reads {id} from uriInfo and selects
			// that record.
			rows = new DeveloperDao(uriInfo,header).getDeveloperRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDeveloperRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDeveloperUpdate() {
    	Rows rows = null;
        try {
			// The update goes through a GET request, and the DAO decides what the returned rows
			// contain.
			rows = new DeveloperDao(uriInfo,header).getDeveloperRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDeveloperUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getDeveloperRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // Nothing is bound from the query string here. Any filter values have to be read by
			  // the DAO from uriInfo.
			  rows = new DeveloperDao(uriInfo,header).getDeveloperByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getDeveloperRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getDeveloperSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  // The summary for {id} is requested with no explicit id argument. The DAO gets the
			  // path through uriInfo.
			  rows = new DeveloperDao(uriInfo,header).getDeveloperSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getDeveloperRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getDeveloperRowDeleted() {
    	Rows rows = null;
        try {
			// Deletion is exposed as a GET on /{id}/delete. The DAO call's Rows, or a failure
			// Rows, is returned.
			rows = new DeveloperDao(uriInfo,header).getDeveloperRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getDeveloperRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postDeveloper(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		// Only AuthenticationException and DaoException are caught. Any other exception from these
		// calls leaves the method and is handled by the JAX-RS runtime.
		Rows rows = null;
    	try {
    		DeveloperDao dao = new DeveloperDao(info, headers);
			// trim() is applied straight to the form value, so the request must include "body".
			// For example, " <rows/>" is stored as "<rows/>".
			dao.setPostXml(body.trim());
			// The post and the read-back run on the same DAO that received the XML, in this order,
			// so they operate on the state that setPostXml stored.
			dao.postDeveloperContainer();
			rows = dao.getDeveloperRowModified();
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
    public Rows postFormDataDeveloper(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		DeveloperDao dao = new DeveloperDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postDeveloperContainer();
			rows = dao.getDeveloperRowModified();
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
